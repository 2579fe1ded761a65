/*
 * Event-bus payload classes; MessageReceive sends a StatusEvent's status to the server.
 */
package events

class ProfileUpload(val profilePicId: String?)

class StatusEvent(val status: String)

class UserBlocked
