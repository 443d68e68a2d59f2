package com.vallelio.yoneticim

import kotlin.collections.IndexedValue
import kotlin.comparisons.compareValues

// Ties of the given comparator are ordered by month position in [months], latest first.
internal fun thenByMonthDescending(
    previous: Comparator<IndexedValue<IncomeRecord>>,
    months: List<String>
): Comparator<IndexedValue<IncomeRecord>> {
    return Comparator { item1, item2 ->
        val firstComparison = previous.compare(item1, item2)

        if (firstComparison != 0) {
            firstComparison
        } else {
            // A month absent from months gives -1, so it sorts after every listed month.
            val firstMonthIndex = months.indexOf(item1.value.month)
            val secondMonthIndex = months.indexOf(item2.value.month)
            // Arguments are swapped for descending order: positions 2 and 5 put the 5 first.
            compareValues(secondMonthIndex, firstMonthIndex)
        }
    }
}
