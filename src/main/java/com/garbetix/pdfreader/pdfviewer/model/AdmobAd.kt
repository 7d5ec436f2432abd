/*
 * An empty open class with no members, which subclasses can extend.
 */
package com.garbetix.pdfreader.pdfviewer.model

open class AdmobAd
