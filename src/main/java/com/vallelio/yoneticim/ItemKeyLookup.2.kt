package com.vallelio.yoneticim

/**
 * Adapts a per-item key function to lookup by index into items.
 */
class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
