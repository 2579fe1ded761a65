package app.util

// adds the item to the list, or removes it when the list already holds it
fun <T> toggle(list: MutableList<T>, item: T) {
    if (!list.remove(item)) list.add(item)
}
