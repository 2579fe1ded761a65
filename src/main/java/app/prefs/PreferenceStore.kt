/*
 * Wraps one private SharedPreferences file, named after the app_name string resource, which holds
 * the user's profile fields, on/off flags, location, server address settings and a coin count.
 * Setters write through one Editor created with the store and mostly save with apply. The
 * coin-only methods save with commit, so their write is finished when they return. Getters read
 * straight from the preferences and put a fixed default in place of any key that was never stored.
 * A few setters also pass identity values to Crashlytics, and shouldShowReviewPrompt both reads
 * and records a timestamp.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.gartalix.App
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.solodating.R

// this is used as shared preferences
// it is needed to store the username, gender, age, pp_id, coins, interests, is_appear, about variables

class PreferenceStore(mContext: Context?) {
    /**
     * With no context it falls back to the application instance; either way the same file name and
     * MODE_PRIVATE are used, so every PreferenceStore reads and writes the same stored data.
     */
    private var preferences: SharedPreferences = if (mContext != null){
        mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE)
    }else{
        App.instance.getSharedPreferences(App.instance.getString(R.string.app_name), Context.MODE_PRIVATE)
    }

    /**
     * One editor is kept for the life of this object and shared by all setters; values put into it
     * stay pending until the next apply or commit, which saves everything pending on it at once.
     */
    private val editor: SharedPreferences.Editor = preferences.edit()

    /**
     * These strings are the keys on disk; renaming one leaves values saved under the old key
     * unread, and the getter then returns its default.
     */
    companion object {
        private const val USERID = "userid"
        private const val GOOGLE_ACCOUNT = "googleaccount"

        private const val ISAGESET = "isageset"
        private const val LATITUDE = "latitude"
        private const val LONGITUDE = "longitude"
        private const val GENDER = "gender"
        private const val IS_AUTO_TRANSLATE_ON = "isAutoTranslateOn"
        private const val IS_FIREBASE_UPDATED = "isFirebaseUpdated"
        private const val IS_GENDERSET = "isgenderset"
        private const val AGE = "age"
        private const val PP_ID = "profilepicid"
        private const val USERNAME = "username"
        private const val COINS = "coins"
        private const val INTERESTS = "interests"
        private const val IS_APPEAR = "isappear"
        private const val ABOUT = "about"
        private const val IS_LOCATION_SAVED = "islocationsaved"
        private const val IS_SIGNUP_SUCCESSFUL = "issignupsuccessful1"
        private const val PAYMENT_STATE = "paymentState"
        private const val ISAUTHENTICATED = "isauthenticated"
        private const val SOLO_HELP = "solohelp"
        private const val IS_PROFILE_UPDATED = "isprofileupdated"
        private const val IS_CONV_TO_NON_ON = "isconvtonon"
        private const val SEARCH_FILTER = "searchFilter"
        private const val IS_SEARCH_APPEAR_ON = "issearchappearon"
        private const val IS_SOUND_ON = "issoundon"
        private const val IS_READ_ON = "isreadon"
        private const val LAST_REVIEW_SHOWN = "lastreviewshown"
        private const val BACKUP_FREQUENCY = "googleDriveBackupFrequency"
        private const val IP_ADDRESS = "ipAddress"
        private const val SERVER_IP_ADDRESS = "serverIpAddress"
        private const val BACKUP_ACCOUNT_SET = "IsBackupAccountSet"
        private const val PORT_NUMBER = "portNumber"
        private const val LOGIN_STATE = "loginstate"
        private const val USER_TYPE = "usertype"
        private const val CHAT_ID = "chatid"
        private const val IS_LOCATION_ASKED = "islocationasked"
        private const val IS_UPDATE_DIALOG_SHOWN = "isupdatedialogshown"
        private const val LOCATION_PERMISSION_STATE = "locationpermissionstate"
    }

    // the getters as Kotlin properties, the form most callers read them in
    val userId: String @JvmName("userId") get() = getUserId()
    var gender: String
        @JvmName("gender") get() = getGender()
        @JvmName("gender") set(value) = setGender(value)
    val coins: Int @JvmName("coins") get() = getCoins()
    val soloHelp: String @JvmName("soloHelp") get() = getSoloHelp()
    /**
     * Unlike getProfilePicId this is non-null: a null result is replaced by "none", the same value
     * returned when the key is missing.
     */
    val profilePicId: String @JvmName("profilePicId") get() = getProfilePicId() ?: "none"
    val username: String? @JvmName("username") get() = getUsername()
    val interests: String @JvmName("interests") get() = getInterests()
    var searchFilter: Int
        @JvmName("searchFilter") get() = getSearchFilter()
        @JvmName("searchFilter") set(value) = setSearchFilter(value)

    /**
     * A null argument is ignored, so the earlier address is kept rather than removed;
     * setServerIpAddress and setPortNumber behave the same way.
     */
    fun setIpAddress(ipAddress: String?) {
        if(ipAddress!=null){
            editor.putString(IP_ADDRESS, ipAddress)
            editor.apply()
        }
    }
    fun setServerIpAddress(ipAddress: String?){
        if(ipAddress!=null){
            editor.putString(SERVER_IP_ADDRESS, ipAddress)
            editor.apply()
        }
    }
    fun setPortNumber(portNumber: String?) {
        if(portNumber!=null) {
            editor.putString(PORT_NUMBER, portNumber)
            editor.apply()
        }
    }
    fun setGoogleDriveBackupFrequency(backupFrequency : Int){
        editor.putInt(BACKUP_FREQUENCY, backupFrequency)
        editor.apply()
    }
    fun setBackupAccountSet(isBackupAccountSet : Int){
        editor.putInt(BACKUP_ACCOUNT_SET, isBackupAccountSet)
        editor.apply()
    }
    fun setFirebaseUpdated(value : Boolean){
        editor.putBoolean(IS_FIREBASE_UPDATED, value)
        editor.apply()
    }
    fun setReadOn (value : Boolean){
        editor.putBoolean(IS_READ_ON, value)
        editor.apply()
    }
    fun setSoundOn(isSoundOn: Boolean) {
        editor.putBoolean(IS_SOUND_ON, isSoundOn)
        editor.apply()
    }
    fun setSearchAppearOn(value : Boolean){
        editor.putBoolean(IS_SEARCH_APPEAR_ON, value)
        editor.apply()
    }
    fun setConvToNonOn(value : Boolean){
        editor.putBoolean(IS_CONV_TO_NON_ON, value)
        editor.apply()
    }
    fun setProfileUpdated(profileUpdated: Boolean) {
        editor.putBoolean(IS_PROFILE_UPDATED, profileUpdated)
        editor.apply()
    }
    /**
     * Stores the current epoch milliseconds as a decimal string, which getSoloHelp hands back; its
     * default "0" means this has never run.
     */
    fun setSoloHelpTime() {
        val currentTime = System.currentTimeMillis()
        editor.putString(SOLO_HELP, currentTime.toString())
        editor.apply()
    }
    fun setAuthenticated(value: Boolean) {
        editor.putBoolean(ISAUTHENTICATED, value)
        editor.apply()
    }
    fun setAgeSet(value: Boolean){
        editor.putBoolean(ISAGESET, value)
        editor.apply()
    }
    /**
     * Android treats putString with null as removing the key, so a null coordinate later reads
     * back as "0" from getLatitude or getLongitude.
     */
    fun setLocation(latitude: String?, longitude: String?){
        editor.putString(LATITUDE, latitude)
        editor.putString(LONGITUDE, longitude)
        editor.apply()
    }

    fun setGenderSet(value: Boolean) {
        editor.putBoolean(IS_GENDERSET, value)
        editor.apply()
    }
    fun setSearchFilter(searchFilter: Int) {
        editor.putInt(SEARCH_FILTER, searchFilter)
        editor.apply()
    }

    fun setLocationSaved(value: Boolean) {
        editor.putBoolean(IS_LOCATION_SAVED, value)
        editor.apply()
    }
    fun setSignUpSuccessful() {
        editor.putBoolean(IS_SIGNUP_SUCCESSFUL, true)
        editor.apply()
    }
    fun setUpdateDialogShown() {
        editor.putBoolean(IS_UPDATE_DIALOG_SHOWN, true)
        editor.apply()
    }
    fun setAutoTranslateOn(value: Boolean) {
        editor.putBoolean(IS_AUTO_TRANSLATE_ON, value)
        editor.apply()
    }

    /**
     * Saves every field with a single apply. coins must parse as an Int, or toInt throws
     * NumberFormatException; the fields already put stay pending in the shared editor until its
     * next save. The twelve about values go to keys about1 to about12, which getAbout(1) to
     * getAbout(12) read back.
     */
    fun setProfile(userid : String?, google_acc : String?, name: String?, gender: String?, age: String?, ppId: String?, coins: String, interests: String?, isAppear : String?, about1:String?, about2:String?, about3:String?, about4:String?, about5:String?, about6:String?, about7:String?, about8:String?, about9:String?, about10:String?, about11:String?, about12:String?){
        editor.putString(USERID, userid)
        editor.putString(GOOGLE_ACCOUNT, google_acc)
        editor.putString(USERNAME, name)
        editor.putString(GENDER, gender)
        editor.putString(AGE, age)
        editor.putString(PP_ID, ppId)
        editor.putInt(COINS, coins.toInt())
        editor.putString(INTERESTS, interests)
        editor.putString(IS_APPEAR, isAppear)
        editor.putString("${ABOUT}1", about1)
        editor.putString("${ABOUT}2", about2)
        editor.putString("${ABOUT}3", about3)
        editor.putString("${ABOUT}4", about4)
        editor.putString("${ABOUT}5", about5)
        editor.putString("${ABOUT}6", about6)
        editor.putString("${ABOUT}7", about7)
        editor.putString("${ABOUT}8", about8)
        editor.putString("${ABOUT}9", about9)
        editor.putString("${ABOUT}10", about10)
        editor.putString("${ABOUT}11", about11)
        editor.putString("${ABOUT}12", about12)
        editor.apply()
    }
    fun setGoogleAccount(googleAccount: String?) {
        // Mirrors the account into Crashlytics under the custom key "email", sending an empty
        // string for null, before storing it; setUserId and setUsername do the same with the user
        // id and "name".
        FirebaseCrashlytics.getInstance().setCustomKey("email", googleAccount ?: "")
        editor.putString(GOOGLE_ACCOUNT, googleAccount)
        editor.apply()
    }
    fun setUserId(userId: String?) {
        FirebaseCrashlytics.getInstance().setUserId(userId.orEmpty())
        editor.putString(USERID, userId)
        editor.apply()
    }
    fun setUsername(name: String?) {
        FirebaseCrashlytics.getInstance().setCustomKey("name", name ?: "")
        editor.putString(USERNAME, name)
        editor.apply()
    }

    /**
     * setGenderSet saves the flag with its own apply before the gender is stored, so isGenderSet
     * reads true from then on; setAge follows the same order with setAgeSet.
     */
    fun setGender(gender: String) {
        setGenderSet(true)
        editor.putString(GENDER, gender)
        editor.apply()
    }

    fun setAge(age: String) {
        setAgeSet(true)
        editor.putString(AGE, age)
        editor.apply()
    }

    /**
     * Saved with commit, so the value is written when this returns; a non-numeric string throws
     * NumberFormatException before anything is put.
     */
    fun setCoins(coins: String) {
        editor.putInt(COINS, coins.toInt())
        editor.commit()
    }

    fun setProfilePicId(profilePicId: String?) {
        editor.putString(PP_ID, profilePicId)
        editor.apply()
    }
    fun setInterests(interests: String) {
        editor.putString(INTERESTS, interests)
        editor.apply()
    }

    /**
     * Both about setters build the key by appending key to "about", so key "3" targets the entry
     * getAbout(3) reads; setAboutInt stores the number as its decimal text, e.g. 5 becomes "5".
     */
    fun setAboutInt(key: String, value: Int) {
        editor.putString("$ABOUT$key", value.toString())
        editor.apply()
    }
    fun setAboutText(key: String, value: String?) {
        editor.putString("$ABOUT$key", value)
        editor.apply()
    }

    fun setPaymentState(state: Int) {
        editor.putInt(PAYMENT_STATE, state)
        editor.apply()
    }

    /**
     * A missing key gives "0" and the elvis guards a stored null, so callers never receive null.
     */
    fun getUserId() : String{
        return preferences.getString(USERID, "0") ?: "0"
    }
    /**
     * Returns the stored address, or a fixed default URL when none has been stored.
     */
    fun getIpAddress() : String?{
        return preferences.getString(IP_ADDRESS, "https://www.server.example")
    }
    fun getServerIpAddress() : String?{
        return preferences.getString(SERVER_IP_ADDRESS, "https://www.server.example")
    }
    fun getPortNumber() : String?{
        return preferences.getString(PORT_NUMBER, "8443")
    }
    // the server's address as the settings give it, e.g. http://127.0.0.1:8443
    fun getBasePath() : String = "${getServerIpAddress()}:${getPortNumber()}"
    /**
     * Reads 1 until setGoogleDriveBackupFrequency stores another value.
     */
    fun getGoogleDriveBackupFrequency() : Int{
        return preferences.getInt(BACKUP_FREQUENCY, 1)
    }
    /**
     * Reads -1 until setBackupAccountSet stores a value.
     */
    fun getBackupAccountSet() : Int{
        return preferences.getInt(BACKUP_ACCOUNT_SET, -1)
    }

    fun getGoogleAccount(): String? = preferences.getString(GOOGLE_ACCOUNT, "not chosen")
    /**
     * Gender and age are kept as strings; "-1" and "0" are what a store that was never written
     * returns, matching isGenderSet and isAgeSet being false.
     */
    fun getGender(): String = preferences.getString(GENDER, "-1") ?: "-1"
    fun getAge(): String = preferences.getString(AGE, "0") ?: "0"
    fun getProfilePicId(): String? = preferences.getString(PP_ID, "none")
    fun getUsername(): String? = preferences.getString(USERNAME, "notset")
    fun getCoins(): Int = preferences.getInt(COINS, 0)
    fun isGenderSet(): Boolean = preferences.getBoolean(IS_GENDERSET, false)
    fun isAgeSet() : Boolean = preferences.getBoolean(ISAGESET, false)
    fun getInterests(): String = preferences.getString( INTERESTS, "0000000001111000000000000000000000000000000000") ?: "0000000001111000000000000000000000000000000000"
    fun getSearchFilter(): Int = preferences.getInt( SEARCH_FILTER, -1)
    /**
     * These switches, like isConvToNonOn, isReadOn and isAutoTranslateOn, read as true until a
     * setter stores false.
     */
    fun isSearchAppearOn(): Boolean = preferences.getBoolean( IS_SEARCH_APPEAR_ON,true)
    fun isSoundOn(): Boolean = preferences.getBoolean( IS_SOUND_ON,true)
    fun isSignUpSuccessful(): Boolean = preferences.getBoolean(IS_SIGNUP_SUCCESSFUL, false)
    fun isConvToNonOn(): Boolean = preferences.getBoolean(IS_CONV_TO_NON_ON, true)
    fun isReadOn(): Boolean = preferences.getBoolean(IS_READ_ON, true)
    /**
     * Answering true also records the current time, so a second call inside the window answers
     * false. With a stored time T it answers true only once now minus T is strictly greater than
     * 302400000: at exactly T + 302400000 it still answers false, one millisecond later true. A
     * stored 0 means never shown.
     */
    fun shouldShowReviewPrompt(): Boolean {
        val lastShownTime = preferences.getLong(LAST_REVIEW_SHOWN, 0L)
        val currentTime = System.currentTimeMillis()

        // 302400000 ms is 3.5 days
        val shouldShow = lastShownTime == 0L || (currentTime - lastShownTime > 302400000L)

        if (shouldShow) {
            editor.putLong(LAST_REVIEW_SHOWN, currentTime)
            editor.apply()
        }

        return shouldShow
    }

    fun isLocationSaved(): Boolean = preferences.getBoolean( IS_LOCATION_SAVED, false)
    fun getLatitude(): String = preferences.getString(LATITUDE, "0") ?: "0"
    fun getLongitude(): String = preferences.getString(LONGITUDE, "0") ?: "0"
    fun isAutoTranslateOn(): Boolean = preferences.getBoolean(IS_AUTO_TRANSLATE_ON, true)
    fun getPaymentState(): Int = preferences.getInt(PAYMENT_STATE, -1)
    /**
     * Reads true when nothing is stored, as does isAuthenticated below, unlike most of the status
     * flags here.
     */
    fun isProfileUpdated(): Boolean = preferences.getBoolean(IS_PROFILE_UPDATED, true)

    fun isAuthenticated(): Boolean = preferences.getBoolean(ISAUTHENTICATED, true)
    fun getSoloHelp(): String = preferences.getString(SOLO_HELP, "0") ?: "0"
    /**
     * Returns "-1" when that about entry was never written.
     */
    fun getAbout(key: Int): String? = preferences.getString( "$ABOUT$key", "-1")
    fun setLoginState(state: Int) {
        editor.putInt(LOGIN_STATE, state)
        editor.apply()
    }
    fun getUserType(): String = preferences.getString(USER_TYPE, "1") ?: "1"
    // the chat that Home's help button opens, "0" when none is stored
    fun getChatId(): String = preferences.getString(CHAT_ID, "0") ?: "0"
    /**
     * Removing the key makes getChatId fall back to "0".
     */
    fun clearChatId() {
        editor.remove(CHAT_ID)
        editor.apply()
    }
    // the tutorial leads to sign-up: it is done once sign-up is
    fun isTutorialCompleted(): Boolean = isSignUpSuccessful()
    fun isLocationAsked(): Boolean = preferences.getBoolean(IS_LOCATION_ASKED, false)
    fun isUpdateDialogShown(): Boolean = preferences.getBoolean(IS_UPDATE_DIALOG_SHOWN, false)
    fun getLocationPermissionState(): Int = preferences.getInt(LOCATION_PERMISSION_STATE, -1)
    fun getDisUnit(): String = preferences.getString("disunit", "1") ?: "1"

    /**
     * Reads the count through getCoins, which is 0 when none is stored, and writes it back plus
     * one with commit, so a fresh store goes from 0 to 1; decrementCoins does the same minus one
     * and can go below zero.
     */
    fun incrementCoins() {
        editor.putInt(COINS, getCoins() + 1)
        editor.commit()
    }

    fun decrementCoins() {
        editor.putInt(COINS, getCoins() - 1)
        editor.commit()
    }

    /**
     * Adds coinsAdded to the stored count, e.g. 7 stored and 3 added gives 10, and a negative
     * amount subtracts; addCoinsCommit computes the same sum the same way.
     */
    fun addCoins(coinsAdded: Int) {
        editor.putInt(COINS, coinsAdded + getCoins())
        editor.commit()
    }

    fun addCoinsCommit(coinsAdded: Int) {
        editor.putInt(COINS, getCoins() + coinsAdded)
        editor.commit()
    }

    /**
     * A fresh editor clears the file without touching values pending in the shared one.
     * clearAllViaEditor clears through the shared editor instead, where apply removes everything
     * first and then saves any values put into that editor since its last save.
     */
    fun clearAll() {
        // clearing all data from currently set SharedPrefernces
        preferences.edit()
            .clear()
            .apply()
    }
    fun clearAllViaEditor(){
        editor.clear().apply()
    }
}
