package com.vallelio.yoneticim

/**
 * Adapts a per-item content type function to lookup by index; null allowed.
 */
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
