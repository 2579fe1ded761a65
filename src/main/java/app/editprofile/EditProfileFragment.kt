/*
 * Shows the stored profile (name, age, gender, email, interests, picture) from PreferenceStore and
 * handles changes to the profile picture itself, while taps on the other rows go to
 * EditProfileActivity's editors. A new picture goes through a chain of steps: onPickImage opens
 * the gallery, onActivityResult sends the chosen image to the crop screen, and the crop result
 * sets profilepicid to a timestamp string. It then launches SaveCroppedImageTask on the IO
 * dispatcher, which calls uploadFile, and onUploadSuccess posts a ProfileUpload event carrying
 * that id. profilepicid is shared by all these steps: the value "none" means there is no picture
 * and selects the upload-only dialog, and it must be set before the task runs because the task
 * reads it with !!.
 */
package app.editprofile

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.android.volley.VolleyError
import com.canhub.cropper.CropImage
import com.gartalix.App
import com.gartalix.features.account.activities.SoloSettings
import com.gartalix.features.editprofile.activity.EditProfileActivity
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.solodating.R
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import crop.CropHelper

import de.hdodenhof.circleimageview.CircleImageView

import events.ProfileUpload

import java.util.Calendar
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.util.AppFileManager

import org.greenrobot.eventbus.EventBus

import app.prefs.PreferenceStore

import app.util2.MediaHelper
import util.Url
import app.util2.VolleyRequests

import com.android.volley.NetworkResponse

