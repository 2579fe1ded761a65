/*
 * Immutable string-keyed map of Entry values with content-based equality and hashing. Changes go
 * through Builder, which copies the map in, and build, which copies it out again, so no Parameters
 * instance shares storage with a builder; EMPTY is a shared empty instance.
 */
package image.request

/**
 * A map of arbitrary parameters.
 *
 * @property map Maps from a key to a [Parameters.Entry].
 */
class Parameters private constructor(private val map: Map<String, Entry>) :
    Iterable<Pair<String, Parameters.Entry>> {
    class Entry {
        private val value: Any? = null

        val cacheKey: String? = null
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Entry) return false
            if (value != other.value) return false
            return if (cacheKey != other.cacheKey) false else true
        }

        override fun hashCode(): Int {
            var result = value?.hashCode() ?: 0
            result = 31 * result + (cacheKey?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Entry(value=$value, cacheKey=$cacheKey)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return if (other !is Parameters) false else map == other.map
    }

    /**
     * Keeps only entries with a non-null cacheKey, in the map's iteration order; an empty
     * Parameters returns the shared emptyMap without allocating.
     */
    fun toStringMap(): Map<String, String> {
        if (isEmpty()) return emptyMap()
        val destination = LinkedHashMap<String, String>()
        for (element in map.entries) {
            val value = element.value.cacheKey ?: continue
            destination[element.key] = value
        }
        return destination
    }

    override fun hashCode(): Int {
        return map.hashCode()
    }

    fun isEmpty(): Boolean {
        return map.isEmpty()
    }

    /**
     * Iterates over a fresh list of pairs, so remove on this iterator changes only that copy,
     * never the map.
     */
    override fun iterator(): MutableIterator<Pair<String, Entry>> {
        return map.map { it.key to it.value }.toMutableList().iterator()
    }

    fun newBuilder(): Builder {
        return Builder(this)
    }

    override fun toString(): String {
        return "Parameters(map=$map)"
    }

    constructor() : this(emptyMap())

    class Builder(parameters: Parameters) {
        private val map: MutableMap<String, Entry>

        init {
            // Copies the source map so edits here never reach the Parameters passed in.
            map = parameters.map.toMutableMap()
        }

        fun build(): Parameters {
            return Parameters(map.toMap())
        }
    }

    companion object {
        /**
         * Exposed as a static field to Java callers instead of through a companion getter.
         */
        @JvmField
        val EMPTY = Parameters()
    }
}
