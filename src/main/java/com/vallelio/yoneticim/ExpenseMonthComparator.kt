/*
 * Builds on a previous comparator and breaks its ties by where each expense's month name sits in
 * months, with the later position first.
 */
package com.vallelio.yoneticim

class ExpenseMonthComparator(
    private val previous: Comparator<IndexedValue<ExpenseRecord>>,
    private val months: List<String>
) : Comparator<IndexedValue<ExpenseRecord>> {
    override fun compare(left: IndexedValue<ExpenseRecord>, right: IndexedValue<ExpenseRecord>): Int {
        val base = previous.compare(left, right)

        if (base != 0) return base

        // Later months in the list come first.
        return months.indexOf(right.value.month).compareTo(months.indexOf(left.value.month))
    }
}
