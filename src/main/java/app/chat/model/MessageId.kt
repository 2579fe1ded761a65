/*
 * Wraps one message id string in a single immutable property.
 */
package app.chat.model

class MessageId(val msgid: String)
