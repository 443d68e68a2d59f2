/*
 * Orders Firestore snapshots by their createdAt timestamp in whole seconds, so a list sorted with
 * it runs newest to oldest.
 */
package com.vallelio.yoneticim

import com.google.firebase.firestore.DocumentSnapshot

class BalanceAdjustmentDateComparator : Comparator<DocumentSnapshot> {
    // Newest createdAt first; missing timestamps count as 0.
    override fun compare(left: DocumentSnapshot, right: DocumentSnapshot): Int {
        val rightSeconds =
            right.getTimestamp("createdAt")?.seconds ?: 0L

        val leftSeconds =
            left.getTimestamp("createdAt")?.seconds ?: 0L

        // Only seconds are compared, so two snapshots created within the same second compare
        // equal.
        return rightSeconds.compareTo(leftSeconds)
    }

}
