/*
 * Groups a last-seen value, user name and profile picture, all as non-null strings.
 */
package app.chat.model

class UserPresence(val lastseen: String, val userName: String, val profilePic: String)
