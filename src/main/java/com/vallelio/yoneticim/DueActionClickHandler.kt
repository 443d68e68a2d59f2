/*
 * Click callback for a month's due: it reports when no due exists for that month and the selected
 * year, and otherwise publishes the due as the pending action choice.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState

internal class DueActionClickHandler(
    private val due: DueRecord?,
    private val month: String,
    private val infoMessageState: MutableState<String>,
    private val selectedYearState: MutableState<String>,
    private val dueActionChoiceState: MutableState<DueRecord?>
) : Function0<Unit> {
    override fun invoke() {
        // The message is cleared first so an old one does not stay after a successful click.
        infoMessageState.value = ""
        if (this.due == null) {
            infoMessageState.value =
                "${this.month} ${this.selectedYearState.value} için aidat oluşturulmamış."
            return
        }
        dueActionChoiceState.value = this.due
    }
}
