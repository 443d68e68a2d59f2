/*
 * Turns an item-based content-type function into an index-based one through items[index].
 */
package com.vallelio.yoneticim

class DuesStatusItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
