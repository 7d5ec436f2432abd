package com.garbetix.pdfreader.pdfviewer.model
