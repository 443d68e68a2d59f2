package com.vallelio.yoneticim

class ExpenseMonthComparator<T>(
    private val previous: Comparator<T>,
    private val months: List<String>
) : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        // Month only breaks ties left by the earlier comparator.
        val base = previous.compare(left, right)

        if (base != 0) return base

        @Suppress("UNCHECKED_CAST")
        val leftItem = (left as IndexedValue<ExpenseRecord>).value
        @Suppress("UNCHECKED_CAST")
        val rightItem = (right as IndexedValue<ExpenseRecord>).value

        // Later months in the list come first.
        return months.indexOf(rightItem.month).compareTo(months.indexOf(leftItem.month))
    }
}
