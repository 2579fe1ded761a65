package app.chat.model

/**
 * Wraps one feedback text string in a single immutable property.
 */
class Feedback(val feedback: String)
