package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, state-free composable contents used by the dues status screen.
object DuesStatusScreenLambdas {
    /**
     * Each val lives in an object, so it is built once and every caller gets the same lambda
     * instance on each recomposition. The content must apply innerPadding, or the centred text
     * will be laid out under the insets the caller reserves.
     */
    internal val loadingUnitsContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Daireler yükleniyor...",
                color = secondaryText
            )
        }
    }

    /**
     * The RowScope receiver matches the content slot type of Material3 buttons, so these labels
     * can be passed straight in as button content.
     */
    internal val makePaymentLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Ödeme Yap")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "İptal")
    }

    internal val paymentHistoryDescription: @Composable () -> Unit = {
        Text(text = "Tahsilat geçmişini görüntüleyebilir, mevcut ödemeleri düzenleyebilir veya yeni ödeme ekleyebilirsiniz.")
    }

    internal val manageDuesLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Aidatları Yönet",
            color = topBlue,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * SpaceBetween pins the first and last entries to the row edges and spreads the rest evenly.
     * Adding a fifth entry narrows every gap.
     */
    internal val legendRow: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AidatLegend("✓", "Ödendi", green)
            // Color(Long) reads the value as packed ARGB, so the leading byte is alpha.
            AidatLegend("K", "Kısmi", Color(4294093115L))
            AidatLegend("!", "Ödenmedi", red)
            AidatLegend("–", "Aidat yok", Color(4288193203L))
        }
    }

    /**
     * The Spacer is inside the same list item, so the 12.dp gap scrolls with the legend card.
     * legendRow is passed as the Surface content, so it must keep its () -> Unit shape.
     */
    internal val legendItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            shape = RoundedCornerShape(10.dp),
            color = Color(4294441725L),
            content = legendRow
        )
    }

    /**
     * The padding comes after fillMaxWidth, so the 30.dp is inset inside the full width.
     */
    internal val noUnitsMessage: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Henüz bağımsız bölüm yok",
                color = textDark,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(5.dp))
            Text(
                text = "Daire Ekle bölümünden kayıt oluşturduğunuzda burada görünecek.",
                color = secondaryText,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * This has the same text as settingsCancelLabel but sets no colour, so it takes the enclosing
     * content colour.
     */
    internal val cancelOnlyLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Vazgeç")
    }

    internal val newDueAmountLabel: @Composable () -> Unit = {
        Text(text = "Yeni aidat tutarı (TL)")
    }

    internal val bulkWarningText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Ödemesi bulunan kayıtlar değiştirilmez. Toplu işlemlerden önce verilerin güncel olduğundan emin olun.",
            color = secondaryText,
            fontSize = 12.sp
        )
    }

    internal val startLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Başlat",
            color = topBlue,
            fontWeight = FontWeight.Bold
        )
    }

    internal val settingsCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Vazgeç",
            color = secondaryText
        )
    }

    internal val remindAllDebtorsTitle: @Composable () -> Unit = {
        Text(
            text = "Tüm Borçlulara Hatırlat",
            fontWeight = FontWeight.Bold
        )
    }

    internal val finishLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Bitir",
            color = topBlue,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The padding is vertical only, so the column keeps the full width and the centred text wraps
     * at the list edges.
     */
    internal val debtUnitMessage: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 35.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Borçlu daire yok",
                color = green,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(5.dp))
            Text(
                text = "Vadesi gelmiş aidat borcu bulunmuyor.",
                color = secondaryText,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    internal val missingPhoneText: @Composable () -> Unit = {
        Text(
            text = "Telefon bilgisi yok. Daire bilgilerinden telefon ekleyin.",
            modifier = Modifier.padding(10.dp),
            color = Color(4287256320L),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium
        )
    }

    internal val whatsAppLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "WhatsApp",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}
