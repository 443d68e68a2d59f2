package com.vallelio.yoneticim

class ExpenseIndexComparator<T>(
    private val previous: Comparator<T>,
) : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        val base = previous.compare(left, right)
        if (base != 0) return base
        // Final tie-break: a higher original index comes first.
        return (right as IndexedValue<*>).index.compareTo((left as IndexedValue<*>).index)
    }
}
