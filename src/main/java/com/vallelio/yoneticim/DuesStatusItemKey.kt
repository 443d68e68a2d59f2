/*
 * Turns an item-based key function into an index-based one through items[index].
 */
package com.vallelio.yoneticim

class DuesStatusItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
