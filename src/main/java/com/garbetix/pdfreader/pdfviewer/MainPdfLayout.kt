/*
 * Hosts the main screen: a three-page ViewPager (page 0 the PDF list, 1 recent files, 2 bookmarks)
 * driven from a drawer, a bottom bar and a toolbar with search and a list-style toggle. List
 * fragments report user actions through PdfSelectedListener, and the activity passes them on to
 * the three view models, the recent list kept in PrefsUtil, or an outgoing intent. Picked PDFs and
 * picked images come back through onActivityResult under the two request codes in the fields;
 * images are written into a new PDF, which is then shared. The request codes, pdfPath and the
 * companion flags are the state that ties these paths together.
 */
package com.garbetix.pdfreader.pdfviewer

import android.Manifest
import android.app.AlertDialog
import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.garbetix.pdfreader.pdfviewer.Adapter.PdfListAdapter
import com.garbetix.pdfreader.pdfviewer.Adapter.ViewPagerAdapter
import com.garbetix.pdfreader.pdfviewer.customviews.exitdialog.RatingDialog
import com.garbetix.pdfreader.pdfviewer.extensions.getAdapter
import com.garbetix.pdfreader.pdfviewer.listener.PdfSelectedListener
import com.garbetix.pdfreader.pdfviewer.model.MyPdf
import com.garbetix.pdfreader.pdfviewer.ui.subscription.SubscriptionFragment
import com.garbetix.pdfreader.pdfviewer.utils.AppsharedPreference
import com.garbetix.pdfreader.pdfviewer.utils.BillingUtils
import com.garbetix.pdfreader.pdfviewer.utils.DialogUtil
import com.garbetix.pdfreader.pdfviewer.utils.PDFWriterUtil
import com.garbetix.pdfreader.pdfviewer.utils.PdfShareCallback
import com.garbetix.pdfreader.pdfviewer.utils.PrefsUtil
import com.garbetix.pdfreader.pdfviewer.utils.ToastUtil
import com.garbetix.pdfreader.pdfviewer.utils.Utils
import com.garbetix.pdfreader.pdfviewer.viewmodel.BookMarkViewModel
import com.garbetix.pdfreader.pdfviewer.viewmodel.PdfListViewModel
import com.garbetix.pdfreader.pdfviewer.viewmodel.RecentListViewModel
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.engine.impl.PicassoEngine

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Locale

/**
 * Each listener interface is implemented by the activity itself, so onCreate registers `this` on
 * the drawer, the bottom bar and the ViewPager.
 */
class MainPdfLayout : BaseActivity(), PdfSelectedListener, NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener {

    private lateinit var drawer: DrawerLayout
    private lateinit var toggle: ActionBarDrawerToggle
    private lateinit var bookMarkViewModel: BookMarkViewModel
    private lateinit var recentViewModel: RecentListViewModel
    private lateinit var pdfListViewModel: PdfListViewModel
    /**
     * Stays null until onCreate runs; refreshList reads it through safe calls.
     */
    private var mAdapter: ViewPagerAdapter? = null
    /**
     * Set only once onCreateOptionsMenu has run, so onBackPressed checks for null before touching
     * it.
     */
    private var searchView: SearchView? = null

    /**
     * Request code for the system PDF picker; onActivityResult matches on it to open the returned
     * uri.
     */
    private var PICK_FILE_REQUEST = 12

