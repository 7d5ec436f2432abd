package com.garbetix.pdfreader.pdfviewer

import android.app.AppOpsManager
import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Environment
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.garbetix.pdfreader.pdfviewer.Adapter.PdfListAdapter
import com.garbetix.pdfreader.pdfviewer.model.MyPdf
import com.garbetix.pdfreader.pdfviewer.utils.AppsharedPreference
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** What the app's tests share: a fresh install, PDFs on storage, the all-files access a user gives. */
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val external: File get() = Environment.getExternalStorageDirectory()
    val baseDir: File get() = File(app.getString(R.string.base_storage_path))

    @Before
    fun freshInstall() {
        // The preference object is made once per class loader, so one test's values would reach the next.
        val prefs = AppsharedPreference::class.java.getDeclaredMethod("getPreference")
            .apply { isAccessible = true }.invoke(AppsharedPreference) as SharedPreferences
        prefs.edit().clear().commit()
        MainPdfLayout.isGridShowing = false
        // The view-model factory is a static singleton that would keep the first test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .run { isAccessible = true; set(null, null) }
        ShadowEnvironment.addExternalDir("storage") // the host's storage volume, which all-files access is checked on
        baseDir.deleteRecursively()
        external.listFiles()?.forEach { it.deleteRecursively() }
    }

    fun grantAllFilesAccess() = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)

    /** A real PDF with [pages] pages, modified at [modified]. */
    fun pdf(dir: File, name: String, pages: Int = 1, modified: Long = System.currentTimeMillis()): File {
        dir.mkdirs()
        val file = File(dir, name)
        PDDocument().use { doc -> repeat(pages) { doc.addPage(PDPage()) }; doc.save(file) }
        file.setLastModified(modified)
        return file
    }

    /** Runs the main looper until [done] holds; the app's loaders and the viewer work on their own threads. */
    fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** The main screen as the splash's Continue opens it, with the PDF list loaded. */
    fun openMain(): ActivityController<MainPdfLayout> {
        grantAllFilesAccess()
        val main = Robolectric.buildActivity(MainPdfLayout::class.java).setup()
        loaded()
        return main
    }

    /** Waits for the list loaders started so far (AsyncTasks run one after another) and their delivery. */
    fun loaded() {
        val done = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { done.countDown() }
        done.await(20, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The rows a page's list shows. */
    fun rows(activity: MainPdfLayout, listId: Int): List<Any>? =
        (activity.findViewById<RecyclerView>(listId)?.adapter as? PdfListAdapter)?.filteredList

    fun names(rows: List<Any>?) = rows.orEmpty().map { if (it is MyPdf) it.path.substringAfterLast('/') else "AD" }
}
