/*
 * Robolectric tests of the main screen's drawer, the exit rating dialog and the ad-removal
 * purchase. Drawer items are fired through the NavigationView's menu and the started intents read
 * back one by one from the shadow application; the purchase is fed by replacing the activity's
 * inner billing client with a Mockito mock that answers purchase queries. Dark mode and removal of
 * ads are checked across the restart each one triggers.
 */
package com.garbetix.pdfreader.pdfviewer

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.garbetix.pdfreader.pdfviewer.customviews.exitdialog.RatingDialog
import com.garbetix.pdfreader.pdfviewer.ui.subscription.SubscriptionFragment
import com.garbetix.pdfreader.pdfviewer.utils.AppsharedPreference
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyString
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class DrawerTest : AppTest() {
    /** The store once the test's own purchase is made (the host's billing is unavailable): queries answer with it. */
    private fun store(owned: Purchase) = mock(BillingClient::class.java).also { store ->
        doAnswer { (it.arguments[1] as PurchasesResponseListener).onQueryPurchasesResponse(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(owned)) }
            .`when`(store).queryPurchasesAsync(anyString(), any())
    }

    /**
     * The default night mode is process-wide static state and the darkMode test sets it to yes, so
     * it is reset after every test.
     */
    @After
    fun dayMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    /**
     * Runs everything already posted to the main looper, such as the work a tap schedules.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun menu(main: MainPdfLayout) = main.findViewById<NavigationView>(R.id.navigationView).menu

    /** Taps a drawer item: the NavigationView's menu hands it to the activity's listener. */
    private fun tap(main: MainPdfLayout, id: Int) {
        // performIdentifierAction returns false when the id is not in the menu or nothing handles
        // it, so a missing item fails here.
        assertTrue(menu(main).performIdentifierAction(id, 0))
        idle()
    }

    private fun opened(main: MainPdfLayout, id: Int): Intent {
        tap(main, id)
        // nextStarted pops the oldest started intent, so each call checks the activity the tap
        // just started; the !! fails when none was started.
        return nextStarted()!!.also { assertEquals(Intent.ACTION_VIEW, it.action) }
    }

    @Test
    fun links() {
        val main = openMain().get()
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer",
            opened(main, R.id.moreapps_menu).dataString)
        assertEquals("https://sites.google.com/view/sample-developer/home", opened(main, R.id.privacypolicy_menu).dataString)
        // The rate item opens the store's market URI built from the package name.
        assertEquals("market://details?id=${app.packageName}", opened(main, R.id.rateUs_menu).dataString)
        tap(main, R.id.shareapp_menu)
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(app.getString(R.string.share_string) + app.packageName, share.getStringExtra(Intent.EXTRA_TEXT))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val privacy = splash.findViewById<TextView>(R.id.privacyTv)
        val text = privacy.text as Spanned
        // single fails unless the splash's privacy text carries exactly one clickable span.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(privacy)
        val link = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://policy.example/home", link.dataString)
    }

    @Test
    fun darkMode() {
        val main = openMain().get()
        (menu(main).findItem(R.id.darkModeMenu).actionView as SwitchCompat).performClick()
        // Flipping the switch stores the choice and finishes the screen; the intent it starts is
        // then built into a fresh activity to see the mode applied.
        assertTrue(AppsharedPreference.isDarkModeEnabled)
        assertTrue(main.isFinishing)
        val again = Robolectric.buildActivity(MainPdfLayout::class.java, nextStarted()).setup().get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The mask keeps only the night bits of uiMode, dropping the device-type bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, again.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }

    @Test
    fun exitDialog() {
        val main = openMain().get()
        val pager = main.findViewById<ViewPager>(R.id.mainViewPager)
        pager.currentItem = 1
        // Back on a page other than the first returns to the first page and shows no dialog.
        main.onBackPressed()
        assertEquals(0, pager.currentItem)
        assertNull(ShadowDialog.getLatestDialog())

        fun rate(stars: Float): Intent? {
            main.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog() as RatingDialog
            assertTrue(dialog.isShowing)
            dialog.findViewById<RatingBar>(R.id.ratingBar).rating = stars
            dialog.findViewById<View>(R.id.submitBtn).performClick()
            // Advances the main looper's clock by half a second so work the submit posts with a
            // delay also runs.
            ShadowLooper.idleMainLooper(500, MILLISECONDS)
            return nextStarted()
        }
        // With five stars the submit opens the store page; with three it starts a mail to at least
        // one address.
        val store = rate(5f)!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        val mail = rate(3f)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.isNotEmpty())

        main.onBackPressed()
        // Exit dismisses the dialog and finishes the activity the dialog was built on.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.exitBtn).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun removeAds() {
        pdf(external, "a.pdf")
        val main = openMain().get()
        val sheet = { main.supportFragmentManager.findFragmentByTag("SubscriptionFragment") as SubscriptionFragment? }
        tap(main, R.id.removeAds)
        // While subscriptions are not allowed the drawer item opens no sheet.
        assertNull(sheet())
        assertFalse(AppsharedPreference.isAdPurchased)

        AppsharedPreference.isSubscriptionAllowed = true
        tap(main, R.id.removeAds)
        // Subscribe dismisses the sheet even though the host's billing starts no purchase, so ads
        // stay unremoved.
        sheet()!!.requireView().findViewById<View>(R.id.subscribeBtn).performClick()
        idle()
        assertNull(sheet())
        assertFalse(AppsharedPreference.isAdPurchased)

        val json = """{"orderId":"o","packageName":"${app.packageName}","productId":"remove_ads",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"t","acknowledged":true}"""
        // The purchase is built from the JSON fields Purchase parses.
        val purchase = Purchase(json, "")
        main.billingClient!!.billingClient = store(purchase)
        // handlePurchase is a suspend function, so the test blocks on it.
        runBlocking { main.billingClient!!.handlePurchase(purchase) }
        assertTrue(AppsharedPreference.isAdPurchased)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Congratulations !!!", shadowOf(dialog).title)
        // Accepting the congratulations dialog finishes the screen and starts its replacement.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)

        val restart = Robolectric.buildActivity(MainPdfLayout::class.java, nextStarted()).create()
        // The mock is put in between create and start, so purchase queries the new activity makes
        // from then on report the purchase.
        restart.get().billingClient!!.billingClient = store(purchase)
        val again = restart.start().postCreate(null).resume().visible().get()
        idleUntil("the PDF list") { rows(again, R.id.pdfList)?.isNotEmpty() == true }
        assertFalse(menu(again).findItem(R.id.removeAds).isVisible)
        assertTrue(AppsharedPreference.isAdPurchased)
        val list = again.findViewById<RecyclerView>(R.id.pdfList)
        val ads = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<FrameLayout>(R.id.adContainer) }
        assertEquals(1, ads.size)
        // The single PDF gets one ad row, per the adapter's rule for short lists, but with ads
        // removed nothing is placed in its container.
        assertEquals(0, ads.single().childCount)
    }
}
