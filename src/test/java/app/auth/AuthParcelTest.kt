/*
 * Robolectric tests of two auth types. ClientIdentity must survive a Parcel round trip, and its
 * equality and hashing must follow the connection result's error code alone. LatestResultHolder
 * must keep a config only when its version is higher than the one it holds.
 */
package app.auth

import android.os.Parcel
import com.google.android.gms.common.ConnectionResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthParcelTest {
    @Test
    fun clientIdentityComesBackFromItsParcelAndIsComparedByIdentityOnly() {
        val original = ClientIdentity(1, null, ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED), true, false)
        val parcel = Parcel.obtain()
        original.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = ClientIdentity.CREATOR.createFromParcel(parcel)
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, copy.identity.errorCode)
        assertEquals(original, copy)
        assertEquals(1, setOf(original, copy).size)
        // The id and both flags differ, yet the objects are equal, so equality ignores them; a
        // different error code, checked next, breaks it.
        assertEquals(original, ClientIdentity(7, null, ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED), false, true))
        assertNotEquals(original, ClientIdentity(1, null, ConnectionResult(ConnectionResult.SERVICE_MISSING), true, false))
    }

    @Test
    fun latestConfigOnlyMovesToAHigherVersion() {
        val holder = LatestResultHolder.getInstance()
        holder.setLatest(null)
        assertEquals(0, holder.latest.version)
        holder.setLatest(AuthConfig(3, false, false, 1, 2))
        // Version 2 is lower and version 3 again is not higher, so both are ignored and the first
        // version 3, which is not enabled, stays.
        holder.setLatest(AuthConfig(2, true, true, 1, 2))
        holder.setLatest(AuthConfig(3, true, true, 1, 2))
        assertEquals(3, holder.latest.version)
        assertFalse(holder.latest.isEnabled)
    }
}
