package keyed

import android.util.Log

// a logger under one tag: writes messages at or above minLevel (android.util.Log levels)
class KeyedRequest(private val minLevel: Int, private val key: String?) {
    fun log(message: String) {
        if (minLevel <= Log.DEBUG) Log.d(key, message)
    }

    fun info(message: String) {
        if (minLevel <= Log.INFO) Log.i(key, message)
    }

    fun error(message: String, throwable: Throwable?) {
        Log.e(key, message, throwable)
    }

    fun e(message: String, throwable: Throwable?) = error(message, throwable)
}
