/*
 * Checks PreferenceStore's defaults on a fresh store, that property setters and getter functions
 * share the same values across store instances, and that the server URLs are built from the stored
 * address and port.
 */
package app.prefs

import androidx.test.core.app.ApplicationProvider
import app.util2.AppConstants
import com.gartalix.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.Url

@RunWith(RobolectricTestRunner::class)
class PreferenceStoreTest {
    private val store = PreferenceStore(ApplicationProvider.getApplicationContext<App>())

    @Test
    fun freshStoreAnswersDefaultsAndPropertiesShareTheFunctionsValues() {
        // A fresh store gives user id 0, gender -1, search filter -1, chat id 0, an unfinished
        // tutorial and location state -1.
        assertEquals("0", store.userId)
        assertEquals("-1", store.gender)
        assertEquals(-1, store.searchFilter)
        assertEquals("0", store.getChatId())
        assertFalse(store.isTutorialCompleted())
        assertEquals(-1, store.getLocationPermissionState())

        store.gender = "1"
        store.searchFilter = 2
        // A store built without a context reads the value the first store wrote.
        assertEquals("1", PreferenceStore(null).getGender())
        assertEquals(true, store.isGenderSet())
        assertEquals(2, store.getSearchFilter())
    }

    @Test
    fun serverUrlIsBuiltFromTheSettings() {
        store.setServerIpAddress("http://127.0.0.1")
        store.setPortNumber("9000")
        // The URL joins the stored address, a colon and the port, followed by the path.
        assertEquals("http://127.0.0.1:9000/search", AppConstants.BASE_URL + AppConstants.SEARCH_URL)
        assertEquals("http://127.0.0.1:9000/signup", Url.domain + Url.SOLO_SIGNUP_PATH)
    }
}
