package com.vallelio.yoneticim

import kotlin.collections.IndexedValue
import kotlin.comparisons.compareValues

// Ties of the given comparator are ordered by day number, latest first; unparsable days count as 0.
internal fun thenByDayDescending(
    previous: Comparator<IndexedValue<IncomeRecord>>
): Comparator<IndexedValue<IncomeRecord>> {
    return Comparator { item1, item2 ->
        val comparedWith = previous.compare(item1, item2)

        if (comparedWith != 0) {
            comparedWith
        } else {
            // "07" parses to 7; blank or non-numeric days become 0 and sort last.
            val firstDay = item1.value.day.toIntOrNull() ?: 0
            val secondDay = item2.value.day.toIntOrNull() ?: 0
            // Arguments are swapped so larger day numbers come first.
            compareValues(secondDay, firstDay)
        }
    }
}
