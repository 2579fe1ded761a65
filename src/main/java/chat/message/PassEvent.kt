/*
 * An empty EventBus event that UserDetails posts when its reject button is tapped.
 */
package chat.message

class PassEvent
