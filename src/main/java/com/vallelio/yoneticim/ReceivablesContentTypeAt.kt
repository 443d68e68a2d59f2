/*
 * Maps a list position to its item's content type, so the lazy list can reuse rows by type.
 */
package com.vallelio.yoneticim

class ReceivablesContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
