/*
 * Final tiebreak in a comparator chain: when the previous comparator ties, the item with the
 * higher original list index comes first.
 */
package com.vallelio.yoneticim

class ExpenseIndexComparator(
    private val previous: Comparator<IndexedValue<ExpenseRecord>>,
) : Comparator<IndexedValue<ExpenseRecord>> {
    override fun compare(left: IndexedValue<ExpenseRecord>, right: IndexedValue<ExpenseRecord>): Int {
        val base = previous.compare(left, right)
        if (base != 0) return base
        return right.index.compareTo(left.index)
    }
}
