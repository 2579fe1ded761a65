/*
 * Wraps one ChatNotification as the immutable revealRequestedEvent property.
 */
package app.chat.model

import chat.message.ChatNotification

class RevealRequest(val revealRequestedEvent: ChatNotification)
