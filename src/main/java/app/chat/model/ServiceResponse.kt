/*
 * Groups a host id, service id and response string as immutable properties.
 */
package app.chat.model

class ServiceResponse(val hostid: String, val servid: String, val response: String)
