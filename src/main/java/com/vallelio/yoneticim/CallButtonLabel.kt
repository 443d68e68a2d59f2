/*
 * Renders the bold text of a call button for one debtor row. Its colour depends on whether the
 * row's phone number is blank.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.font.FontWeight

internal class CallButtonLabel(
    private val row: DueDebtorRow,
) {
    @Composable operator fun invoke(
        scope: RowScope,
        composer: Composer = currentComposer,
        changed: Int = 0,
    ) {
        sourceInformation(
            composer,
            "C1529@56291L454:DuesStatusScreen.kt#pmr85m"
        )
        // The label is skipped only when bit 16 is set, bit 1 is clear and the composer is
        // skipping. With the default changed = 0, the masked value is 0, not 16, so the label is
        // always drawn.
        if ((changed and 17) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1568963634,
                    changed,
                    -1,
                    "com.vallelio.yoneticim.DueDebtorsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DuesStatusScreen.kt:1529)"
                )
            }
            // Muted colour when there is no phone number to call
            Text(
                text = "Ara",
                color = if (row.phone.isBlank()) secondaryText else topBlue,
                fontWeight = FontWeight.Bold,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing is emitted on this pass, so the composer jumps past the group and keeps what
            // it showed before.
            composer.skipToGroupEnd()
        }
    }
}
