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
        assertEquals("0", store.userId)
        assertEquals("-1", store.gender)
        assertEquals(-1, store.searchFilter)
        assertEquals("0", store.getChatId())
        assertFalse(store.isTutorialCompleted())
        assertEquals(-1, store.getLocationPermissionState())

        store.gender = "1"
        store.searchFilter = 2
        assertEquals("1", PreferenceStore(null).getGender())
        assertEquals(true, store.isGenderSet())
        assertEquals(2, store.getSearchFilter())
    }

    @Test
    fun serverUrlIsBuiltFromTheSettings() {
        store.setServerIpAddress("http://10.1.2.3")
        store.setPortNumber("9000")
        assertEquals("http://10.1.2.3:9000/", AppConstants.baseUrl)
        assertEquals("http://10.1.2.3:9000/", Url.domain)
    }
}
