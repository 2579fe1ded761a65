/*
 * Ties one ExoPlayer's playback to an activity's lifecycle: the constructor registers the object
 * as an observer, so pause, resume and destroy events pause the player, prepare and play it, or
 * release it.
 */
package com.gartalix.features.chat.views

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.exoplayer2.ExoPlayer

class VideoPlayer(activity: AppCompatActivity) : LifecycleObserver {

    /**
     * Built on first access, which may be the first lifecycle callback.
     */
    val player: ExoPlayer by lazy {
        ExoPlayer.Builder(activity).build()
    }

    init {
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        player.pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        player.prepare()
        player.play()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        player.release()
    }
}
