/*
 * Maps a list position to its item's key using the given key function.
 */
package com.vallelio.yoneticim

class ReceivablesKeyAt(
    private val key: Function1<ReceivableUiItem, Any>,
    private val items: List<ReceivableUiItem>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
