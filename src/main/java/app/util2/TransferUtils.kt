package app.util2

import android.content.Context
import com.amazonaws.auth.AnonymousAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.gartalix.App

/**
 * The chat media transfers' S3 TransferUtility, made once; a transfer's observer by its id.
 * The object store can't be had: the S3 client talks to the stand-in of stubs/server.py under the settings' server
 * address ([S3_PATH], path-style: /s3/bucket/key), with anonymous credentials, a stand-in that holds no real keys.
 */
object TransferUtils {
    const val S3_PATH = "/s3"
    private var utility: TransferUtility? = null

    @Synchronized
    fun getTransferUtility(context: Context?): TransferUtility = utility ?: TransferUtility.builder()
        .context(context ?: App.getContext())
        .s3Client(AmazonS3Client(AnonymousAWSCredentials()).apply {
            setEndpoint(AppConstants.BASE_URL + S3_PATH)
            setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
        })
        // a chat file is 10 MB at most: each goes up in one request
        .transferUtilityOptions(TransferUtilityOptions().apply { minimumUploadPartSizeInMB = 11 })
        .build()
        .also { utility = it }

    fun getUtility(context: Context?): TransferUtility = getTransferUtility(context)

    fun getObserver(id: Int, context: Context?): TransferObserver = getTransferUtility(context).getTransferById(id)
}
