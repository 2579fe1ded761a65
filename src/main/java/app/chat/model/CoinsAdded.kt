/*
 * Wraps one coinsadded string value in a single immutable property.
 */
package app.chat.model

class CoinsAdded(val coinsadded: String)
