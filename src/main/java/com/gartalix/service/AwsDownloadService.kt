/*
 * Downloads one chat message's media file from an S3 bucket through TransferUtils' transfer
 * utility and reports over the default EventBus. For each intent it marks the message DOWNLOADING
 * in ChatRepository and picks a bucket and directory from msgType. It then either resumes the
 * transfer whose id is in message.position or starts a new one into a file named by
 * message.message. Both paths attach similar listeners. Progress posts MessageProgress, and
 * reaching 100 percent stores DOWNLOADED and posts MessageEvent. An error shows a toast, pauses or
 * cancels the transfer and posts MessageEvent.
 */
package com.gartalix.service

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import app.chat.model.ChatMessage
import app.util2.AppConstants
import app.util2.TransferUtils
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.gartalix.App
import chat.message.MessageEvent
import chat.message.MessageProgress
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import chat.model.DownloadState
import app.chat2.ChatRepository
import app.chat2.openChatRepository
import app.base.JobScope as CoroutineIntentService

class AwsDownloadService : CoroutineIntentService("download") {
    /**
     * Set per msgType in onHandleIntent. For a msgType other than "1", "2" or "3" it keeps
     * whatever value an earlier intent left, or null.
     */
    private var bucketName: String? = null
    private var downloadDirectory: String? = null
    var finished = false
    /**
     * A transfer in any of these states counts as stopped. This decides whether to resume, and it
     * also detaches listeners.
     */
    val stoppedStates: ArrayList<TransferState> = ArrayList()
    lateinit var message: ChatMessage
    var appContext: Context? = null
        private set
    lateinit var chatRepository: ChatRepository
    lateinit var eventBus: EventBus

    init {
        setIntentRedelivery(true)
    }

