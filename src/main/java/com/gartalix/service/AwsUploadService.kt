/*
 * Uploads a chat message's media file to S3 with TransferUtility when an intent carrying a
 * serialized ChatMessage arrives. onHandleIntent fills the shared fields (message, repository,
 * event bus, bucket, utility) and then calls uploadFile, so that order must hold. uploadFile
 * either starts a new upload or resumes the transfer whose id is stored in message.position. Its
 * listeners post MessageProgress percentages, and at 100 percent they mark the message unsent,
 * update its status in the repository in a child coroutine and post a MessageHolder.
 */
package com.gartalix.service

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import app.base.JobScope as CoroutineIntentService
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import chat.model.DownloadState
import chat.model.MessageStatus
import chat.message.MessageHolder
import chat.message.MessageProgress
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.chat.model.ChatMessage
import org.greenrobot.eventbus.EventBus
import app.chat2.ChatRepository
import app.chat2.openChatRepository
import app.util2.AppConstants
import app.util2.TransferUtils
import java.io.File

public class AwsUploadService : CoroutineIntentService("upload") {

    /**
     * Assigned in onHandleIntent before any upload starts; the transfer listeners keep using them
     * after onHandleIntent returns.
     */
    lateinit var chatRepository: ChatRepository
    lateinit var eventBus: EventBus
    private var busy = false
    private var context: Context? = null
    private val logTag = "awsupload"

    /**
     * Reset on each intent; uploadFile keeps its own local flag of this name, so the listeners
     * never touch this field.
     */
    var uploadDone: Boolean = false
    /**
     * Last percentage computed by any listener, from 0 to 100; all transfers write to this one
     * field.
     */
    var progress = 0
    /**
     * Chosen from the message type just before uploadFile runs; the new-upload path passes it to
     * TransferUtility.upload.
     */
    private var bucketName: String? = null
    /**
     * The message text, which serves both as the file name under the type's directory and as the
     * S3 object key.
     */
    private var objectKey: String? = null
    private var transferUtility: TransferUtility? = null
    private lateinit var message:  ChatMessage
    /**
     * States in which a stored transfer is resumed rather than restarted, and in which a listener
     * detaches; filled in onHandleIntent.
     */
    val inactiveStates = ArrayList<TransferState?>()


    init {
        setIntentRedelivery(true)
    }


