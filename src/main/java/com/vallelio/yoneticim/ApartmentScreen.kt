package com.vallelio.yoneticim

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Top-level vals are built once, so every recomposition receives the same lambda instance. The
 * LazyItemScope receiver means these can be passed only as lazy list item content.
 */
private val daireBilgileriHeader: @Composable LazyItemScope.() -> Unit = {
    Text("Daire Bilgileri", color = textDark, fontSize = 21.sp, fontWeight = FontWeight.Bold)
}

private val malikBilgileriHeader: @Composable LazyItemScope.() -> Unit = {
    Text("Malik Bilgileri", color = textDark, fontSize = 21.sp, fontWeight = FontWeight.Bold)
}

private val oturumDurumuHeader: @Composable LazyItemScope.() -> Unit = {
    Text("Oturum Durumu", color = textDark, fontSize = 21.sp, fontWeight = FontWeight.Bold)
}

/**
 * RowScope receiver matches the content slot of Material3 buttons, so this can be handed over
 * directly as button content.
 */
private val iptalButton: @Composable RowScope.() -> Unit = {
    Text("İptal", color = red, fontWeight = FontWeight.Bold)
}

private val malikBilgiNotu: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Malik ve kiracı bilgilerini daha sonra Kayıtlılar’dan ekleyebilirsiniz.",
        color = secondaryText,
        fontSize = 15.sp,
        lineHeight = 21.sp
    )
}

private val olusturmaBilgileriHeader: @Composable LazyItemScope.() -> Unit = {
    Text("Oluşturma Bilgileri", color = textDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
}

/**
 * A plain () -> Unit suits the label and placeholder slots of text fields, which take no receiver.
 */
private val ilkNoLabel: @Composable () -> Unit = { Text("İlk No", fontSize = 15.sp) }

private val kacAdetLabel: @Composable () -> Unit = { Text("Kaç Adet?", fontSize = 15.sp) }

/**
 * The 1000 exists only inside this literal; changing a limit anywhere else leaves this text
 * unchanged.
 */
private val bolumLimitNote: @Composable () -> Unit = {
    Text(
        "En fazla 1000 bölüm oluşturabilirsiniz.",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
        color = topBlue,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * The padding sits on the inner Text, so it falls inside the tinted rounded background.
 */
private val bolumLimitCard: @Composable LazyItemScope.() -> Unit = {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = lightBlue
    ) { bolumLimitNote() }
}

private val searchPlaceholder: @Composable () -> Unit = { Text("Daire, isim veya tür ara", fontSize = 15.sp) }

private val emptyRecordText: @Composable () -> Unit = {
    Text(
        "Henüz kayıt bulunmuyor.",
        modifier = Modifier.padding(22.dp),
        color = secondaryText,
        fontSize = 16.sp
    )
}

private val emptyRecordCard: @Composable LazyItemScope.() -> Unit = {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color.White
    ) { emptyRecordText() }
}

private val silButton: @Composable RowScope.() -> Unit = { Text("Sil", color = red, fontWeight = FontWeight.Bold) }

private val vazgecButton: @Composable RowScope.() -> Unit = { Text("Vazgeç") }

private val kayitSilText: @Composable () -> Unit = { Text("Kaydı Sil") }
