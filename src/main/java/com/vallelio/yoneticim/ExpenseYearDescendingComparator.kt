package com.vallelio.yoneticim

// Orders expenses by year, newest first; years that are not numbers count as 0
class ExpenseYearDescendingComparator : Comparator<IndexedValue<ExpenseRecord>> {
    override fun compare(
        first: IndexedValue<ExpenseRecord>,
        second: IndexedValue<ExpenseRecord>
    ): Int {
        // Comparing second to first gives descending order. Equal years return 0, so stable sorts
        // keep input order.
        return ((second.value.year.toIntOrNull()
            ?: 0)).compareTo(first.value.year.toIntOrNull() ?: 0)
    }
}
