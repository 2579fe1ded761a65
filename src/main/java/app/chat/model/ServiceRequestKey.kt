/*
 * Wraps one servreqid string value in a single immutable property.
 */
package app.chat.model

class ServiceRequestKey(val servreqid: String)
