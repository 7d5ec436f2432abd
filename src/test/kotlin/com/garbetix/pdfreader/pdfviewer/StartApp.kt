package com.garbetix.pdfreader.pdfviewer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app on this machine's Android host (Robolectric), as a user would:
 * `mvn test -Dtest=StartApp -Dpdfs=DIR`. The PDFs of DIR are copied to external storage and the
 * all-files access is given as in settings; then the splash runs, Continue is tapped and the main
 * screen lists the PDFs. Each screen is saved under target/screens/ and its texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTest() {
    @Test
    fun start() {
        File(System.getProperty("pdfs") ?: ".").listFiles { f -> f.name.endsWith(".pdf") }
            ?.forEach { it.copyTo(File(external, it.name)) }
        grantAllFilesAccess()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        show(splash, "splash")
        splash.findViewById<View>(R.id.continueBtn).performClick()
        idleUntil("the splash to move on") { splash.isFinishing }
        val main = Robolectric.buildActivity(MainPdfLayout::class.java, nextStarted()).setup().get()
        idleUntil("the PDF list") { main.findViewById<View>(R.id.pBar).visibility == View.GONE }
        show(main, "main")
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name screen ($file)")
        texts(root).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
