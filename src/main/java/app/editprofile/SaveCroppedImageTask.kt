/*
 * Compresses the cropped image on the IO dispatcher and passes the file to the fragment's upload;
 * as a suspend lambda type it serves directly as withContext's block.
 */
package app.editprofile

import android.net.Uri

import kotlinx.coroutines.CoroutineScope

import app.util.BitmapProcessor

import app.util2.MediaHelper

internal class SaveCroppedImageTask(
	private val sourceUri: Uri,
	private val mimeType: String?,
	private val destPath: String,
	private val fragment: EditProfileFragment
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		val quality = 80
		val compressFormat = MediaHelper.compressFormatFor(mimeType)
		val ctx = fragment.requireContext()
		val fileData =
			BitmapProcessor.compressImageToFile(
				sourceUri,
				compressFormat,
				1920.0f,
				quality,
				destPath,
				ctx
			)
		// profilepicid was set in onActivityResult before this task was launched; if it were null,
		// the !! would throw.
		fragment.uploadFile(fragment.profilepicid!!, fileData.file.absolutePath)
	}
}