    /**
     * Request code for the Matisse image picker; its result is turned into a PDF by saveAsPdf.
     */
    private var PICK_PDF_IMAGE_REQUEST = 135



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_pdf)
        drawer = findViewById(R.id.mDrawer)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_main)
        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        navigationView.setNavigationItemSelectedListener(this)
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
        setSupportActionBar(toolbar)
        // Hides the remove-ads drawer entry when the purchase is already recorded.
        if (AppsharedPreference.isAdPurchased) hideItem()
        toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        mAdapter = ViewPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.mainViewPager).adapter = mAdapter
        findViewById<ViewPager>(R.id.mainViewPager)?.addOnPageChangeListener(this)


        bookMarkViewModel = ViewModelProvider(this).get(BookMarkViewModel::class.java)
        recentViewModel = ViewModelProvider(this).get(RecentListViewModel::class.java)
        pdfListViewModel = ViewModelProvider(this).get(PdfListViewModel::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The switch saves the new setting, then finishes the activity and starts it again
            // with its own intent, so the screen is built anew under the changed preference.
            val darkMode = navigationView.menu.findItem(R.id.darkModeMenu).actionView as SwitchCompat
            darkMode.isChecked = AppsharedPreference.isDarkModeEnabled
            darkMode.setOnClickListener {
                AppsharedPreference.isDarkModeEnabled = darkMode.isChecked
                val intent = getIntent()
                finish()
                startActivity(intent)
            }
        } else {
            // Below Android 10 the whole customization group is hidden, so the dark-mode switch is
            // never reachable there.
            navigationView.menu.findItem(R.id.customizationItem).isVisible = false
        }


        // The two picker setups differ only in the Dracula theme and the image engine (Picasso or
        // Glide); both allow up to 500 images and return under PICK_PDF_IMAGE_REQUEST.
        findViewById<FloatingActionButton>(R.id.pdfFab).setOnClickListener {

            if (!AppsharedPreference.isDarkModeEnabled) {
                Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(500)
                    .gridExpectedSize(resources.getDimensionPixelSize(R.dimen._120sdp))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(PicassoEngine())
                    .showPreview(false)
                    .showSingleMediaType(true)
                    .forResult(PICK_PDF_IMAGE_REQUEST)
            } else {
                Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .theme(R.style.Matisse_Dracula)
                    .countable(true)
                    .maxSelectable(500)
                    .gridExpectedSize(resources.getDimensionPixelSize(R.dimen._120sdp))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .showPreview(false)
                    .showSingleMediaType(true)
                    .forResult(PICK_PDF_IMAGE_REQUEST)

            }


        }
    }


    /**
     * The drawer toggle icon can only match the drawer state once the view state has been
     * restored, so syncState runs here and not in onCreate.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        toggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        toggle.onConfigurationChanged(newConfig)
    }

    /**
     * pdfPath is stored as well as opened so onAdClose can open the same file again later.
     */
    override fun onPdfSelected(path: String) {
        pdfPath = path
        openPdf(path)
    }

    override fun onBookmarkSelected(item: MyPdf) {
        bookMarkViewModel.addBookMark(item)
    }

    override fun onBookmarkUnSelected(item: MyPdf) {
        bookMarkViewModel.delBookmark(item)
    }

    override fun onDeleteBookmark(item: MyPdf) {
        bookMarkViewModel.delBookmark(item)
    }

    /**
     * Clears the item from bookmarks, recents and the main list so no page keeps showing it.
     */
    override fun onPdfDeleted(item: MyPdf) {
        bookMarkViewModel.delBookmark(item)
        recentViewModel.delRecentPdf(item)
        pdfListViewModel.delPdfFile(item)
        ToastUtil.showMessage(applicationContext, "File deleted successfully")
    }

    override fun renameFile(item: MyPdf, adapter: PdfListAdapter, position: Int) {
        showRenameDialog(item.path, adapter, position)
    }

    /**
     * Last path passed to onPdfSelected; empty until a file has been chosen, and onAdClose skips
     * the empty case.
     */
    var pdfPath: String = ""
    /**
     * Shows a dialog asking for a new base name; ".pdf" is always added, so typing "report" for
     * /x/a.pdf targets /x/report.pdf in the same folder. After a rename the adapter row at
     * position is updated, and bookmarks and recents are re-keyed from the old file name to the
     * new absolute path.
     */
    fun showRenameDialog(path: String, adapter: PdfListAdapter, position: Int) {
        val textColor = resolveColorAttr(android.R.attr.textColorPrimary)
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Rename")

// Set up the EditText for the dialog
        val editText = EditText(this)
        editText.hint = "Please enter new name"
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        editText.layoutParams = layoutParams
        // Resources.getColor with a Theme argument exists only from API 23, so older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DrawableCompat.setTint(editText.background, resources.getColor(R.color.colorPrimary, null))
        } else {
            DrawableCompat.setTint(editText.background, resources.getColor(R.color.colorPrimary))
        }
        builder.setView(editText)


// Set up the buttons for the dialog
        builder.setPositiveButton("OK") { dialog, which ->
            val directory = File(path).getParentFile()
            if (directory != null && directory.exists()) {
                val originalFile = File(path)
                val originalFileName = originalFile.name
                val newFileName = editText.text.toString()
                val newFile = File(directory, "$newFileName.pdf")
                // renameTo would replace another file of that name, so a name clash is refused
                // first. On a refusal or a failed move nothing is updated and no message is shown.
                val renamed = originalFile.exists() && !newFile.exists() && originalFile.renameTo(newFile)

                if (renamed) {
                    adapter.updateRenamedFile(newFile, position)
                    bookMarkViewModel.renameBookMark(newFile.absolutePath, originalFileName)
                    recentViewModel.renameRecentPdfFile(newFile.absolutePath, originalFileName)
                    ToastUtil.showMessage(applicationContext, "File renamed successfully")

                }

            }
        }

        builder.setNegativeButton("Cancel") { dialog, which -> }

