/*
 * Maps a lazy-list index to a content type by applying contentType to the record at that index.
 */
package com.vallelio.yoneticim

class ExpenseItemContentTypeAt(
    private val contentType: (ExpenseRecord) -> Any?,
    private val items: List<ExpenseRecord>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
