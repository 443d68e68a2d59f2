package com.vallelio.yoneticim

import com.google.firebase.firestore.DocumentSnapshot

/**
 * Elements must be DocumentSnapshot; any other type throws ClassCastException.
 */
class BalanceAdjustmentDateComparator<T> : Comparator<T> {
    // Newest createdAt first; missing timestamps count as 0.
    override fun compare(left: T, right: T): Int {
        // Only whole seconds are compared, so snapshots within one second tie.
        val rightSeconds =
            (right as DocumentSnapshot).getTimestamp("createdAt")?.seconds ?: 0L

        val leftSeconds =
            (left as DocumentSnapshot).getTimestamp("createdAt")?.seconds ?: 0L

        return rightSeconds.compareTo(leftSeconds)
    }

}