// Set the dialog content and show it
        val dialog = builder.create()
        dialog.show()
        // AlertDialog buttons exist only after show(), so their text colour is set after the
        // dialog is displayed.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(textColor)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(textColor)

    }

    /**
     * Resolves a theme attribute through resolveThemeAttr and passes resourceId to
     * ContextCompat.getColor when the attribute points at a resource, otherwise its data field.
     */
    fun Context.resolveColorAttr(@AttrRes colorAttr: Int): Int {
        val resolvedAttr = resolveThemeAttr(colorAttr)
        @ColorRes val colorRes = if (resolvedAttr.resourceId != 0) resolvedAttr.resourceId else resolvedAttr.data
        return ContextCompat.getColor(this, colorRes)
    }

    fun Context.resolveThemeAttr(@AttrRes attrRes: Int): TypedValue {
        val typedValue = TypedValue()
        // resolveRefs is true, so a chain of attribute references is followed down to its final
        // value.
        theme.resolveAttribute(attrRes, typedValue, true)
        return typedValue
    }

    /**
     * Sends the PDF as an ACTION_SEND stream. FileProvider.getUriForFile needs a provider
     * registered under "<package>.fileprovider" and throws IllegalArgumentException otherwise.
     */
    override fun shareFile(item: MyPdf) {
        val file = File(item.path)
        val fileUri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            FileProvider.getUriForFile(applicationContext, "$packageName.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "application/pdf"
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        // Gives the receiving app temporary read access to the content uri it is handed.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(shareIntent)
        } catch (e: ActivityNotFoundException) {
            ToastUtil.showMessage(applicationContext, "Please install whatsapp")
        }
    }


    /**
     * Records the path in recents before launching the viewer, which receives the file under the
     * "path" extra.
     */
    fun openPdf(path: String) {
        addRecentItemInList(path)
        val intent = Intent(this, PdfViewerActivity::class.java)
        intent.putExtra("path", path)
        startActivity(intent)
    }

    /**
     * Moves the path to the front of the stored recent list and keeps the list at five entries.
     * With [a,b,c,d,e], opening c gives [c,a,b,d,e], and opening f gives [f,a,b,c,d]. The list is
     * written back to PrefsUtil, and the recent view model then reloads from it.
     */
    fun addRecentItemInList(path: String) {
        var recentPdfList = PrefsUtil.retrieveRecentList(applicationContext)

        val size = recentPdfList.size


        if (size > 0) {
            var i = 0
            // The first match is removed and the loop stops there, so one earlier entry for the
            // same path is dropped.
            while (i < recentPdfList.size) {
                if (path == recentPdfList[i].path) {
                    recentPdfList.removeAt(i)
                    break
                }
                i++
            }
        }

        val pdfItem = MyPdf(path, 0, "", false)
        recentPdfList.add(0, pdfItem)

        // Only one entry is trimmed, which keeps the cap at five as long as the stored list held
        // at most five before the call.
        if (recentPdfList.size > 5) {
            recentPdfList.removeAt(recentPdfList.size - 1)
        }
        PrefsUtil.saveRecentList(applicationContext, recentPdfList)

        recentViewModel.updateList(applicationContext)
    }

    /**
     * Removes every entry whose path equals path from mainList itself and returns that same list
     * object, not a copy.
     */
    fun removeDuplicateEntries(mainList: ArrayList<MyPdf>, path: String): ArrayList<MyPdf> {
        val iterator = mainList.iterator()
        while (iterator.hasNext()) {
            val pdf = iterator.next()
            if (pdf.path == path) {
                iterator.remove()
            }
        }
        return mainList
    }

    /**
     * Back presses are handled in order: close the drawer, collapse an open search, show the exit
     * dialog on page 0, or else return to page 0.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.mDrawer).isDrawerOpen(GravityCompat.START)) {
            closeDrawer()
        } else if (searchView != null && !searchView!!.isIconified) {
            searchView!!.isIconified = true
        } else if (findViewById<ViewPager>(R.id.mainViewPager).currentItem == 0) {
            showExitDialog()
        } else {
            findViewById<ViewPager>(R.id.mainViewPager).setCurrentItem(0)
        }
    }


    private fun showExitDialog() {

        val ratingDialog = RatingDialog(this)

        ratingDialog.setRatingDialogListener(object :
            RatingDialog.RatingDialogInterFace {
            // A rating above 3 opens the store page; 4 opens the store, while 3 or lower opens the
            // mail composer.
            override fun onSubmit(rating: Float) {
                if (rating > 3) {
                    rateUs()
                } else {
                    takeMeToGmail()
                }
            }

            override fun onRatingChanged(rating: Float) {

            }

            override fun onDismiss() {

            }
        })
        ratingDialog.showDialog()
    }

    private fun takeMeToGmail() {

        try {
            val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            // ACTION_SEND_MULTIPLE with an image type is also what queryIntentActivities matches
            // against when choosing the preferred app.
            emailIntent.type = "image/jpeg"

            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            // Prefer the Gmail app when it is installed
            val resInfo = packageManager.queryIntentActivities(emailIntent, 0)
            var best: ResolveInfo? = null
            // When several activities match, the last match in the query result is the one that
            // wins.
            for (info in resInfo) if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.lowercase(
                    Locale.getDefault()
                ).contains("gmail")
            ) best = info
            if (best != null) emailIntent.setClassName(
                best.activityInfo.packageName,
                best.activityInfo.name
            )
            startActivity(emailIntent)
        } catch (ex: ActivityNotFoundException) {
        }
    }

    private fun rateUs() {
        // The store opens 500 ms after the dialog submits, on a Handler bound to the calling
        // thread's looper.
        Handler().postDelayed({
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))

            } catch (anfe: ActivityNotFoundException) {
                anfe.printStackTrace()

            }
        }, 500)
    }

    /**
     * The shared text is the share_string resource followed directly by the package name.
     */
    internal fun shareapp() {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_TEXT, resources
                    .getString(R.string.share_string) +
                        packageName
            )
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }


    /**
     * Reopens the last selected file once an ad closes; nothing happens when no file has been
     * selected yet.
     */
    override fun onAdClose() {
        if (!(pdfPath.equals(""))) {
            openPdf(pdfPath)
        }
    }

    /**
     * Drawer and bottom-bar items go through this one handler; the page-switching cases map two
     * ids each to pages 0, 1 and 2. The drawer is closed for every item, and true marks the item
     * as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.bookmark_menu, R.id.bookmarkss_menu -> {
                findViewById<ViewPager?>(R.id.mainViewPager)
                    ?.setCurrentItem(2, true)
            }

            R.id.fileManager_menu -> {
                pickFile()
            }

            R.id.file_menu, R.id.pdfList_menu -> {
                findViewById<ViewPager?>(R.id.mainViewPager)
                    ?.setCurrentItem(0, true)
            }

            R.id.moreapps_menu -> {
                openLink("https://play.google.com/store/apps/developer?id=Sample+Developer")
            }

            R.id.privacypolicy_menu -> {
                openLink("https://sites.google.com/view/sample-developer/home")
            }

            R.id.rateUs_menu -> {
                openLink("market://details?id=$packageName")
            }

            R.id.recent_menu, R.id.recentPdfList_menu -> {
                findViewById<ViewPager?>(R.id.mainViewPager)
                    ?.setCurrentItem(1, true)
            }

            R.id.shareapp_menu -> {
                shareapp()
            }

            R.id.removeAds -> {
               launchPurchase()
            }

            else -> {}
        }

        closeDrawer()
        return true
    }

    /**
     * Shows the subscription sheet when subscriptions are allowed, otherwise starts the purchase
     * flow on billingClient, if there is one.
     */
    private fun launchPurchase(){

        if (AppsharedPreference.isSubscriptionAllowed) {
            SubscriptionFragment.newInstance().show(supportFragmentManager, "SubscriptionFragment")
        }else {
            billingClient?.launchPurchaseFlow()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu == null) {
            return super.onCreateOptionsMenu(menu)
        }
        val inflater = menuInflater
        inflater.inflate(R.menu.option_menu, menu)
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        val searchMenuItem = menu.findItem(R.id.search_menu)
        searchView = searchMenuItem.actionView as SearchView
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // An unbounded max width lets the expanded search field take the full toolbar.
        searchView!!.setMaxWidth(Int.MAX_VALUE)
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit and each keystroke both filter through whatever getAdapter returns.
                // Returning false lets SearchView also run its default handling.
                getAdapter()?.filter?.filter(query)
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                getAdapter()?.filter?.filter(query)
                return false
            }
        })

        return true
    }

    /**
     * DrawerLayout throws IllegalArgumentException when it has no drawer at that gravity; that
     * case is ignored here.
     */
    private fun closeDrawer() {
        try {
            findViewById<DrawerLayout>(R.id.mDrawer)
                ?.closeDrawer(GravityCompat.START)
        } catch (e: IllegalArgumentException) {

        }
    }

    override fun onPageScrollStateChanged(state: Int) = Unit

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Keeps the bottom bar in step with swipes, so its menu items must be in the same order as the
     * pager pages.
     */
    override fun onPageSelected(position: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.getItem(position)
            .setChecked(true)
    }


    fun pickFile() {
        // Without read permission, the request is made here under code 42042, and the picker opens
        // once it is answered.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request External Storage permission
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                42042
            )
        } else {
            launchPicker()
        }
    }

    /**
     * Asks for any app that can return a PDF; the result comes back to onActivityResult under
     * PICK_FILE_REQUEST.
     */
    fun launchPicker() {
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        chooseFile.type = "application/pdf"

        try {
            startActivityForResult(chooseFile, PICK_FILE_REQUEST)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, R.string.toast_pick_file_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Recent Android versions never grant read access; the picker hands back a readable uri
        // either way.
        if (requestCode == 42042) launchPicker()
    }

    /**
     * The style toggle is handled first, then every item is still passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.listStyle_menu ->{
                toggleStyle()
            }

            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Flips the shared isGridShowing flag, then asks only the view model of the visible page to
     * change its list style.
     */
    fun toggleStyle() {
        isGridShowing = !isGridShowing
        if (findViewById<ViewPager?>(R.id.mainViewPager)?.currentItem == 0) {
            pdfListViewModel.changeListStyle()
        } else if (findViewById<ViewPager?>(R.id.mainViewPager)?.currentItem == 1) {
            recentViewModel.changeListStyle()
        }else if (findViewById<ViewPager?>(R.id.mainViewPager)?.currentItem == 2) {
            bookMarkViewModel.changeListStyle()
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked here; a cancelled pick usually returns null data, and
        // then nothing is opened.
        if (requestCode == PICK_FILE_REQUEST) {
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    openPdfFromUri(uri)
                }
            }
        } else if (requestCode == PICK_PDF_IMAGE_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Matisse.obtainResult reads the selected image uris out of the result intent.
                val uriList = Matisse.obtainResult(data)
                saveAsPdf(uriList)
                Log.e("OnActivityResult ", "${Matisse.obtainOriginalState(data)}")
            }

        }
    }

    /**
     * Asks for a file name, then writes every picked image into a new PDF through PDFWriterUtil.
     * When the callback reports the saved path, the path is shown, the list is refreshed and the
     * new file is offered for sharing. An IOException is only printed, so the user gets no
     * message.
     */
    fun saveAsPdf(uriList: List<Uri>) {
        DialogUtil.askUserFilaname(this, null, null) { fileName, message ->
            try {
                val document = PDFWriterUtil()
                document.addFilesInDocument(uriList, fileName, object : PdfShareCallback {
                    override fun onPdfSaved(pdfPath: String?) {
                        // pdfPath is non-null asserted, so a null path from the writer throws
                        // here.
                        ToastUtil.showMessage(this@MainPdfLayout, pdfPath!!)
                        refreshList()
                        val file = Utils.getFile(pdfPath)
                        sharePdf(file)
                    }
                })

                document.close()
                System.gc()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Does nothing when the adapter has no current fragment. When the visible page is not the PDF
     * list, the pager is moved to page 0 and the list is refreshed only if mCurrentFragment is by
     * then a PdfListFragment.
     */
    internal fun refreshList() {
        mAdapter?.getCurrentFragment()?.let {
            if (it is PdfListFragment) {
                it.refreshList();
            } else {
                findViewById<ViewPager>(R.id.mainViewPager).currentItem = 0
                (mAdapter?.mCurrentFragment as? PdfListFragment)?.refreshList()
            }
        }
    }

    internal fun sharePdf(file: File) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "application/pdf"
        intent.putExtra(Intent.EXTRA_STREAM, getUri(file))
        startActivity(intent)
    }

    /**
     * Returns a FileProvider content uri from API 23 on, and a file uri before that.
     */
    private fun getUri(file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    private fun openPdfFromUri(uri: Uri) {
        // Open PdfViewerActivity with the picked uri
        val intent = Intent(this, PdfViewerActivity::class.java)
        // The viewer gets the picked document as a "uri" string extra, not the "path" extra used
        // by openPdf.
        intent.putExtra("uri", uri.toString());
        startActivity(intent)
    }

    /**
     * Runs in onCreate, so the remove-ads entry stays hidden for the whole life of this activity.
     */
    private fun hideItem() {
        val navMenu = findViewById<NavigationView>(R.id.navigationView).menu
        navMenu.findItem(R.id.removeAds).isVisible = false
    }

    companion object {
        var ADD_COUNTER = 0
        /**
         * Lives in the companion object, so the grid/list choice is shared by all instances and
         * survives the activity being recreated, though not the process ending.
         */
        var isGridShowing = false
    }
}
