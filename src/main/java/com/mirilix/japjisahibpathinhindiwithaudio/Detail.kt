/*
 * Shows a bundled HTML page in a WebView and plays a bundled audio track with play and pause
 * buttons, a seek bar and elapsed/total time labels, plus a banner ad, an ongoing notification and
 * share/rate menu actions. onCreate requests audio focus, builds the player through initViews_path
 * and posts the notification. startPlayback starts the player and startPlayProgress, which
 * re-posts itself on the shared handler every second while the track plays. onAudioFocusChange
 * pauses on a focus loss and uses pausedForFocus to decide whether to resume. When the track ends
 * the player is released and rebuilt, and onDestroy releases focus, player, queued ticks and
 * notifications.
 */
package com.mirilix.japjisahibpathinhindiwithaudio

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import java.util.concurrent.TimeUnit

/**
 * The activity is its own focus listener, so the same object is passed to requestAudioFocus and
 * abandonAudioFocus.
 */
class Detail : AppCompatActivity(), OnAudioFocusChangeListener {

    /**
     * Created in initViews_path and replaced each time a track completes; every use dereferences
     * it with !!, so it must exist before any button or focus callback runs.
     */
    private  var mediaPlayer: MediaPlayer? = null
    lateinit var mWebView: WebView
    var num:Int = 0
    lateinit var durationLabel: TextView
    lateinit var currentTimeLabel:TextView
    private var playstp: ImageButton? = null
    private var seekBar: SeekBar? = null
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so progress ticks run there and may touch views.
     */
    private val handler = Handler()
    lateinit var pau: ImageButton

    private var interstitial: InterstitialAd? = null
    private var mAudioManager:AudioManager? = null
    /**
     * True only while a track that a focus loss paused waits to resume; startPlayback clears it.
     */
    private var pausedForFocus = false

    @android.annotation.SuppressLint("WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)


        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Focus is requested once, before anything plays; later changes arrive in
        // onAudioFocusChange.
        mAudioManager!!.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN)

        mWebView = findViewById<WebView>(R.id.activity_main_webview)

        // Must run before anything touches mediaPlayer or seekBar, since it creates both.
        initViews_path()

        mWebView.loadUrl("file:///android_asset/hindi.html")

        val webSettings = mWebView.settings

        // Base size in points; zoomIn and zoomOut scale it through the text zoom percentage.
        webSettings.defaultFontSize = 22

        bannerad()