    /**
     * Requires message, bucketName and transferUtility to be set already; a missing file returns
     * with no event and no error. The context is used for the Toast and the TransferUtils lookups.
     */
    private fun uploadFile(file: File, key: String, messageId: String, context: Context?) {
        if (!file.exists()) {
            return
        }
        // each transfer keeps its own message, done flag and job: the next queued intent replaces the fields,
        // and one transfer's end cancels none of the others
        val message = this.message
        var uploadDone = false
        // Job(parent) makes a child of the service's job, so cancelling it after the status update
        // leaves the parent running.
        val job = Job(this.job)
        Log.i("Upload_Check", "upload_media")
        // An earlier transfer that stopped in an inactive state is resumed instead of restarted
        var resume = false
        // A position of -1 means no earlier transfer id is recorded; any other value is treated as
        // a TransferUtility transfer id.
        if (message.position != -1) {
            var observer = TransferUtils.getObserver(message.position, context)
            var state = observer.state
            Log.i("CHECK_STATE", "" + state)
            // For example, a stored transfer in PAUSED is resumed, while one in COMPLETED or
            // IN_PROGRESS leads to a fresh upload below.
            resume = inactiveStates.contains(state)
        }

        if (!resume) {
            Log.i("CHECK_RESUME", "FALSE")

            val observer: TransferObserver =
                transferUtility!!.upload(
                    bucketName,
                    key,
                    file
                )
            observer.setTransferListener(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {
                    // Detaching here stops further callbacks to this listener once the transfer
                    // finishes or stops.
                    if (state === TransferState.COMPLETED || inactiveStates.contains(state)) {
                        observer.cleanTransferListener()
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    if (bytesTotal > 0) {

                        // Multiplying in Long before dividing keeps precision; for example 512000
                        // of 1024000 bytes gives 51200000 / 1024000 = 50, and 1023999 bytes gives
                        // 99, so 100 is reached only when every byte is sent.
                        progress = (bytesCurrent * 100 / bytesTotal).toInt()
                        // Zero percent is never posted, so listeners see a first event of at least
                        // 1.
                        if (progress > 0) {
                            eventBus.post(
                                MessageProgress(
                                    messageId,
                                    progress
                                )
                            );
                        }
                        Log.d(logTag, "onProgressChanged: " + progress)
                        // The local flag makes sure that repeated 100 percent callbacks post the
                        // result only once.
                        if (progress == 100 && !uploadDone) {
                            uploadDone = true
                            Log.i("MSG_URL", key)
                            message.deliveryStatus = MessageStatus.UNSENT.value

                            // Runs in the per-transfer job; cancelling that job after the update
                            // ends it without touching other transfers.
                            launch(job) {
                                chatRepository.updateMessageStatus(
                                    messageId,
                                    DownloadState.DOWNLOADED.ordinal
                                )
                                job.cancel()
                            }
                            // Posted right away, without waiting for the repository update
                            // launched above.
                            eventBus.post(
                                MessageHolder(message)
                            )
                        }
                    }
                }

                override fun onError(id: Int, ex: Exception) {
                    ex.printStackTrace()
                    Toast.makeText(context, "Some error occurred while uploading", Toast.LENGTH_SHORT)
                        .show()
                    // Fetches the utility from TransferUtils instead of the field; if the transfer
                    // cannot be paused it is cancelled, and a paused one can later be resumed
                    // through inactiveStates.
                    if (!TransferUtils.getUtility(context).pause(id))
                        TransferUtils.getUtility(context).cancel(id)
                }
            })
        } else {
            Log.i("CHECK_RESUME", "TRUE")

            val transferUtility = TransferUtils.getUtility(context)
            // Resumes by the stored id; the local val shadows the field.
            transferUtility.resume(message.position)

            // The observer is fetched after resuming so progress on the resumed transfer reaches
            // the listener below.
            var observer = TransferUtils.getObserver(message.position, context)

            observer.setTransferListener(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {
                    if (state === TransferState.COMPLETED || inactiveStates.contains(state)) {
                        observer.cleanTransferListener()
                    }
                }

                // Same percent computation and one-time 100 percent handling as the new-upload
                // path.
                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    if (bytesTotal > 0) {
                        progress = (bytesCurrent * 100 / bytesTotal).toInt()
                        if (progress > 0)
                            eventBus.post(
                                MessageProgress(
                                    messageId,
                                    progress
                                )
                            )
                        if (progress == 100 && !uploadDone) {
                            uploadDone = true
                            message.deliveryStatus = MessageStatus.UNSENT.value
                            Log.i("MSG_URL", key)
                            launch(job) {
                                chatRepository.updateMessageStatus(
                                    messageId,
                                    DownloadState.DOWNLOADED.ordinal
                                )
                                job.cancel()
                            }
                            eventBus.post(
                                MessageHolder(message)
                            )
                        }
                    }
                }

                override fun onError(id: Int, ex: Exception) {
                    ex.printStackTrace()
                    Toast.makeText(context, "Some error occurred while uploading", Toast.LENGTH_SHORT)
                        .show()
                    if (!TransferUtils.getUtility(context).pause(id)) TransferUtils.getUtility(
                        context
                    ).cancel(id)
                }
            })
        }
    }




    /**
     * Intents without a ChatMessage under "message" are dropped before any field is touched.
     */
    override fun onHandleIntent(intent: Intent?) {
        val extras = intent?.extras
        var obj = extras?.getSerializable("message")

        // Must be assigned here, because uploadFile copies this.message into its listeners.
        if (obj is ChatMessage) message = obj
        else
            return

        eventBus = EventBus.getDefault()
        chatRepository = openChatRepository(applicationContext)

        context = this.applicationContext
        busy = false
        uploadDone = false
        objectKey = message.message
        inactiveStates.add(TransferState.CANCELED)
        inactiveStates.add(TransferState.FAILED)
        inactiveStates.add(TransferState.PAUSED)

        transferUtility = TransferUtils.getUtility(context)

        // "1", "2" and "3" each pick their own bucket and AppConstants directory (audio, image,
        // video); any other type starts no upload.
        when (message.msgType) {
            "1" -> {
                bucketName = "example-audio-bucket"
                var file =
                    File(AppConstants.AUDIO_PATH + message.message)
                // serverMsgId, not the object key, identifies the message in progress events and
                // in the repository update.
                uploadFile(file, objectKey!!, message.serverMsgId, context)
            }
            "2" -> {
                bucketName = "example-images-bucket"
                var file: File = File(AppConstants.IMAGE_PATH + message.message)
                uploadFile(file, objectKey!!, message.serverMsgId, context)
            }
            "3" -> {
                bucketName = "example-videos-bucket"
                var file: File = File(AppConstants.VIDEO_PATH + message.message)
                uploadFile(file, objectKey!!, message.serverMsgId, context)
            }
        }
        Log.d(logTag, "onHandleIntent: " + bucketName)
    }
}
