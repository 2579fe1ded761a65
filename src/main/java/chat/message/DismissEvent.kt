/*
 * An empty EventBus event that UserDetails posts when its accept button is tapped.
 */
package chat.message

class DismissEvent