        addNotification()

    }

    /**
     * moveTaskToBack keeps the activity and its player alive, so audio keeps playing; only
     * onDestroy stops it.
     */
    fun bg(v: View) {
        // Send the main activity to background, not destroying it, and displays the desktop.
        moveTaskToBack(true)
        Toast.makeText(this, "App running in background", Toast.LENGTH_SHORT).show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.listt, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val appPackageName = packageName

        when (item.itemId) {

            R.id.share -> {
                try {
                    val i = Intent(Intent.ACTION_SEND)
                    i.type = "text/plain"
                    i.putExtra(
                        Intent.EXTRA_TEXT,
                        "Let me recommend this application\n\n" +
                                "Japji Sahib Path In Hindi With Audio\n\n" +
                                "https://play.google.com/store/apps/details?id=$appPackageName"
                    )
                    startActivity(Intent.createChooser(i, "Choose One"))
                } catch (e: Exception) {
                    return true
                }

            }

            // The market scheme needs a store app; without one ActivityNotFoundException falls
            // through to the web page.
            R.id.rate -> try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: android.content.ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }

            R.id.otherapps -> try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:MiriLix")))
            } catch (anfe: android.content.ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=MiriLix")))
            }

            else -> {
            }

        }
        // True is returned for every item, unknown ids included, so the superclass never handles a
        // menu selection.
        return true
    }

    private fun addNotification() {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(this)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Japji Sahib Path In Hindi")
            .setContentText("Audio")
        // An ongoing notification cannot be swiped away; onDestroy removes it.
        builder.setOngoing(true)
        val notificationIntent = Intent(this, Detail::class.java)
        // With SINGLE_TOP and CLEAR_TOP a tap reuses an existing Detail in the task, clearing
        // anything above it, instead of stacking a new copy.
        notificationIntent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(intent)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fixed id of 0 means a later onCreate replaces this notification rather than adding
        // another.
        manager.notify(0, builder.build())
    }

    private fun initViews_path() {
        currentTimeLabel = findViewById<TextView>(R.id.currentTime)
        durationLabel = findViewById<TextView>(R.id.duration)
        playstp = findViewById(R.id.playstp) as ImageButton
        playstp!!.setOnClickListener{ startPlayback() }
        mediaPlayer = MediaPlayer.create(this, R.raw.audio_file) // R.raw.(file name), you put in the raw folder
        seekBar = findViewById(R.id.seek) as SeekBar
        // The max is the duration in milliseconds, so seek bar progress and player position share
        // one scale.
        seekBar!!.max = mediaPlayer!!.duration
        // Returning false lets the SeekBar still handle the drag; seekChanger runs on each touch
        // event and seeks to the current progress.
        seekBar!!.setOnTouchListener { view, motionEvent ->
            seekChanger(view)
            false
        }

        val mLengthTime = mediaPlayer!!.duration
        // Minutes and leftover seconds, e.g. 185000 ms gives 3 minutes and 185 − 180 = 5 seconds,
        // shown as "03:05".
        val duration = java.lang.String.format(
            "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mLengthTime.toLong()),
            TimeUnit.MILLISECONDS.toSeconds(mLengthTime.toLong()) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(mLengthTime.toLong())
            )
        )
        durationLabel.text = duration
    }

    fun zoomOut(v:View){

        // Text zoom is a percentage, 100 by default; each tap moves it 13 points, e.g. 100 to 87,
        // with no lower limit here.
        mWebView.settings.setTextZoom(mWebView.settings.getTextZoom() - 13);

    }

    fun zoomIn(v:View){

        mWebView.settings.setTextZoom(mWebView.settings.getTextZoom() + 13);
    }

    public override fun onDestroy() {
        super.onDestroy()

        // Audio focus is released, playback stopped and the player released here, so finishing
        // the activity silences the audio. The queued progress ticks go too.
        mAudioManager!!.abandonAudioFocus(this)
        mediaPlayer!!.stop()
        mediaPlayer!!.release()
        handler.removeCallbacksAndMessages(null)
        deleteNotification()
    }

    fun deleteNotification() {
        val nMgr = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes every notification this app posted, not only id 0.
        nMgr.cancelAll()
    }


    /**
     * Each call syncs the seek bar; while playing it queues the next call in one second, so a
     * pause ends the chain at the next tick.
     */
    fun startPlayProgress() {
        seekBar!!.progress = mediaPlayer!!.currentPosition
        if(mediaPlayer!!.isPlaying) {
            val progressTick = Runnable { startPlayProgress() }
            handler.postDelayed(progressTick, 1000)
            val mCurrentPosition = mediaPlayer!!.currentPosition
            val current = java.lang.String.format(
                "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition.toLong()),
                TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition.toLong())
                )
            )
            currentTimeLabel.text = current
        }
        else mediaPlayer!!.pause()

        // The listener is set again on every tick; on completion it swaps the buttons back, resets
        // the label and builds a fresh player through initViews_path.
        mediaPlayer!!.setOnCompletionListener { player ->

            pau = findViewById(R.id.med_pause) as ImageButton
            pau.visibility = View.GONE

            playstp = findViewById(R.id.playstp) as ImageButton
            playstp!!.visibility = View.VISIBLE

            currentTimeLabel.text = "00:00"
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            initViews_path()

        }
    }

    private fun seekChanger(v: View) {
        // While paused the bar can be dragged but the player position does not follow.
        if(mediaPlayer!!.isPlaying) {
            val sk = v as SeekBar
            mediaPlayer!!.seekTo(sk.progress)
        }
    }

    private fun startPlayback() {
        // Any start, by hand or on a focus gain, ends a pause that a focus loss made.
        pausedForFocus = false

        try {

            // The player starts before startPlayProgress so its isPlaying check schedules the next
            // tick.
            mediaPlayer!!.start()
            startPlayProgress()

            playstp = findViewById(R.id.playstp)as ImageButton
            playstp!!.visibility = View.GONE

            pau = findViewById(R.id.med_pause)as ImageButton
            pau.visibility = View.VISIBLE
        }

        catch (e: IllegalStateException) {
            mediaPlayer!!.pause()
        }
    }

    private fun pausePlayback() {

        // After this pause the next progress tick sees isPlaying false and queues nothing further.
        mediaPlayer!!.pause()

        pau = findViewById(R.id.med_pause) as ImageButton
        pau.visibility = View.GONE

        playstp = findViewById(R.id.playstp) as ImageButton
        playstp!!.visibility = View.VISIBLE

    }
    fun pause(view: View) {
        pausePlayback()
    }

    private fun bannerad() {
        val adView = AdView(this)
        adView.adSize = AdSize.SMART_BANNER
        adView.adUnitId = getString(R.string.Bannerad)
        val layout = findViewById(R.id.adver) as LinearLayout
        // The container stays hidden until onAdLoaded, so an ad that fails to load leaves no blank
        // space.
        layout.visibility = View.GONE
        layout.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                layout.visibility = View.VISIBLE
            }
        }
    }

    override fun onAudioFocusChange(focus: Int) {

        // Focus-loss codes are negative and gain codes positive, so any loss pauses. Only a track
        // that a focus loss paused is resumed, so the user's own pause is kept.
        if (focus <= 0) {
            //Lost focus: pause playback
            if(mediaPlayer!!.isPlaying) {
                pausePlayback()
                pausedForFocus = true
            }

        } else if (pausedForFocus && mediaPlayer!!.getCurrentPosition() >= 1) {
            //Gained audio focus for playback. Resume playback.
            startPlayback()
        }

    }

    /**
     * Choosing Yes calls finish, which leads to onDestroy stopping the audio and clearing the
     * notification.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Closing App")
            .setMessage("Are you sure you want to close this application?")
            .setPositiveButton("Yes") { dialog, which ->
                finish()
            }
            .setNegativeButton("No", null)
            .show()
    }

}
