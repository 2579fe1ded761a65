/*
 * Runs the main tabbed home screen once the tutorial is complete; otherwise it sends the user to
 * the tutorial and finishes. After the coarse location permission flow, initHome starts the
 * message service if it is absent, shows a one-time store dialog, observes the view model (whose
 * update priority drives the Play in-app update check), uploads the device location, and wires the
 * ViewPager2 to the TabLayout. EventBus events from the bus registered in onCreate either refresh
 * the chat badge on tab 2 or send a blocked user back to the tutorial. The install-state listener
 * lives between onResume and onPause, and onPause also writes the combined notification and chat
 * count onto the launcher icon.
 */
package com.gartalix.features.home.activity

import adapter.HomePagerAdapter
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import me.leolin.shortcutbadger.ShortcutBadger
import app.base.BaseActivity2
import com.android.volley.VolleyError
import com.gartalix.App
import com.gartalix.R
import com.gartalix.features.chat.activities.ChatActivity
import com.gartalix.features.completeprofile.activity.CompleteProfileActivity
import com.gartalix.features.tutorial.activity.Tutorial
import com.gartalix.service.MessageReceive
import com.gartalix.service.ServiceStarter
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import dialog.InfoDialogFragment
import chat.message.ChatNotification
import events.UserBlocked
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import notifications.DeleteNotification
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.PreferenceStore
import app.util2.AppConstants
import app.util2.PushTokenRegistrar
import app.util2.VolleyRequests
import viewmodel.HomeViewModel
import javax.inject.Inject

/**
 * viewModelFactory must be injected before viewModel is first read in onCreate, because the lazy
 * view model pulls that factory only on first access; logTag() comes from BaseActivity2.
 */
class HomeActivity : BaseActivity2() {

    /**
     * These two are assigned only in the tutorial-completed branch of onCreate, so any code that
     * reads them has to run after that branch.
     */
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2
    private lateinit var eventBus: EventBus
    private lateinit var pref: PreferenceStore

    /**
     * Counts extra permission prompts after a denial that still allows a rationale; the check
     * against 1 allows exactly one retry, so a second such denial continues without location.
     */
    private var locationPermissionRetries = 0
    private val updateRequestCode = 100

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * The ViewModel is built on first access from the injected factory, with the store supplied by
     * ViewModelStoreGetter(this).
     */
    private val viewModel: HomeViewModel by ViewModelLazy(
        HomeViewModel::class,
        ViewModelStoreGetter(this),
        { viewModelFactory }
    )

    // Use Google Play In-App Update API
    private val appUpdateManager: AppUpdateManager by lazy {
        // Created lazily, on the first onResume when the install listener is registered.
        AppUpdateManagerFactory.create(this)
    }

    /**
     * This is only called while registered, from onResume to onPause; a DOWNLOADED state means a
     * flexible update has finished downloading and now waits for the restart offered by the
     * snackbar.
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        Log.d(logTag(), "state: $state ")
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar()
        }
    }

    /**
     * This shares the value 100 with updateRequestCode, but permission results arrive in
     * onRequestPermissionsResult and update flow results arrive in onActivityResult, so the two
     * never meet.
     */
    private val permissionRequestCode = 100
    private val locationRequestCode = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        eventBus = EventBus.getDefault()
        // Registration happens before the tutorial check, so the finishing path is registered too
        // and onDestroy can unregister either way.
        eventBus.register(this)
        pref = PreferenceStore(this)

