/*
 * Key or content-type function that ignores its argument and returns null for every item.
 */
package com.vallelio.yoneticim

object ExpenseItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
