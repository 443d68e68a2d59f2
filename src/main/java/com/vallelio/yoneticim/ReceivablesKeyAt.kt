/*
 * Maps a list position to its item's key using the given key function.
 */
package com.vallelio.yoneticim

class ReceivablesKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
