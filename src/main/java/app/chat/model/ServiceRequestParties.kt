/*
 * Groups a service request id with its sender and receiver ids, all immutable.
 */
package app.chat.model

class ServiceRequestParties(val servreqid: String, val senderid: String, val receiverid: String)