    override fun onHandleIntent(intent: Intent?) {
        // Intents without a ChatMessage serialized under "message" are ignored.
        message = intent?.extras?.getSerializable("message") as? ChatMessage ?: return
        // this transfer's listeners keep its own message, finished flag and job: the next queued intent replaces the
        // fields, and one transfer's end cancels none of the others
        val message = this.message
        // This is a child of the service's job, so cancelling the service also cancels this
        // transfer's coroutine.
        val job = Job(this.job)
        eventBus = EventBus.getDefault()
        chatRepository = openChatRepository(applicationContext)
        appContext = applicationContext
        // Keeps repeated 100 percent callbacks from writing DOWNLOADED and posting MessageEvent
        // more than once.
        var finished = false
        stoppedStates.add(TransferState.CANCELED)
        stoppedStates.add(TransferState.FAILED)
        stoppedStates.add(TransferState.PAUSED)
        // For example, "2" selects the images bucket and AppConstants.imagesDirectory.
        when (message.msgType) {
            "1" -> {
                bucketName = "example-audio-bucket"
                downloadDirectory = AppConstants.audioDirectory
            }
            "2" -> {
                bucketName = "example-images-bucket"
                downloadDirectory = AppConstants.imagesDirectory
            }
            "3" -> {
                bucketName = "example-videos-bucket"
                downloadDirectory = AppConstants.videosDirectory
            }
        }
        // The status write runs in a coroutine, so it can finish after the transfer below has
        // started.
        launch {
            chatRepository.updateMessageStatus(message.serverMsgId, DownloadState.DOWNLOADING.ordinal)
        }
        // Resumes only when an id is recorded and its transfer is canceled, failed or paused. An
        // id of -1, or a transfer in any other state, starts a fresh download.
        val resume: Boolean = if (message.position != -1) {
            val observer = TransferUtils.getObserver(message.position, appContext)
            val state = observer.state
            stoppedStates.contains(state)
        } else {
            false
        }
        if (!resume) {
            val parentFolder = File(downloadDirectory)
            if (!parentFolder.exists()) {
                parentFolder.mkdirs()
            }
            val fileName = message.message
            val file: File = File(parentFolder, fileName)
            // Rejects names such as "../x" that resolve outside the folder. It posts MessageEvent
            // with true and starts no transfer.
            if (!isInsideFolder(parentFolder, file)) {
                eventBus.post(MessageEvent(message, true))
                return
            }
            try {
                // A failure here is only logged, and the download is still started.
                file.createNewFile()
            } catch (e: IOException) {
                Log.e("FileErrror", e.message!!)
            }
            val observer = TransferUtils.getTransferUtility(appContext).download(bucketName, message.message, file)
            observer.setTransferListener(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {
                    // The listener is removed once the transfer completes or stops, so it gets no
                    // further callbacks.
                    if (state == TransferState.COMPLETED || stoppedStates.contains(state)) {
                        observer.cleanTransferListener()
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    // A total of 0 or less means the size is not known yet, so no percentage is
                    // computed.
                    if (bytesTotal > 0) {
                        // Multiplying before dividing, in Long, keeps small ratios from rounding
                        // to 0: 512 of 2048 bytes gives 51200 / 2048 = 25.
                        val percentage = (bytesCurrent * 100 / bytesTotal).toInt()
                        Log.i("success", "downloaded data is $bytesTotal")
                        if (percentage > 0) {
                            eventBus.post(MessageProgress(message.chatId, percentage))
                        }
                        if (percentage == 100 && !finished) {
                            finished = true
                            // Runs in this transfer's job. Cancelling that job after the write
                            // ends only this transfer.
                            this@AwsDownloadService.launch(job) {
                                chatRepository.updateMessageStatus(
                                    message.serverMsgId, DownloadState.DOWNLOADED
                                        .ordinal
                                )
                                job.cancel()
                            }
                            // Posted at once, without waiting for the database write above.
                            eventBus.post(MessageEvent(message, true))
                        }
                    }
                }

                override fun onError(id: Int, ex: Exception) {
                    ex.printStackTrace()
                    Toast.makeText(App.getContext(), "Unable to download", Toast.LENGTH_SHORT).show()
                    // Cancels the transfer only when pause returns false.
                    if (!TransferUtils.getTransferUtility(appContext).pause(id)) {
                        TransferUtils.getTransferUtility(appContext).cancel(id)
                    }
                    eventBus.post(MessageEvent(message, true))
                }
            })
        } else {
            // Restarts the recorded transfer, and the observer for that same id gets a fresh
            // listener.
            TransferUtils.getTransferUtility(appContext).resume(message.position)
            val observer = TransferUtils.getObserver(message.position, appContext)
            observer.setTransferListener(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {
                    if (state == TransferState.COMPLETED || stoppedStates.contains(state)) {
                        observer.cleanTransferListener()
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    if (bytesTotal > 0) {
                        val percentage = (bytesCurrent * 100 / bytesTotal).toInt()
                        Log.i("success", "downloaded data is $percentage")
                        if (percentage > 0) {
                            eventBus.post(MessageProgress(message.chatId, percentage))
                        }
                        if (percentage == 100 && !finished) {
                            finished = true
                            this@AwsDownloadService.launch(job) {
                                chatRepository.updateMessageStatus(
                                    message.serverMsgId, DownloadState.DOWNLOADED
                                        .ordinal
                                )
                                job.cancel()
                            }
                            // On this resume path, completion posts MessageEvent with false. The
                            // new-download path posts true.
                            eventBus.post(MessageEvent(message, false))
                        }
                    }
                }

                override fun onError(id: Int, ex: Exception) {
                    ex.printStackTrace()
                    Toast.makeText(App.getContext(), "Unable to download", Toast.LENGTH_SHORT).show()
                    if (!TransferUtils.getTransferUtility(appContext).pause(id)) {
                        TransferUtils.getTransferUtility(appContext).cancel(id)
                    }
                    eventBus.post(MessageEvent(message, true))
                }
            })
        }
    }

    /**
     * Compares canonical paths. Trimming the separator before adding it back gives a single slash
     * even for "/". With folder /d/audio, /d/audio/x passes, while /d/audio2/x and the folder
     * itself fail. Any IOException counts as outside.
     */
    private fun isInsideFolder(folder: File, file: File): Boolean {
        return try {
            val folderPath = folder.canonicalPath
            val filePath = file.canonicalPath
            filePath != folderPath && filePath.startsWith(folderPath.trimEnd(File.separatorChar) + File.separator)
        } catch (e: IOException) {
            false
        }
    }
}
