package com.vallelio.yoneticim

import java.util.Comparator
import kotlin.collections.IndexedValue
import kotlin.comparisons.compareValues
import kotlin.text.toIntOrNull

// Orders incomes by year, newest first; a year that is not a number counts as 0.
class IncomeYearComparator :
    Comparator<IndexedValue<IncomeRecord>> {
    /**
     * b is compared before a for descending order; the index is ignored, so equal years give 0.
     */
    override fun compare(a: IndexedValue<IncomeRecord>, b: IndexedValue<IncomeRecord>): Int =
        compareValues(b.value.year.toIntOrNull() ?: 0, a.value.year.toIntOrNull() ?: 0)
}