        // On this path nothing else is set up; the tutorial screen replaces this one.
        if (!pref.isTutorialCompleted()) {
            startActivity(Intent(this, Tutorial::class.java))
            finish()
        } else {
            viewModel.loadData()
            setSupportActionBar(findViewById(R.id.toolbar))
            tabLayout = findViewById(R.id.tab_layout)
            viewPager = findViewById(R.id.viewpager)
            // With the permission already held, or below Android M, initHome runs now; otherwise
            // it runs later from onRequestPermissionsResult.
            runWithLocationPermission {
                initHome()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }

    /**
     * type is the update priority from the view model. For example, priority 5 with IMMEDIATE
     * allowed starts an immediate flow. Priority 4 with only FLEXIBLE allowed falls to the
     * flexible branch, priority 3 takes the flexible flow if allowed, and priority 1 only shows
     * the snackbar when an update was already downloaded.
     */
    private fun checkForUpdate(type: Int) {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        Log.d(logTag(), "Checking for updates")
        appUpdateInfoTask.addOnSuccessListener { info: AppUpdateInfo ->
            Log.d(
                logTag(),
                "priority:$type appUpdateInfo: ${info.updateAvailability()} IMMEDIATE:${info.isUpdateTypeAllowed(
                    AppUpdateType.IMMEDIATE
                )} FLEXIBLE:${info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)}"
            )
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && type >= 4 && info.isUpdateTypeAllowed(
                    AppUpdateType.IMMEDIATE
                )
            ) {
                appUpdateManager.startUpdateFlowForResult(
                    info, AppUpdateType.IMMEDIATE, this, updateRequestCode
                )
            } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && type >= 2 && info.isUpdateTypeAllowed(
                    AppUpdateType.FLEXIBLE
                )
            ) {
                appUpdateManager.startUpdateFlowForResult(
                    info, AppUpdateType.FLEXIBLE, this, updateRequestCode
                )
            } else {
                // This catches a flexible update that finished downloading in an earlier session
                // but was never installed.
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateSnackbar()
                }
            }

        }.addOnFailureListener {
            // A failed update check is only logged; the home screen carries on.
            Log.d(logTag(), "checkUpdate: $it ${it.message}")
            it.printStackTrace()
        }

    }

    /**
     * This returns silently without coarse permission. With GPS on, the last known location is
     * uploaded, and a null one triggers a one-shot update request. With GPS off, the settings
     * dialog is shown only if prefs say location was not asked before.
     */
    private fun checkLocationAndFetch() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return

        val client = LocationServices.getFusedLocationProviderClient(this)
        if (isGpsEnabled()) {
            client.lastLocation
                .addOnSuccessListener { location ->
                    if (location != null) {
                        val latitude = location.latitude
                        val longitude = location.longitude
                        uploadLocation(latitude, longitude, pref.getUserId())
                    } else {
                        requestLocationUpdates(pref.getUserId())
                    }
                }.addOnFailureListener { e ->
                App.factory.getLogger(logTag()).error("getting location error", e)
            }
        } else if (!pref.isLocationAsked()) {
            requestLocationSettings()
        }
    }

    private fun runWithLocationPermission(onGranted: () -> Unit) {
        // Below Android M permissions are granted at install time, so the action runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                // The answer comes back asynchronously in onRequestPermissionsResult, which
                // decides whether and when onGranted's work (initHome) runs.
                requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), permissionRequestCode)
            } else {
                onGranted()
            }
        } else {
            onGranted()
        }
    }

    /**
     * Positions 0 to 2 get fixed icons, and any position from 3 up gets the user icon.
     */
    private fun getTabIcon(position: Int): Drawable? {
        return AppCompatResources.getDrawable(
            this,
            when (position) {
                0 -> R.drawable.ic_speech_bubble
                1 -> R.drawable.ic_hearts
                2 -> R.drawable.ic_bell
                else -> R.drawable.ic_user
            }
        )
    }

    /**
     * This is a one-shot request: the callback removes itself after the first result with a
     * location, and results are delivered on the main looper. The interval is 10 s, with updates
     * accepted as fast as every 1 s.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates(userId: String) {
        val client = LocationServices.getFusedLocationProviderClient(this)
        val request = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval((10 * 1000).toLong()) // 10 seconds, in milliseconds
            .setFastestInterval(1000)
        client.requestLocationUpdates(request, object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // A result without a location returns early and leaves the callback registered, so
                // it waits for the next result.
                val location = locationResult.lastLocation ?: return
                uploadLocation(location.latitude, location.longitude, userId)
                client.removeLocationUpdates(this)
            }
        }, Looper.getMainLooper())
    }

    /**
     * This compares fully qualified class names against running services. A null ActivityManager
     * yields an empty list and therefore false. On newer Android versions the list holds only this
     * app's own services.
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        for (service in manager?.getRunningServices(Integer.MAX_VALUE) ?: emptyList<ActivityManager.RunningServiceInfo>()) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    fun isGpsEnabled(): Boolean {
        // Only the GPS provider is checked, so a network-only location mode counts as disabled and
        // leads to the settings request.
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun openCompleteProfile() {
        startActivity(Intent(this, CompleteProfileActivity::class.java))
    }

    private fun showUpdateSnackbar() {
        // An indefinite snackbar stays until RESTART is tapped or it is dismissed, and it is
        // attached to main_layout.
        val snackbar = Snackbar.make(findViewById(R.id.main_layout), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction("RESTART") {
            onUpdateRestartClicked()
        }
        snackbar.setActionTextColor(resources.getColor(R.color.white))
        snackbar.show()
    }

    private fun onUpdateRestartClicked() {
        // This installs the downloaded flexible update, which restarts the app.
        appUpdateManager.completeUpdate()
    }

    @SuppressLint("MissingPermission")
    private fun initHome() {
        // This checks for MessageReceive but starts ServiceStarter as a foreground service.
        if (!isServiceRunning(MessageReceive::class.java)) {
            ContextCompat.startForegroundService(
                this,
                Intent(this, ServiceStarter::class.java)
            )
        }
        // The flag is set right after show(), so the dialog appears only once whichever button is
        // pressed, or none.
        if (!pref.isUpdateDialogShown()) {
            MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.update_app)
                .setMessage(R.string.update_app_message)
                .setPositiveButton(R.string.update) { _, _ ->
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                }
                .setNegativeButton(R.string.close) { _, _ -> }
                .show()
            pref.setUpdateDialogShown()
        }
        // The profile observer keeps the user id in prefs current, and the location code below
        // reads it from there.
        observeViewModel()

        // Fetch location
        checkLocationAndFetch()

        val fragmentAdapter = HomePagerAdapter(supportFragmentManager, lifecycle)

        viewPager.adapter = fragmentAdapter

        // The mediator creates one tab per adapter page and sets its icon by position.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.setIcon(getTabIcon(position))
        }.attach()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.d(logTag(), "onTabSelected: ${tab.position}")
                // Tab 2 is the tab whose badge updateChatBadge maintains, so selecting it reloads
                // the data and redraws the count.
                if (tab.position == 2) {
                    viewModel.refresh()
                    updateChatBadge()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        updateChatBadge()

        PushTokenRegistrar.registerPushToken()

        findViewById<View>(R.id.help).setOnClickListener {
            // A stored chat id of "0" is cleared before ChatActivity receives whatever getChatId
            // then returns.
            if (pref.getChatId().equals("0", ignoreCase = true)) {
                pref.clearChatId()
            }
            Intent(this, ChatActivity::class.java).apply {
                putExtra("receiverid", "3849")
                putExtra("chatid", pref.getChatId())
            }.also { startActivity(it) }
        }

        // Values -1 and 2 of the stored permission state show the info dialog; other values skip
        // it.
        if (pref.getLocationPermissionState() == -1 || pref.getLocationPermissionState() == 2) {
            showDialogFragment()
        }
    }

    /**
     * Both observers are tied to this activity's lifecycle. A null profile writes null user id,
     * username and picture id into prefs.
     */
    private fun observeViewModel() {
        // User profile
        viewModel.userProfile.observe(this) { profile ->

            pref.setUserId(profile?.userId)
            pref.setUsername(profile?.username)
            pref.setProfilePicId(profile?.profilePicId)
        }

        // Check for in-app update
        viewModel.updatePriority.observe(this) { priority ->
            checkForUpdate(priority)
        }
    }

    private fun uploadLocation(latitude: Double, longitude: Double, userid: String) {
        // Coordinates are stored locally as strings before the request is sent, so 12.5 becomes
        // "12.5" and is kept even if the upload fails.
        pref.setLocation(latitude.toString(), longitude.toString())
        val url = (AppConstants.BASE_URL + AppConstants.UPDATE_LAT_LONG)
        val updatelatlong = LocationUpdateRequest(userid, latitude, longitude,
            url,
                {
                    // The location-saved flag is set only on a successful server response; errors
                    // are just logged.
                    pref.setLocationSaved(true)
                }, { error: VolleyError ->
                App.factory.getLogger(logTag()).error("updatelatlong: ", error)
            })
        VolleyRequests.addRequest(updatelatlong)
    }

    // Requesting location on device
    private fun requestLocationSettings() {
        val mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval((10 * 1000).toLong()) // 10 seconds, in milliseconds
            .setFastestInterval(1000)
        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)
        builder.setAlwaysShow(true)

        val result = LocationServices.getSettingsClient(this)
            .checkLocationSettings(builder.build())
        result.addOnCompleteListener { task: Task<LocationSettingsResponse?> ->
            try {
                // getResult with ApiException rethrows a failed check as that exception, so the
                // catch below can read its status code.
                val response = task.getResult(
                    ApiException::class.java
                )
                requestLocationUpdates(pref.getUserId())
            } catch (exception: ApiException) {
                if (exception.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    // Location settings are not satisfied. But could be fixed by showing
                    // the user a dialog.
                    try {
                        // Cast to a resolvable exception.
                        val resolvable =
                            exception as ResolvableApiException
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        resolvable.startResolutionForResult(
                            this,
                            locationRequestCode
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        // Ignore the error.
                    } catch (e: ClassCastException) {
                        // Ignore the error.
                    }
                }
            }
        }

    }

    private fun showDialogFragment() {
        val dialogFragment = InfoDialogFragment()
        // The class simple name serves as the fragment tag.
        dialogFragment.show(supportFragmentManager, InfoDialogFragment::class.java.simpleName)
    }

    /**
     * This runs in lifecycleScope on the main thread, so it is cancelled when the activity is
     * destroyed. A count of 7 creates the badge if needed and shows 7. A count of 0 hides an
     * existing badge without creating one.
     */
    private fun updateChatBadge(): Job = lifecycleScope.launch(Dispatchers.Main) {
        val count = viewModel.getChatCount()
        if (count > 0) {
            tabLayout.getTabAt(2)?.let {
                it.getOrCreateBadge().apply {
                    // A value of -1 here leaves the badge with no character limit of its own.
                    maxCharacterCount = -1
                    backgroundColor = Color.parseColor("#5CB5AF")
                }
            }
            tabLayout.getTabAt(2)?.badge?.number = count
            tabLayout.getTabAt(2)?.badge?.isVisible = true
        } else {
            tabLayout.getTabAt(2)?.badge?.isVisible = false
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dateaccepted(deleteNotification: DeleteNotification?) {
        updateChatBadge()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == locationRequestCode) {
            // RESULT_OK means the user enabled location in the settings dialog, so a one-shot
            // update follows. Cancelling shows a toast, and any other result is ignored.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // On enabling the setting
                    requestLocationUpdates(pref.getUserId())
                }
                Activity.RESULT_CANCELED ->
                    Toast.makeText(this, getString(R.string.failed_to_get_location), Toast.LENGTH_SHORT).show()
            }

        } else if (requestCode == updateRequestCode) {
            // Update flow results are only logged; an immediate flow that is cancelled is not
            // retried here.
            Log.d(logTag(), "onActivityResult: $resultCode")
        }
    }

    override fun onBackPressed() {
        // Return to the first page before leaving the screen
        if (viewPager.currentItem != 0) {
            viewPager.setCurrentItem(0)
        } else {
            super.onBackPressed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun revealRequest(chatNotification: ChatNotification?) {
        updateChatBadge()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userBlocked(userBlocked: UserBlocked?) {
        Log.d(logTag(), "userBlocked: ")
        // A blocked user is sent to the tutorial, and this screen is finished.
        startActivity(Intent(this, Tutorial::class.java))
        finish()
    }

    override fun onPause() {
        super.onPause()
        try {
            appUpdateManager.unregisterListener(installStateListener)
            // The launcher badge gets the notification count plus the chat count, so 3 plus 2
            // shows 5. GlobalScope lets this finish after the activity pauses or is destroyed.
            GlobalScope.launch {
                var total = viewModel.getNotificationCount(pref.getUserId())
                val chatCount = viewModel.getChatCount()
                total = total + chatCount
                ShortcutBadger.applyCount(this@HomeActivity, total)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Whether the permission is granted or not, initHome runs at most once per prompt.
            // Without the permission, checkLocationAndFetch returns early, and the rest of the
            // home screen still works.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Permission was granted
                initHome()
                Toast.makeText(this, getString(R.string.permission_granted_successfully), Toast.LENGTH_SHORT).show()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If no rationale is offered, for example after "don't ask again", the app
                    // continues at once. If a rationale is offered, it re-prompts once before
                    // giving up.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (locationPermissionRetries < 1) {
                            // Permission was denied, ask for permission once more
                            locationPermissionRetries++
                            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), permissionRequestCode)
                        } else {
                            // Continue without location permission
                            initHome()
                        }
                    } else {
                        // Continue without location permission
                        initHome()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        appUpdateManager.registerListener(installStateListener)
        // The launcher count is cleared while the screen is visible, and onPause sets it again.
        ShortcutBadger.removeCount(this)
        // This repeats the onCreate check, so a tutorial flag that is reset while the app is in
        // the background also redirects to the tutorial on return.
        if (!pref.isTutorialCompleted()) {
            startActivity(Intent(this, Tutorial::class.java))
            finish()
        }
    }
}
