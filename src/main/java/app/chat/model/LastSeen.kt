package app.chat.model

/**
 * Wraps one lastseen string that may be null, in one immutable property.
 */
class LastSeen(val lastseen: String?)
