package app.util2

import android.content.Context
import com.amazonaws.auth.AnonymousAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.gartalix.App

/** The chat media transfers' S3 TransferUtility, made once; a transfer's observer by its id. */
object TransferUtils {
    private var utility: TransferUtility? = null

    @Synchronized
    fun getTransferUtility(context: Context?): TransferUtility = utility ?: TransferUtility.builder()
        .context(context ?: App.getContext())
        .s3Client(AmazonS3Client(AnonymousAWSCredentials()))
        .build()
        .also { utility = it }

    fun getUtility(context: Context?): TransferUtility = getTransferUtility(context)

    fun getObserver(id: Int, context: Context?): TransferObserver = getTransferUtility(context).getTransferById(id)
}
