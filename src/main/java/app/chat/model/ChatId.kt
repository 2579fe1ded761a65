/*
 * Wraps one chat identifier string in a single immutable property.
 */
package app.chat.model

class ChatId(val chatid: String)
