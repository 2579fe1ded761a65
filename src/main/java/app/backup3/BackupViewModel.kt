package app.backup3

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.work.WorkInfo
import androidx.work.WorkManager

class BackupViewModel(application: Application) : AndroidViewModel(application) {
    private val textChatBackupWork : LiveData<MutableList<WorkInfo>>
    private val mediaChatBackupWork : LiveData<MutableList<WorkInfo>>

    init {
        textChatBackupWork = WorkManager.getInstance(application).getWorkInfosByTagLiveData("TextChatBackupWorkerTAG")
        mediaChatBackupWork = WorkManager.getInstance(application).getWorkInfosByTagLiveData("MediaChatBackupWorkerTAG")
    }
    fun getTextChatBackupWork() : LiveData<MutableList<WorkInfo>>{
        return textChatBackupWork
    }
    fun getMediaChatBackupWork() : LiveData<MutableList<WorkInfo>>{
        return mediaChatBackupWork
    }

}
