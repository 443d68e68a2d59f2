/*
 * Holds fixed composable lambdas for the cash screen, each drawing a single Text, that callers
 * pass as slot content. Each one is created once at top level. Its receiver type decides where it
 * fits: RowScope ones go in button rows, LazyItemScope ones go in lazy list item calls, and the
 * plain ones go in title or label slots.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sets only text color, size and weight, so the hosting button supplies the background.
 */
internal val editBalanceButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "✎  Bakiye Düzelt",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Matches editBalanceButtonContent in size and weight but is coloured with topBlue instead of
 * white.
 */
internal val adjustmentHistoryButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "◷  Düzeltme Geçmişi",
        color = topBlue,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Fills the width with 12dp side and 10dp vertical padding, and uses a 17sp line height against
 * 12sp text to space the wrapped lines.
 */
internal val adjustmentInfoItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Bakiye düzeltmesi gelir ve gider kayıtlarını değiştirmez. Yapılan düzeltmeler geçmişte saklanır.",
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        color = secondaryText,
        fontSize = 12.sp,
        lineHeight = 17.sp
    )
}

internal val refreshingItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Kasa bilgisi ve hareketler güncelleniyor...",
        color = secondaryText,
        fontSize = 12.sp
    )
}

/**
 * The plain Text here and in the lambdas below takes its style from whatever slot hosts it.
 */
internal val adjustmentHistoryTitle: @Composable () -> Unit = {
    Text("Düzeltme Geçmişi")
}

internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    Text("Yükleniyor...")
}

internal val noAdjustmentsItem: @Composable LazyItemScope.() -> Unit = {
    Text("Henüz düzeltme yok.")
}

internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text("Kapat")
}

internal val editBalanceTitle: @Composable () -> Unit = {
    Text("Bakiye Düzelt")
}

internal val actualBalanceLabel: @Composable () -> Unit = {
    Text("Gerçek bakiye (TL)")
}

internal val descriptionLabel: @Composable () -> Unit = {
    Text("Açıklama (isteğe bağlı)")
}

internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text("Vazgeç")
}
