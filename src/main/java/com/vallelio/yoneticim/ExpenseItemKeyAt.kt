/*
 * Turns a list index into an item key by applying key to the record at that position.
 */
package com.vallelio.yoneticim

class ExpenseItemKeyAt(
    private val key: (ExpenseRecord) -> Any,
    private val items: List<ExpenseRecord>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
