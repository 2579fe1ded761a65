// Stand-in for nl.changer.audiowife (AudioWife), which no registry serves: only the members ChatAdapter calls.
// It plays one audio file through android.media.MediaPlayer, with play/pause views, a seek bar and the
// run time and total time as m:ss.
package nl.changer.audiowife

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

/**
 * Plays one file through MediaPlayer: init makes the player, and the setters, which read its
 * duration once, must follow it; a 200 ms main-looper tick moves the seek bar and runtime while
 * playing.
 */
class AudioWife {
    private var player: MediaPlayer? = null
    private var playView: View? = null
    private var pauseView: View? = null
    private var seekBar: SeekBar? = null
    private var runtimeView: TextView? = null
    private val handler = Handler(Looper.getMainLooper())
    private val progress = object : Runnable {
        override fun run() {
            val p = player ?: return
            seekBar?.progress = p.currentPosition
            runtimeView?.text = time(p.currentPosition)
            if (p.isPlaying) handler.postDelayed(this, 200)
        }
    }

    fun init(context: Context, uri: Uri): AudioWife {
        release()
        player = MediaPlayer.create(context, uri)?.apply {
            setOnCompletionListener { seekTo(0); showPlay(true); handler.post(progress) }
        }
        return this
    }

    fun setPlayView(view: View): AudioWife {
        playView = view
        view.setOnClickListener { player?.start(); showPlay(false); handler.post(progress) }
        return this
    }

    fun setPauseView(view: View): AudioWife {
        pauseView = view
        view.setOnClickListener { player?.pause(); showPlay(true) }
        showPlay(true)
        return this
    }

    fun setSeekBar(bar: SeekBar): AudioWife {
        seekBar = bar
        bar.max = player?.duration ?: 0
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) {
                if (fromUser) player?.seekTo(value)
            }
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        return this
    }

    fun setRuntimeView(view: TextView): AudioWife {
        runtimeView = view
        view.text = time(0)
        return this
    }

    fun setTotalTimeView(view: TextView): AudioWife {
        view.text = time(player?.duration ?: 0)
        return this
    }

    fun release() {
        handler.removeCallbacks(progress)
        player?.release()
        player = null
    }

    private fun showPlay(show: Boolean) {
        playView?.visibility = if (show) View.VISIBLE else View.GONE
        pauseView?.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * For example, 125000 ms gives 2 minutes and 5 seconds, shown as 2:05.
     */
    private fun time(ms: Int) = "%d:%02d".format(ms / 60000, ms / 1000 % 60)
}
