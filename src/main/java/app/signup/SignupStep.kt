/*
 * Lists the signup steps as enum constants, each paired with a fixed string in its value property.
 */
package app.signup

enum class SignupStep(val value: String) {
    GOOGLE_SIGNUP("gogle_signup"),
    FB_SIGNUP("fb_signup"),
    TC_SIGNUP("tc_signup"),
    SOLO_SIGNUP("solo_signup"),
    SET_USERNAME("set_username"),
    SET_GENDER("set_gender"),
    SET_AGE("set_age"),
    SET_INTERESTS("set_interests")
}
