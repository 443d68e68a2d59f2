/*
 * Defines composable lambdas as internal vals so the emergency guide screen and its add and edit
 * dialogs can pass them straight into slot parameters. The receiver type of each lambda decides
 * where it fits. LazyItemScope lambdas are list items, and RowScope lambdas fill button content
 * rows. Lambdas with no receiver serve as text field labels, placeholders or dialog titles.
 * Because each is a val, every use site shares one lambda instance instead of building a new one.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Centered spinner shown as a list item while contacts are loading.
internal val emergencyGuideLoadingItem: @Composable() (LazyItemScope.() -> Unit) = {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 18.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = topBlue) }
    }

/**
 * This is the same text as editDialogNameLabel, but the add and edit dialogs keep separate vals,
 * so changing one label leaves the other as it is.
 */
internal val addDialogNameLabel: @Composable() (() -> Unit) = { Text("Firma / Kişi Adı") }

/**
 * Adds a 4 dp gap above the list content.
 */
internal val emergencyGuideTopSpacer: @Composable() (LazyItemScope.() -> Unit) = {
        Spacer(modifier = Modifier.height(4.dp))
    }

internal val addDialogPhoneLabel: @Composable() (() -> Unit) = { Text("Telefon") }

/**
 * The placeholder only shows the expected phone layout, with X standing for digits. It does not
 * check or format what is typed.
 */
internal val addDialogPhonePlaceholder: @Composable() (() -> Unit) = { Text("05XX XXX XX XX") }

/**
 * The white text is meant for a filled button background. editDialogSaveButtonContent is an
 * identical copy, so change both together.
 */
internal val addDialogSaveButtonContent: @Composable() (RowScope.() -> Unit) = { Text("Kaydet", color = Color.White) }

internal val emergencyGuideIntroText: @Composable() (LazyItemScope.() -> Unit) = {
        Text(text = "Apartmanınız için sık aradığınız servis ve kişileri kaydedin.", fontSize = 14.sp, lineHeight = 20.sp, color = secondaryText)
    }

internal val addDialogNamePlaceholder: @Composable() (() -> Unit) = { Text("Örn. Ahmet Usta") }

internal val editDialogNameLabel: @Composable() (() -> Unit) = { Text("Firma / Kişi Adı") }

internal val editDialogCancelButtonContent: @Composable() (RowScope.() -> Unit) = { Text("Vazgeç", color = secondaryText) }

internal val editDialogPhoneLabel: @Composable() (() -> Unit) = { Text("Telefon") }

internal val addDialogTitle: @Composable() (() -> Unit) = { Text(text = "Yeni Kişi / Servis", color = textDark, fontWeight = FontWeight.Bold) }

/**
 * Uses 13 sp bold text in topBlue, the same style as callButtonContent but in a different color.
 * The larger 16 sp white label in addContactButtonContent is a separate style.
 */
internal val addButtonContent: @Composable() (RowScope.() -> Unit) = { Text(text = "Ekle", color = topBlue, fontSize = 13.sp, fontWeight = FontWeight.Bold) }

internal val addDialogCategoryLabel: @Composable() (() -> Unit) = { Text("Kategori / Hizmet") }

internal val addDialogCategoryPlaceholder: @Composable() (() -> Unit) = { Text("Örn. Bahçıvan") }

internal val addContactButtonContent: @Composable() (RowScope.() -> Unit) = { Text(text = "+ Yeni Kişi / Servis Ekle", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold) }

internal val editDialogSaveButtonContent: @Composable() (RowScope.() -> Unit) = { Text("Kaydet", color = Color.White) }

/**
 * The call label uses green and otherwise shares the 13 sp bold style of addButtonContent.
 */
internal val callButtonContent: @Composable() (RowScope.() -> Unit) = { Text(text = "Ara", color = green, fontSize = 13.sp, fontWeight = FontWeight.Bold) }

/**
 * Cancel uses secondaryText instead of white, so it reads as the lesser action next to the white
 * save label.
 */
internal val addDialogCancelButtonContent: @Composable() (RowScope.() -> Unit) = { Text("Vazgeç", color = secondaryText) }
