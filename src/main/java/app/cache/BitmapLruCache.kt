package app.cache

/**
 * A multimap whose keys are kept in order of use: [get] removes the newest value of its key and
 * makes that key the most recently used, and [removeLast] takes from the least recently used key.
 */
internal class BitmapLruCache<K, V> {

    private val groups = LinkedHashMap<K, ArrayList<V>>(16, 0.75f, true)

    fun put(key: K, value: V) {
        groups.getOrPut(key) { ArrayList() }.add(value)
    }

    fun get(key: K): V? {
        val values = groups[key] ?: return null
        val value = values.removeAt(values.lastIndex)
        if (values.isEmpty()) groups.remove(key)
        return value
    }

    fun removeLast(): V? {
        val entry = groups.entries.firstOrNull() ?: return null
        val value = entry.value.removeAt(entry.value.lastIndex)
        if (entry.value.isEmpty()) groups.remove(entry.key)
        return value
    }

    override fun toString(): String = groups.toString()
}
