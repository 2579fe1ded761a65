/*
 * Wraps one serreqid string value in a single immutable property.
 */
package app.chat.model

class ServiceRequestRef(val serreqid: String)
