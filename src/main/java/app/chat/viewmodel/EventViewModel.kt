package app.chat.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData as y_2
import app.base.BaseViewModel

class EventViewModel : BaseViewModel() {

    private val mutableRefresh = y_2<Unit>()
    val refresh: LiveData<Unit> = mutableRefresh

    /**
     * Passes null, since a refresh carries no payload, only the signal.
     */
    // SoloSettings (as SettingsViewModel) shows the new search distance on this signal
    fun getSearchFilterChanged(): LiveData<Unit> = refresh

    fun triggerRefresh() {
        mutableRefresh.value = null
    }
}
