/*
 * Builds on a previous comparator and, only when it reports a tie, orders expenses by their day
 * string parsed as an integer, highest first.
 */
package com.vallelio.yoneticim

class ExpenseDayComparator(
    private val previous: Comparator<IndexedValue<ExpenseRecord>>
) : Comparator<IndexedValue<ExpenseRecord>> {
    override fun compare(left: IndexedValue<ExpenseRecord>, right: IndexedValue<ExpenseRecord>): Int {
        val base = previous.compare(left, right)
        if (base != 0) return base

        // Higher days come first; unparsable days count as 0.
        val rightDay = (right.value.day.toIntOrNull() ?: 0)
        val leftDay = (left.value.day.toIntOrNull() ?: 0)

        // "12" sorts before "3", and an unparsable "x" counts as 0 and so follows every positive
        // day.
        return rightDay.compareTo(leftDay)
    }
}
