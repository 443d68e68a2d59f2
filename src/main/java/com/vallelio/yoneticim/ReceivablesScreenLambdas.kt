/*
 * Holds fixed Turkish labels, titles, hints and empty-state blocks for the receivables screen as
 * top-level composable lambda values. Because each is a top-level val, it is created once, and
 * every caller shares that same instance. The receiver type decides where a value fits. RowScope
 * values fit Row-content slots such as button content. LazyItemScope values fit lazy list items.
 * The ColumnScope value fits column content, and plain values fit any no-argument composable slot.
 * Several values repeat the same text and styling as separate literals, so a wording change must
 * be made in each copy.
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

/**
 * The RowScope receiver means this can only be passed where Row content is expected.
 * receivableDialogCancelLabel and collectionCancelLabel show the same text but are separate
 * instances, so editing one leaves the others unchanged.
 */
internal val bulkDeleteCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text("Vazgeç")
    }

internal val bulkDeleteTitle: @Composable () -> Unit = @Composable {
        Text("Seçilen Alacakları Sil")
    }

// Renders nothing.
internal val noContent: @Composable () -> Unit = @Composable {
    }

internal val actionsCollectLabel: @Composable RowScope.() -> Unit = @Composable {
        Text("Tahsilat Ekle")
    }

internal val actionsHistoryLabel: @Composable RowScope.() -> Unit = @Composable {
        Text("Geçmiş")
    }

/**
 * Only the delete labels pass the package-level `red` colour, which sets the destructive action
 * apart from the neighbouring labels. rowDeleteLabel repeats this text and colour.
 */
internal val actionsDeleteLabel: @Composable RowScope.() -> Unit = @Composable {
        Text("Sil", color = red)
    }

internal val receivableActionsTitle: @Composable () -> Unit = @Composable {
        Text("Alacak İşlemleri")
    }

internal val receivableDialogCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text("Vazgeç")
    }

internal val deleteReceivableTitle: @Composable () -> Unit = @Composable {
        Text("Alacağı Sil")
    }

internal val deleteReceivableText: @Composable () -> Unit = @Composable {
        Text("Bu alacak kaydı kalıcı olarak silinecek. Devam edilsin mi?")
    }

internal val historyCloseLabel: @Composable RowScope.() -> Unit = @Composable {
        Text("Kapat")
    }

internal val collectionHistoryTitle: @Composable () -> Unit = @Composable {
        Text("Tahsilat Geçmişi")
    }

internal val collectionCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text("Vazgeç")
    }

internal val addCollectionTitle: @Composable () -> Unit = @Composable {
        Text("Tahsilat Ekle")
    }

internal val collectedAmountLabel: @Composable () -> Unit = @Composable {
        Text("Tahsil edilen tutar")
    }

internal val receivableAmountLabel: @Composable () -> Unit = @Composable {
        Text("Tutar")
    }

/**
 * The 8 dp end padding keeps the unit text off the trailing edge of whatever slot hosts it. It
 * uses the package-level secondaryText colour.
 */
internal val receivableCurrencySuffix: @Composable () -> Unit = @Composable {
        Text(
            text = "TL",
            modifier = Modifier.padding(end = 8.dp),
            color = secondaryText
        )
    }

internal val receivableDescriptionLabel: @Composable () -> Unit = @Composable {
        Text("Açıklama")
    }

internal val receivableOptionalPlaceholder: @Composable () -> Unit = @Composable {
        Text("İsteğe bağlı")
    }

/**
 * Draws the hint text with no background of its own. receivablesHint repeats the same text,
 * padding, sizes and colour inside a white Surface, so both must be edited together.
 */
internal val receivablesHintText: @Composable () -> Unit = @Composable {
        Text(
            text = "Aidatlar otomatik alacak oluşturur. Diğer alacaklar kişi, firma, bağımsız bölüm veya başka bir kaynaktan manuel eklenebilir.",
            modifier = Modifier.padding(13.dp),
            color = secondaryText,
            fontSize = 12.sp,
            lineHeight = 17.sp
        )
    }

internal val receivableSearchPlaceholder: @Composable () -> Unit = @Composable {
        Text("Alacak ara")
    }

/**
 * Although it receives a ColumnScope, it builds its own full-width Column. The centring comes from
 * this inner Column's horizontalAlignment, not from the caller's column.
 */
internal val noOpenReceivablesContent: @Composable ColumnScope.() -> Unit = @Composable {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(22.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Açık alacak yok",
                    color = textDark,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                // Adds a 5 dp gap between the bold heading and the smaller explanatory line.
                Spacer(Modifier.height(5.dp))
                Text(
                    text = "Aidat oluşturabilir veya manuel bir alacak ekleyebilirsiniz.",
                    color = secondaryText,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
        }

/**
 * The LazyItemScope receiver lets this be used directly as a lazy list item's content. The white
 * Surface with 12 dp rounded corners gives the hint a card-like background.
 */
internal val receivablesHint: @Composable LazyItemScope.() -> Unit = @Composable {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = Color.White
        ) {
            Text(
                text = "Aidatlar otomatik alacak oluşturur. Diğer alacaklar kişi, firma, bağımsız bölüm veya başka bir kaynaktan manuel eklenebilir.",
                modifier = Modifier.padding(13.dp),
                color = secondaryText,
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
        }
    }

/**
 * Wraps the same heading, spacer and explanation as noOpenReceivablesContent in a white Card with
 * 15 dp corners. The texts and styles are copied rather than shared, so changes must be made in
 * both.
 */
internal val noOpenReceivablesCard: @Composable LazyItemScope.() -> Unit = @Composable {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(15.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(22.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Açık alacak yok",
                        color = textDark,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(5.dp))
                    Text(
                        text = "Aidat oluşturabilir veya manuel bir alacak ekleyebilirsiniz.",
                        color = secondaryText,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }

/**
 * fillMaxWidth is what lets TextAlign.Center centre the message across the whole item. Without it
 * the Text would wrap its content, and centring would have no visible effect. Only vertical
 * padding of 24 dp is applied.
 */
internal val noMatchingReceivablesText: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            text = "Aramanızla eşleşen alacak bulunamadı.",
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp),
            color = secondaryText,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
    }

/**
 * This and the next two row labels repeat the texts of actionsCollectLabel, actionsHistoryLabel
 * and actionsDeleteLabel as independent instances.
 */
internal val rowCollectLabel: @Composable RowScope.() -> Unit = @Composable {
        Text("Tahsilat Ekle")
    }

internal val rowHistoryLabel: @Composable RowScope.() -> Unit = @Composable {
        Text("Geçmiş")
    }

internal val rowDeleteLabel: @Composable RowScope.() -> Unit = @Composable {
        Text("Sil", color = red)
    }
