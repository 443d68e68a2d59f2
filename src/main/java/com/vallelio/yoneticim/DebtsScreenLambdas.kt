/*
 * Holds the debts screen's fixed text and empty-state pieces as composable lambda values, so
 * callers pass them straight into slot parameters instead of writing them inline. Each value's
 * receiver type matches where it can be invoked: no receiver for field slots and dialog titles,
 * ColumnScope for card content, LazyItemScope for lazy list items, and RowScope for button-style
 * content. The empty-state card plugs in the column content defined beside it, so the two change
 * together.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shared composable slots (labels, button texts, empty state) of the debts screen. */
object DebtsScreenLambdas {
  internal val debtTitleLabel: @Composable () -> Unit = {
    Text("Borç / Firma")
  }

  internal val debtTitlePlaceholder: @Composable () -> Unit = {
    Text("Örn. Asansör bakım faturası")
  }

  internal val amountLabel: @Composable () -> Unit = {
    Text("Tutar")
  }

  /**
   * The end padding keeps the suffix text from touching the field's trailing edge.
   */
  internal val currencySuffix: @Composable () -> Unit = {
    Text(
      text = "TL",
      modifier = Modifier.padding(end = 8.dp),
      color = secondaryText
    )
  }

  internal val noteLabel: @Composable () -> Unit = {
    Text("Not")
  }

  /**
   * Uses a ColumnScope receiver because it is handed to Card as its content, which Material 3
   * declares as ColumnScope content; the inner Column fills the width so its centering applies
   * across the whole card.
   */
  internal val noOpenDebtsContent: @Composable ColumnScope.() -> Unit = {
    Column(
      modifier = Modifier.fillMaxWidth().padding(22.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Text("Açık borç yok", color = textDark, fontSize = 17.sp, fontWeight =
          FontWeight.Bold)
      // Adds a 5dp gap between the bold heading and the explanatory line below it.
      Spacer(Modifier.height(5.dp))
      Text(
        "Ödenmemiş faturalar ve hizmet borçları burada görünür.",
        color = secondaryText,
        fontSize = 12.sp, textAlign = TextAlign.Center
      )
    }
  }

  // Empty-state card shown when there are no open debts
  internal val noOpenDebtsCard: @Composable LazyItemScope.() -> Unit = {
    Card(
      modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(15.dp),
      colors = CardDefaults.cardColors(Color(0xFFF1F5F9)),
      elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
      content = noOpenDebtsContent
    )
  }

  /**
   * Having a LazyItemScope receiver means this header can only be invoked as a lazy list item.
   */
  internal val openDebtsHeader: @Composable LazyItemScope.() -> Unit = {
    Text("Açık Borçlar", color = textDark, fontSize = 17.sp, fontWeight =
        FontWeight.Bold)
  }

  /**
   * RowScope matches the content slot of Material 3 buttons, so these labels can be passed
   * directly as button content.
   */
  internal val editLabel: @Composable RowScope.() -> Unit = {
    Text("Düzenle", color = topBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold)
  }

  internal val deleteLabel: @Composable RowScope.() -> Unit = {
    Text("Sil", color = red, fontSize = 13.sp, fontWeight = FontWeight.Bold)
  }

  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("Vazgeç")
  }

  internal val deleteDebtTitle: @Composable () -> Unit = {
    Text("Borcu Sil", color = textDark, fontWeight = FontWeight.Bold)
  }

  internal val savePaymentLabel: @Composable RowScope.() -> Unit = {
    Text("Ödemeyi Kaydet", color = Color.White)
  }

  /**
   * Shows the same text as cancelLabel but in secondaryText, whereas cancelLabel keeps the default
   * text color.
   */
  internal val dismissLabel: @Composable RowScope.() -> Unit = {
    Text("Vazgeç", color = secondaryText)
  }

  internal val payDebtTitle: @Composable () -> Unit = {
    Text("Borcu Öde", color = textDark, fontWeight = FontWeight.Bold)
  }
}
