/*
 * Wraps one responsecode string value in a single immutable property.
 */
package app.chat.model

class ResponseCode(val responsecode: String)