class EditProfileFragment
	: Fragment(), View.OnClickListener {
	private val logTag = "EditUserProfile"
	// Read from preferences in onCreateView, reset to "none" on removal and replaced by a
	// millisecond timestamp after a crop; SaveCroppedImageTask and onUploadSuccess both read it.
	internal var profilepicid: String? = null
	// Position i here belongs to character i of the stored interests string, so reordering entries
	// changes which interests are displayed; the stored string must be no longer than this array.
	private val interestOptions = arrayOf("Rafting", "Trekking", "Surfing", "Racing", "Gymnastics", "Gymming", "Hunting", "Fishing", "Boating", "Traveling", "Cooking", "Painting", "Creative writing", "Dancing", "Singing", "Model building", "Photography", "Cloud watching", "Reading", "Computer games", "Social networking", "Internet browsing", "Blogging", "Archery", "Golfing", "Swimming", "Skateboarding", "Playing cards", "Playing board games", "Bowling", "Billiards", "table tennis", "Yoga", "Meditation", "body building", "jumping rope", "swimming", "Martial arts", "Fitness counseling", "Wine tasting", "Shopping for latest trends", "Food critic", "grooming", "Collecting", "parties", "Traveling", "Sleeping")


	// Filled from R.array.age in onCreateView and indexed by the stored age parsed as an integer.
	private var ageOptions = arrayOf<String>()

	// Indexed by the stored gender parsed as an integer: "0" shows Male, "1" shows Female, and
	// anything else throws.
	private val genderOptions = arrayOf("Male", "Female")


	private lateinit var pref: PreferenceStore

	private lateinit var profilepic: CircleImageView
	private var nameText: TextView? = null
	private var ageText: TextView? = null
	private var genderText: TextView? = null
	private var emailText: TextView? = null
	private var interestsText: TextView? = null
	// onActivityResult never compares against this code; any successful result that is not from
	// the crop screen is treated as a picked image.
	private val REQUEST_PICK_IMAGE = 10001


	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) = inflater.inflate(R.menu.profile_menu, menu)

	// Home finishes the host activity and settings opens SoloSettings; in both cases the item is
	// still passed to super.
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				activity?.finish()
			}
			R.id.settings -> startActivity(Intent(requireContext(), SoloSettings::class.java))
		}
		return super.onOptionsItemSelected(item)
	}

	@SuppressLint("LongLogTag")
	public override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val view = inflater.inflate(R.layout.editprofile, container, false)

		val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
		(activity as AppCompatActivity).setSupportActionBar(toolbar)
		(activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		(activity as AppCompatActivity).supportActionBar!!.setHomeAsUpIndicator(R.drawable.back2)
		// Without this, onCreateOptionsMenu is not called and profile_menu never appears.
		setHasOptionsMenu(true)


		pref =
			PreferenceStore(App.factory.appContext())



		// Must be loaded before updateProfileViews below indexes into it.
		ageOptions = resources.getStringArray(R.array.age)




		profilepic = view.findViewById(R.id.profilepic)


		val usernameLayout = view.findViewById<LinearLayout>(R.id.username)
		val ageLayout = view.findViewById<LinearLayout>(R.id.age)
		val genderLayout = view.findViewById<LinearLayout>(R.id.gender)
		val emailLayout = view.findViewById<LinearLayout>(R.id.email)
		val interestsLayout = view.findViewById<LinearLayout>(R.id.interests)

		nameText = view.findViewById(R.id.name)
		ageText = view.findViewById(R.id.userage)
		genderText = view.findViewById(R.id.usergender)
		emailText = view.findViewById(R.id.useremail)
		interestsText = view.findViewById(R.id.userinterests)



		profilepic.setOnClickListener(this)

		usernameLayout.setOnClickListener(this)
		ageLayout.setOnClickListener(this)
		genderLayout.setOnClickListener(this)
		emailLayout.setOnClickListener(this)
		interestsLayout.setOnClickListener(this)



		// Read before updateProfileViews, which skips the image load when the id is "none".
		profilepicid = pref.getProfilePicId()



		updateProfileViews()


		Log.d(logTag, "onCreateView: " + interestOptions.size)
		return view
	}

	// Item positions in each array are the which values the handlers switch on; a null id is not
	// "none", so it gets the full three-option dialog.
	private fun showProfilePicOptions() {
		val pictureOptions = arrayOf("View profilepic", "Upload Profilepic", "Remove Profilepic")
		val uploadOnlyOptions = arrayOf("Upload Profilepic")
		if (profilepicid != "none") {
			val builder = MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
			builder.setTitle("Profile Picture")
			builder.setItems(pictureOptions) { dialog, which -> onProfilePicOptionSelected(which) }
			builder.show()

		} else {
			val builder = MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
			builder.setTitle("Profile Picture")
			builder.setItems(uploadOnlyOptions) { dialog, which -> onUploadOnlyOptionSelected(which) }
			builder.show()
		}

	}



	private fun onProfilePicOptionSelected(which: Int) {
		if (which == 0) {//view profile pic

			val factory = LayoutInflater.from(activity)
			val v = factory.inflate(R.layout.imagedialog, null)
			val profile = v.findViewById<PhotoView>(R.id.imageview)
			val closeBtn = v.findViewById<AppCompatImageView>(R.id.ivClose)

			// NetworkPolicy.OFFLINE makes Picasso load only from its cache; if the image is not
			// cached, onBitmapFailed does nothing and the dialog shows an empty PhotoView.
			Picasso.get().load(Url.domain + Url.imagepath + profilepicid + ".jpg")
				.networkPolicy(NetworkPolicy.OFFLINE).into(object : Target {
					override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
						profile.setImageBitmap(bitmap)
					}

					override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

					}

					override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

					}

				})

			val dialog = Dialog(requireActivity(), R.style.MyDialogTheme)
			closeBtn.setOnClickListener { dismissDialog(dialog, it) }
			dialog.setContentView(v)
			dialog.show()

		} else if (which == 1) {//pick a new image
			onPickImage()
		} else if (which == 2) {//remove profile
			// Removal only posts the event and updates local state; storing "none" makes the next
			// tap show the upload-only dialog.
			val profileUpload = ProfileUpload("none")
			EventBus.getDefault().post(profileUpload)
			profilepic.setImageResource(R.drawable.accountprofilepic)
			this.pref.setProfilePicId("none")
			profilepicid = "none"

		}
	}

	private fun onUploadOnlyOptionSelected(which: Int) {
		if (which == 0) {
			onPickImage()
		}
	}

	private fun dismissDialog(dialog: Dialog, view: View) {
		dialog.dismiss()
	}

	private fun onPickImage() {
		// The chooser's result comes back through the non-crop branch of onActivityResult.
		val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
		startActivityForResult(
			Intent.createChooser(
				galleryIntent,
				getString(R.string.select_capture_image)
			), REQUEST_PICK_IMAGE
		)
	}

	// Age and gender are stored as numeric strings and used as array indexes, so a non-numeric
	// value throws NumberFormatException.
	private fun updateProfileViews() {
		val pref = PreferenceStore(activity)
		if (profilepicid != "none") {
			Picasso.get().load(Url.domain + Url.imagepath + profilepicid + ".jpg")
				.placeholder(R.drawable.accountprofilepic).resize(120, 120).centerCrop()
				.into(profilepic)
		}
		nameText!!.text = pref.getUsername()
		ageText!!.text = ageOptions[pref.getAge().toInt()]
		genderText!!.text = genderOptions[pref.getGender().toInt()]
		emailText!!.text = pref.getGoogleAccount()
		val interestsString = pref.getInterests()
		val sb = StringBuilder()
		// Each '1' in the interests string marks the interest at the same index as selected
		for (i in interestsString.indices) {
			val selection = interestsString[i]
			if (selection == '1') {
				sb.append(interestOptions[i])
				sb.append(",")
			}
		}
		if (sb.length > 0) {
			interestsText!!.text = sb.substring(0, sb.length - 1)
		} else {
			interestsText!!.text = "none"
		}
	}

	// Runs on the IO dispatcher from SaveCroppedImageTask, so the error toast is posted to Main; a
	// path without a dot makes lastIndexOf return -1, substring throws, and the catch shows the
	// exception message.
	@SuppressLint("LongLogTag")
	internal fun uploadFile(imgname: String, imagePath: String) {

		val url = Url.domain + Url.uploadpath
		try {
			val ext = imagePath.substring(imagePath.lastIndexOf("."))

			if (url.isNotEmpty()) {
				VolleyRequests.addRequest(MultipartUploadRequest(
					ext,
					imgname,
					imagePath,
					url,
					{ response: NetworkResponse -> onUploadSuccess(response) },
					{ e: VolleyError -> onUploadError(e) }
				))
			}
		} catch (e: Exception) {
			e.printStackTrace()
			App.factory.logger(logTag).e("Upload Image something went wrong :", e)
			lifecycleScope.launch(Dispatchers.Main) {
				Toast.makeText(App.factory.appContext(), e.message, Toast.LENGTH_SHORT).show()
			}
		}

	}

	@SuppressLint("LongLogTag")
	private fun onUploadSuccess(response: NetworkResponse) {
		Log.i(logTag, "uploadMultipart: upload success" + response.statusCode)
		val profileUpload = ProfileUpload(profilepicid)
		EventBus.getDefault().post(profileUpload)
	}

	private fun onUploadError(e: VolleyError) {
		// Launched on Main because the toast needs the UI thread.
		lifecycleScope.launch(Dispatchers.Main) {
			val appContext = App.factory.appContext()
			Toast.makeText(appContext, "Upload failed", Toast.LENGTH_SHORT).show()
		}
		App.factory.logger(logTag).e("Upload Image:", e)
	}

	// Uses the pref field, so it only works after onCreateView has initialised it; before that the
	// lateinit read throws.
	fun refreshEmail() {
		emailText?.text = pref.getGoogleAccount()
	}

	@SuppressLint("LongLogTag")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Result of the crop screen
		if (requestCode == CropHelper.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			// The crop screen reports back under CropHelper's request code, which is kept separate
			// from the gallery pick.
			val result = CropHelper.getActivityResult(data)
			when (resultCode) {
				Activity.RESULT_OK -> {
					// A missing result or URI ends handling without any change.
					val sourceUri = result?.uriContent ?: return
					// Show the cropped image, then compress and upload it.
					profilepic.setImageURI(sourceUri)
					// Milliseconds since the epoch as a decimal string; this becomes the upload
					// name and the id carried by the ProfileUpload event.
					profilepicid = Calendar.getInstance().timeInMillis.toString()
					// MediaHelper gets the application context before the MIME lookups below use
					// it.
					MediaHelper.setAppContext(requireContext().applicationContext)
					val uname = UUID.randomUUID().toString()
					val mimeType = MediaHelper.resolveMimeType(sourceUri)
					val extension = MediaHelper.extensionForMimeType(mimeType)
					// The random UUID makes the cache file name unique for each crop; its
					// extension follows the detected MIME type.
					val cacheFilePath = AppFileManager.getCacheFilePath(uname + extension)
					// Launched in lifecycleScope, so the save and upload are cancelled if the
					// fragment's lifecycle is destroyed first.
					lifecycleScope.launch {
						withContext(
							Dispatchers.IO,
							SaveCroppedImageTask(sourceUri, mimeType, cacheFilePath, this@EditProfileFragment)
						)
					}

				}

				// Crop failed
				CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> result?.error
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// Any other successful result, including REQUEST_PICK_IMAGE, is passed to the crop
			// screen, which then returns through the branch above.
			val resultFileUri = data?.data
			if (resultFileUri != null) {
				CropHelper.activity(resultFileUri).start(requireContext(), this)
			} else {
				Toast.makeText(context, "Invalid image", Toast.LENGTH_SHORT).show()
			}

		}

	}

	// on Home's profile tab the editors are EditProfileActivity's: it opens first
	private fun editor(): EditProfileActivity? = activity as? EditProfileActivity
		?: null.also { startActivity(Intent(requireContext(), EditProfileActivity::class.java)) }

	// Clicks are ignored while the fragment is detached; when the host is not EditProfileActivity,
	// editor() starts that activity and returns null, so the row's editor is not shown here.
	override fun onClick(view: View) {
		if (activity != null) {
			when (view.id) {
				R.id.profilepic -> {
					showProfilePicOptions()
				}
				R.id.username -> {
					editor()?.showUsernameEditor()
				}
				R.id.age -> {
					editor()?.showAgeEditor()
				}
				R.id.gender -> {
					editor()?.showGenderEditor()
				}
				R.id.email -> {
					editor()?.openChatBackUp()
				}
				R.id.interests -> {
					editor()?.showInterestsEditor()
				}


			}
		}
	}


}
