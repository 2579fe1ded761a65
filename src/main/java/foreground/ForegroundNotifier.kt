package foreground

import android.content.Context

// tells the registered listeners when the app comes to the foreground or leaves it
object ForegroundNotifier {
    interface Listener {
        fun onForeground(context: Context)
        fun onBackground()
    }

    private val listeners = mutableListOf<Listener>()

    @JvmStatic
    fun addListener(listener: Listener?) {
        if (listener != null) listeners.add(listener)
    }

    @JvmStatic
    fun onForeground(context: Context) {
        listeners.toList().forEach { it.onForeground(context) }
    }

    @JvmStatic
    fun onBackground() {
        listeners.toList().forEach { it.onBackground() }
    }
}
