/*
 * Builds a Volley POST whose body is multipart/form-data with a userid field and one file part
 * read from disk. getBody assembles the whole body in memory, getBodyContentType announces the
 * same boundary, and the raw NetworkResponse goes to the listener unparsed.
 */
package app.editprofile

import app.prefs.PreferenceStore
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.gartalix.App
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLConnection
import java.util.UUID

// A multipart/form-data POST of one picture: the file part is named after the picture id plus its
// extension, and the user's id goes along so that it becomes the user's profile picture.
internal class MultipartUploadRequest(
	private val ext: String,
	private val imgName: String,
	private val imagePath: String,
	url: String,
	private val listener: Response.Listener<NetworkResponse>,
	errorListener: Response.ErrorListener
) : Request<NetworkResponse>(Method.POST, url, errorListener) {

	/**
	 * One random boundary per request; the content type and every delimiter in the body must carry
	 * the same value, or the server cannot split the parts.
	 */
	private val boundary = "----" + UUID.randomUUID().toString()

	override fun getBodyContentType(): String = "multipart/form-data; boundary=$boundary"

	override fun getBody(): ByteArray {
		val fileName = imgName + ext
		val out = ByteArrayOutputStream()
		fun line(text: String) = out.write((text + "\r\n").toByteArray())
		line("--$boundary")
		line("Content-Disposition: form-data; name=\"userid\"")
		line("")
		line(PreferenceStore(App.factory.appContext()).getUserId())
		line("--$boundary")
		line("Content-Disposition: form-data; name=\"image\"; filename=\"$fileName\"")
		// The type is guessed from the file name's extension; an unknown extension falls back to
		// application/octet-stream.
		line("Content-Type: " + (URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"))
		line("")
		// The whole file is read into memory here; File.readBytes throws if the path cannot be
		// read.
		out.write(File(imagePath).readBytes())
		line("")
		// The trailing "--" after the boundary closes the multipart body.
		line("--$boundary--")
		return out.toByteArray()
	}

	/**
	 * Any HTTP response Volley delivers counts as success; only its caching headers are parsed.
	 */
	override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> =
		Response.success(response, HttpHeaderParser.parseCacheHeaders(response))

	override fun deliverResponse(response: NetworkResponse) = listener.onResponse(response)
}
