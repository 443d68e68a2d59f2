package com.vallelio.yoneticim

class ExpenseDayComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        val base = previous.compare(left, right)
        // Day only decides when every earlier key ties.
        if (base != 0) return base

        // Higher days come first; unparsable days count as 0.
        val rightDay = ((right as IndexedValue<ExpenseRecord>).value.day.toIntOrNull() ?: 0)
        val leftDay = ((left as IndexedValue<ExpenseRecord>).value.day.toIntOrNull() ?: 0)

        return rightDay.compareTo(leftDay)
    }
}
