/*
 * Splash screen that goes fullscreen, has the application object prepare and request an
 * interstitial ad, and shows a tinted progress bar. A Handler runs one Runnable after the delay;
 * it hides the bar and opens Detail, first showing the ad if it has loaded by then. Back presses
 * ask for confirmation before finishing.
 */
package com.mirilix.japjisahibpathinhindiwithaudio

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener

class MainActivity : AppCompatActivity() {
    lateinit var admobApp: AdInitiate
    private lateinit var myRunnable: Runnable
    private lateinit var handler: Handler
    lateinit var progressBar: ProgressBar
    /**
     * Delay in milliseconds before the Runnable runs, converted to Long for postDelayed.
     */
    private val SPLASH_DISPLAY_LENGTH = 4000
    var color = Color.GREEN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // This cast throws ClassCastException unless the running Application is an AdInitiate.
        admobApp = getApplication() as AdInitiate
        admobApp.createWallAd()
        // The ad is requested here so it has the whole splash delay to load.
        admobApp.requestNewInterstitial()
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.setVisibility(View.VISIBLE)
        // Set the progress bar color
        progressBar.getIndeterminateDrawable().setColorFilter(
            color,
            PorterDuff.Mode.SRC_IN
        )

        // Apply the same color to the progress drawable
        progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN)

        // Instantiate a Handler and a Runnable.
        handler = Handler()
        myRunnable = Runnable {
            progressBar.setVisibility(View.INVISIBLE)
            if (admobApp.isAdLoaded()) {
                admobApp.displayLoadedAd()
                // In this branch Detail opens only from onAdClosed, so the splash stays behind the
                // ad until the user closes it.
                admobApp.mInterstitialAd!!.setAdListener(object : AdListener() {
                    public override fun onAdClosed() {
                        val con =
                            Intent(this@MainActivity, Detail::class.java)
                        // CLEAR_TASK with NEW_TASK removes this splash from the task, so Back from
                        // Detail does not return here.
                        con.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(con)
                    }
                })
            } else {
                val con =
                    Intent(this@MainActivity, Detail::class.java)
                con.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(con)
            }

        }
        handler.postDelayed(
            myRunnable,
            SPLASH_DISPLAY_LENGTH.toLong()
        )


    }

    public override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("Closing App")
            .setMessage("Are you sure you want to close this application?")
            .setPositiveButton(
                "Yes",
                object : DialogInterface.OnClickListener {
                    public override fun onClick(di: DialogInterface, i: Int) {
                        // Only Yes finishes the activity, and No, with a null listener, just
                        // dismisses the dialog. Yes also drops the pending Runnable, so Detail
                        // does not open after the user chose to close.
                        handler.removeCallbacks(myRunnable)
                        finish()

                    }

                })
            .setNegativeButton("No", null)
            .show()

    }
}
