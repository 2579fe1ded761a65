/*
 * Holds optional profile details as nullable strings that all default to null, and implements
 * Serializable so a whole instance can be serialized.
 */
package app.chat.model

import java.io.Serializable

data class Aboutme(
    val descriptor: String? = null,
    val livewith: String? = null,
    val height: String? = null,
    val about: String? = null,
    val profile: String? = null,
    val degree: String? = null,
    val religion: String? = null,
    val community: String? = null,
    val smoke: String? = null,
    val drink: String? = null,
    val eating: String? = null,
    val workout: String? = null
) : Serializable
