/*
 * Reads profile values live from preferences on every access and holds Compose state that the UI
 * assigns.
 */
package app.chat.viewmodel

import app.base.BaseViewModel
import app.prefs.PreferenceStore
import androidx.compose.runtime.MutableState

class UserProfileViewModel(private val sharedPref: PreferenceStore) : BaseViewModel() {
    lateinit var coinsState: MutableState<Int>
    lateinit var userNameState: MutableState<String>
    lateinit var profilePicIdState: MutableState<String>

    val coins
        get() = sharedPref.coins

    val soloHelp: String
        get() = sharedPref.soloHelp

    fun setSoloHelpTime() {
        sharedPref.setSoloHelpTime()
    }

    val profilePicId: String
        get() = sharedPref.profilePicId

    val displayName
        get() = sharedPref.username

    /**
     * Lets callers check coinsState first, because reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    val isCoinsStateSet: Boolean
        get() = ::coinsState.isInitialized
}
