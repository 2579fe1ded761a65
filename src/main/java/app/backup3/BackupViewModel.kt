/*
 * Hands the UI two LiveData lists of WorkManager job info, one for each of two tags, looked up
 * once when the view model is created. Each getter and property returns one of those same two
 * objects.
 */
package app.backup3

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.work.WorkInfo
import androidx.work.WorkManager

class BackupViewModel(application: Application) : AndroidViewModel(application) {
    private val textChatBackupWork : LiveData<MutableList<WorkInfo>>
    private val mediaChatBackupWork : LiveData<MutableList<WorkInfo>>

    /**
     * Both lookups use the application context, so the LiveData is not tied to any one activity. A
     * tag that matches no enqueued work yields an empty list, so these strings must equal the tags
     * given when the jobs are enqueued.
     */
    init {
        textChatBackupWork = WorkManager.getInstance(application).getWorkInfosByTagLiveData("TextChatBackupWorkerTAG")
        mediaChatBackupWork = WorkManager.getInstance(application).getWorkInfosByTagLiveData("MediaChatBackupWorkerTAG")
    }
    fun getTextChatBackupWork() : LiveData<MutableList<WorkInfo>>{
        return textChatBackupWork
    }
    // the screen logs the database upload's progress and shows the media upload's on its button
    val progressWork: LiveData<MutableList<WorkInfo>> get() = textChatBackupWork
    val stateWork: LiveData<MutableList<WorkInfo>> get() = mediaChatBackupWork
    fun getMediaChatBackupWork() : LiveData<MutableList<WorkInfo>>{
        return mediaChatBackupWork
    }

}
