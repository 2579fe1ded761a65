package app.chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel

class EventViewModel : BaseViewModel() {

    private val mutableRefresh = MutableLiveData<Unit>()
    val refresh: LiveData<Unit> = mutableRefresh

    // SoloSettings (as SettingsViewModel) shows the new search distance on this signal
    fun getSearchFilterChanged(): LiveData<Unit> = refresh

    /**
     * Passes null, since a refresh carries no payload, only the signal.
     */
    fun triggerRefresh() {
        mutableRefresh.value = null
    }
}
