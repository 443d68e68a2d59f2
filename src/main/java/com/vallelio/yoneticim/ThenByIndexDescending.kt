package com.vallelio.yoneticim

import kotlin.collections.IndexedValue
import kotlin.comparisons.compareValues

// Ties of the given comparator are ordered by original list index, highest first.
internal fun thenByIndexDescending(
    previous: Comparator<IndexedValue<IncomeRecord>>
): Comparator<IndexedValue<IncomeRecord>> {
    return Comparator { item1, item2 ->
        val firstComparison = previous.compare(item1, item2)

        if (firstComparison != 0) {
            firstComparison
        } else {
            // Final tie-breaker: higher original index comes first, so a result of 0 needs equal
            // indices.
            compareValues(item2.index, item1.index)
        }
    }
}
