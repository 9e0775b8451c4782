/*
 * Drives the Detail screen under Robolectric and checks its text, zoom, playback, audio focus,
 * menu links, notification, closing and banner. Each test gets a fresh activity through a
 * lifecycle controller, with the MediaPlayer it creates captured in a field. The main looper is
 * paused, so time moves only when a test idles it, and the per-second clock and the track's end
 * are reached by advancing it. The track's length must be registered before setup, and the
 * Back-dialog helper defined here is also used by the splash tests.
 */
package com.mirilix.japjisahibpathinhindiwithaudio

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * The raw-resource URI below and the expected store links are built from this id, so it must match
 * the app's package.
 */
const val PACKAGE = "com.mirilix.japjisahibpathinhindiwithaudio"

/** The host decodes no audio: it is told the track's length, 62:05. */
fun registerTrack() = ShadowMediaPlayer.addMediaInfo(
    DataSource.toDataSource("android.resource://$PACKAGE/${R.raw.audio_file}"),
    ShadowMediaPlayer.MediaInfo(3_725_000, 0)
)

/** Presses Back, checks that the screen asks before closing, and answers with [button]. */
fun answerClosing(activity: AppCompatActivity, button: Int) {
    activity.onBackPressed()
    // The cast fails unless the newest dialog is an appcompat AlertDialog, so another dialog shown
    // after Back would break this helper.
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    assertEquals("Closing App", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    dialog.getButton(button).performClick()
    // Runs the work the button click posted, such as the finish, before the caller checks the
    // activity.
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    private lateinit var controller: ActivityController<Detail>
    private lateinit var activity: Detail
    private lateinit var player: MediaPlayer

    @Before
    fun open() {
        registerTrack()
        // Keeps the most recent player created, so if Detail creates more than one, the field
        // holds the last.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        // Called after the track is registered, because setup runs create through resume, and the
        // player is made in that span.
        controller = Robolectric.buildActivity(Detail::class.java).setup()
        activity = controller.get()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Moves the paused looper's clock forward by the given span and runs the delayed posts that
     * fall due within it.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Reads the focus listener again on every call, so a later focus request made by the activity
     * is the one driven.
     */
    private fun focusListener() =
        shadowOf(activity.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener

    private fun assertPlayButtonShown(shown: Boolean) {
        // The play and pause buttons swap: exactly one of the two is visible at any time.
        assertEquals(if (shown) View.VISIBLE else View.GONE, view<View>(R.id.playstp).visibility)
        assertEquals(if (shown) View.GONE else View.VISIBLE, view<View>(R.id.med_pause).visibility)
    }

    @Test
    fun showsTheTextAtFontSize22() {
        val web = view<WebView>(R.id.activity_main_webview)
        assertEquals("file:///android_asset/hindi.html", shadowOf(web).lastLoadedUrl)
        assertEquals(22, web.settings.defaultFontSize)
        // Throws if hindi.html is missing from the assets, so the loaded URL cannot point at a
        // file that does not exist.
        activity.assets.open("hindi.html").close()
    }

    @Test
    fun zoomButtonsStepTheTextZoomBy13() {
        val settings = view<WebView>(R.id.activity_main_webview).settings
        view<View>(R.id.zoomIn).performClick()
        // The text zoom starts at 100, and one zoom in gives 100 + 13 = 113.
        assertEquals(113, settings.textZoom)
        view<View>(R.id.zoomOut).performClick()
        view<View>(R.id.zoomOut).performClick()
        // Two zoom outs from 113 give 113 − 13 − 13 = 87.
        assertEquals(87, settings.textZoom)
    }

    @Test
    fun playFollowsTheTrackEachSecondAndPauseStopsIt() {
        // 3 725 000 ms is 3725 s, which is 62 min 5 s, so minutes are shown past 59 and not
        // wrapped into hours.
        assertEquals("62:05", text(R.id.duration))
        view<View>(R.id.playstp).performClick()
        assertTrue(player.isPlaying)
        assertPlayButtonShown(false)
        idle(2000)
        assertEquals("00:02", text(R.id.currentTime))
        // The seek bar counts in milliseconds: two seconds of looper time give a progress of 2000.
        assertEquals(2000, view<SeekBar>(R.id.seek).progress)

        view<View>(R.id.med_pause).performClick()
        assertFalse(player.isPlaying)
        assertPlayButtonShown(true)
    }

    @Test
    fun atTheEndTheClockResetsAndTheTrackPlaysAgain() {
        view<View>(R.id.playstp).performClick()
        // Idles one second past the registered 3 725 000 ms, so the player's completion fires.
        idle(3_726_000)
        assertEquals("00:00", text(R.id.currentTime))
        assertPlayButtonShown(true)
        view<View>(R.id.playstp).performClick()
        assertTrue(player.isPlaying)
    }

    @Test
    fun touchingTheSeekBarMovesTheAudioOnlyWhilePlaying() {
        val seek = view<SeekBar>(R.id.seek)
        val touch = {
            seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            idle(0)
        }
        seek.progress = 60_000
        touch()
        // Before play is pressed, the touch must leave the player at its start.
        assertEquals(0, player.currentPosition)

        view<View>(R.id.playstp).performClick()
        seek.progress = 60_000
        touch()
        assertEquals(60_000, player.currentPosition)
    }

    @Test
    fun focusGainResumesOnlyATrackThatFocusLossPaused() {
        // A gain with nothing paused by a loss must not start playback.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(player.isPlaying)

        view<View>(R.id.playstp).performClick()
        idle(1000)
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(player.isPlaying)
        assertPlayButtonShown(true)
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(player.isPlaying)
        assertPlayButtonShown(false)
        // A pause by hand, then a loss and a gain, must leave the track paused.
        view<View>(R.id.med_pause).performClick()
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(player.isPlaying)
        // Paused by the loss, then played and paused by hand before focus comes back.
        view<View>(R.id.playstp).performClick()
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        view<View>(R.id.playstp).performClick()
        view<View>(R.id.med_pause).performClick()
        // The gain must follow the latest hand action, not the earlier loss.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertFalse(player.isPlaying)
    }

    @Test
    fun backgroundButtonToasts() {
        view<View>(R.id.bg).performClick()
        assertEquals("App running in background", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun menuSharesAndOpensTheStore() {
        shadowOf(activity).clickMenuItem(R.id.share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("store/apps/details?id=$PACKAGE"))

        shadowOf(activity).clickMenuItem(R.id.rate)
        assertEquals("market://details?id=$PACKAGE", shadowOf(activity).nextStartedActivity.dataString)
        shadowOf(activity).clickMenuItem(R.id.otherapps)
        assertEquals("market://search?q=pub:MiriLix", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun withoutAStoreAppTheMenuOpensTheWebLinks() {
        // Makes startActivity throw when no activity resolves an intent, so the market: intents
        // fail and the screen has to fall back.
        shadowOf(activity.application).checkActivities(true)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        for ((item, link) in listOf(
            R.id.rate to "https://play.google.com/store/apps/details?id=$PACKAGE",
            R.id.otherapps to "https://play.google.com/store/apps/developer?id=MiriLix"
        )) {
            // Only the https link gets a resolver, so only the fallback can start.
            shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser)
            shadowOf(activity).clickMenuItem(item)
            assertEquals(link, shadowOf(activity).nextStartedActivity.dataString)
        }
    }

    @Test
    fun ongoingNotificationReopensDetailUntilDestroyed() {
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        // single() also fails if the screen posts more than one notification.
        val shown = notifications.allNotifications.single()
        assertEquals("Japji Sahib Path In Hindi", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Audio", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // Tapping the notification must reopen Detail.
        shown.contentIntent.send()
        assertEquals(Detail::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        controller.destroy()
        // Destroying the screen must cancel its notification.
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun closingReleasesThePlayerAndGivesUpFocus() {
        view<View>(R.id.playstp).performClick()
        answerClosing(activity, DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)

        // As on a device, a released player throws when asked for its position.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        // Destroying the activity must release the player, which moves the shadow player to END.
        controller.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        // Runs any per-second update still posted, which would throw here if it read the released
        // player's position.
        idle(1000)
        // The activity itself is the focus listener it gives up.
        assertSame(activity, shadowOf(activity.getSystemService(AudioManager::class.java)).lastAbandonedAudioFocusListener)
    }

    @Test
    fun bannerWaitsHiddenForAnAd() {
        val adver = view<LinearLayout>(R.id.adver)
        val banner = adver.getChildAt(0) as AdView
        assertEquals(activity.getString(R.string.Bannerad), banner.adUnitId)
        assertSame(AdSize.SMART_BANNER, banner.adSize)
        // No onAdLoaded arrives in this test, so the banner's container stays hidden.
        assertEquals(View.GONE, adver.visibility)
    }
}
