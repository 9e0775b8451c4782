/*
 * Starts the splash screen through the launcher intent the manifest declares and checks what it
 * does at its start, after four seconds, and when Back is pressed. The splash creates the
 * interstitial on the application object and tints its progress bar. After four seconds it hides
 * the bar and starts Detail in a fresh task. The tests advance the paused main looper to reach
 * that moment, and they reuse answerClosing and registerTrack from the Detail tests.
 */
package com.mirilix.japjisahibpathinhindiwithaudio

import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // Started as Android starts it: the manifest's launcher entry.
    private val launch = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage(PACKAGE)!!
    @Suppress("UNCHECKED_CAST")
    private val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<MainActivity>, launch)
        .setup().get()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun splashPreparesTheAdThenOpensDetailAfterFourSeconds() {
        val app = activity.application as AdInitiate
        assertEquals(activity.getString(R.string.Wallad), app.mInterstitialAd!!.adUnitId)
        // The splash runs full-screen.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        val bar = activity.findViewById<ProgressBar>(R.id.progressBar)
        assertEquals(View.VISIBLE, bar.visibility)
        // Both the spinning and the progress drawables are tinted with the activity's color in
        // SRC_IN mode.
        val green = PorterDuffColorFilter(activity.color, PorterDuff.Mode.SRC_IN)
        assertEquals(green, bar.indeterminateDrawable.colorFilter)
        assertEquals(green, (bar.progressDrawable as LayerDrawable).getDrawable(0).colorFilter)

        idle(3000)
        // At three seconds nothing has started yet.
        assertNull(shadowOf(activity).nextStartedActivity)
        idle(1000)
        assertEquals(View.INVISIBLE, bar.visibility)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(Detail::class.java.name, next.component!!.className)
        // The flags must be exactly these two, so the splash is cleared from the task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        // Needed before building Detail, because this class has no setup that registers the track.
        registerTrack()
        val detail = Robolectric.buildActivity(Detail::class.java, next).setup().get()
        assertEquals(Lifecycle.State.RESUMED, detail.lifecycle.currentState)
    }

    @Test
    fun backAsksBeforeClosingAndNoKeepsTheSplash() {
        answerClosing(activity, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.isFinishing)

        answerClosing(activity, DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
        idle(4000)
        // Once Yes has finished the splash, the four-second timer must not open Detail.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
