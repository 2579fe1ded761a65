// Stand-in for Play's in-app update service (the store, which can't be reached from here): the library's own
// FakeAppUpdateManager, which answers that no update is available.
package appupdate

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context): AppUpdateManager = FakeAppUpdateManager(context)
}
