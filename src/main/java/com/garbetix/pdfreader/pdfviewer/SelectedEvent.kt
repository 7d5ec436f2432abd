/*
 * Names the list screen a fragment reports to MainPdfLayout.sendPdfEvent.
 */
package com.garbetix.pdfreader.pdfviewer

enum class SelectedEvent {
    MAIN_PDF,RECENT_PDF, BOOKMARK_PDF
}
