/*
 * Collects a feedback category and a message of up to 1000 characters, then sends them through
 * FirestoreRepository.saveFeedback and shows the outcome in a status panel. FeedbackScreen owns
 * all of the state: the type, the message, the status text and a submitting flag, each held in
 * remembered Compose state. FeedbackTypeRow draws the choices and reports a tap through its
 * callback, which replaces the type and clears the status. On submit, the message is trimmed and
 * anything under 5 characters is rejected. Otherwise submitting is set, and the repository's
 * success or error callback clears it and writes the status text.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.auth.FirebaseAuth

@Composable
fun FeedbackScreen(onBack: () -> Unit) {
    // Remembered so that recompositions reuse one repository; a new instance is built each time
    // the screen enters composition.
    val repository = remember { FirestoreRepository() }
    // Read once, when the screen is first composed, so a sign-in or sign-out while the screen is
    // open is not reflected. orEmpty turns a missing user or email into "", which hides the sender
    // row at the check below.
    val senderEmail = remember { FirebaseAuth.getInstance().currentUser?.email.orEmpty() }
    // Must equal one of the strings listed in FeedbackTypeRow for a card to show as selected, and
    // it is sent as the type when the message is submitted.
    var feedbackType by remember { mutableStateOf("Öneri") }
    var message by remember { mutableStateOf("") }
    // An empty value hides the status panel, and edits reset it to empty so an earlier result does
    // not linger.
    var status by remember { mutableStateOf("") }
    // Disables the button and swaps its label for a spinner. Only the repository callbacks reset
    // it, so the button stays disabled until one of them runs.
    var submitting by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            ScreenTopBar("Önerinizi Paylaşın", onBack)
        },
        containerColor = Color.White
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 16.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Text(
                    "Geri dönüşünüz YöneticiM’i daha iyi hâle getirmemize yardımcı olur. Önerinizi, hatayı veya özellik isteğini kısaca yazın.",
                    color = secondaryText,
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }

            item {
                Card(
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(15.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFF1F5F9)),
                    elevation = CardDefaults.cardElevation(3.dp)
                ) {
                    Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(11.dp)) {
                        Text("Konu", color = textDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        // Clearing the status here removes the previous success or error text as
                        // soon as the category changes.
                        FeedbackTypeRow(selected = feedbackType, onSelected = {
                            feedbackType = it
                            status = ""
                        })

                        Spacer(Modifier.height(2.dp))
                        Text("Mesajınız", color = textDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)

                        // An edit that would exceed 1000 characters is dropped whole rather than
                        // cut down. For example, pasting 50 characters into 980 keeps the old 980.
                        // The counter below shows the untrimmed length.
                        OutlinedTextField(
                            value = message,
                            onValueChange = {
                                if (it.length <= 1000) {
                                    message = it
                                    status = ""
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(180.dp),
                            placeholder = {
                                Text(
                                    when (feedbackType) {
                                        "Hata Bildirimi" -> "Karşılaştığınız sorunu ve hangi ekranda olduğunu yazın."
                                        "Özellik İsteği" -> "Eklenmesini istediğiniz özelliği kısaca anlatın."
                                        else -> "Önerinizi yazın..."
                                    }
                                )
                            },
                            supportingText = {
                                Text("${message.length} / 1000")
                            }
                        )

                        // Shown only when an email is available, so the user can see which account
                        // the message is tied to.
                        if (senderEmail.isNotBlank()) {
                            Surface(
                                Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp),
                                color = Color.White
                            ) {
                                Text(
                                    "Gönderen hesap: $senderEmail",
                                    Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                                    color = secondaryText,
                                    fontSize = 11.sp
                                )
                            }
                        }

                        // The enabled rule and the click guard both check the trimmed length
                        // against 5, so padding with spaces does not unlock sending. For example,
                        // "  abc  " trims to 3 characters.
                        Button(
                            onClick = {
                                val clean = message.trim()
                                if (clean.length < 5) {
                                    // Returns before submitting is set, so a rejected message
                                    // leaves the button usable and only shows this hint.
                                    status = "Lütfen biraz daha açıklayıcı bir mesaj yazın."
                                    return@Button
                                }

                                submitting = true
                                status = ""
                                repository.saveFeedback(
                                    type = feedbackType,
                                    message = clean,
                                    onSuccess = {
                                        submitting = false
                                        message = ""
                                        status = "Teşekkürler. Mesajınız başarıyla iletildi ✓"
                                    },
                                    onError = { error ->
                                        submitting = false
                                        status = "Mesaj gönderilemedi: ${error.message ?: "Bilinmeyen hata"}"
                                    }
                                )
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(50.dp),
                            enabled = !submitting && message.trim().length >= 5,
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = topBlue)
                        ) {
                            // While a save is pending, the label is replaced by a 20dp spinner.
                            if (submitting) {
                                CircularProgressIndicator(Modifier.height(20.dp), color = Color.White, strokeWidth = 2.dp)
                            } else {
                                Text(
                                    "Gönder",
                                    color = Color.White,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
            }

            // The item exists only while there is text to show, so the list has no empty slot in
            // between.
            if (status.isNotBlank()) {
                item {
                    // Colour is chosen by searching the text for "başarıyla". The success message
                    // contains it and shows green, while the short-message hint shows red.
                    Surface(
                        Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = if (status.contains("başarıyla")) green.copy(alpha = 0.1f) else red.copy(alpha = 0.08f)
                    ) {
                        Text(
                            status,
                            Modifier.padding(13.dp),
                            color = if (status.contains("başarıyla")) green else red,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }

            // A fixed notice about what should not be included in messages; it does not depend on
            // any state.
            item {
                Text(
                    "Mesajlar yalnızca geliştirici ekibine iletilir. Uygulama işleyişi için gerekmiyorsa bina, kişi veya finans bilgisi paylaşmayın.",
                    color = secondaryText,
                    fontSize = 10.5.sp,
                    lineHeight = 15.sp
                )
            }
        }
    }
}

/**
 * Stateless picker: it draws one card per option from the selected value and leaves all state
 * changes to the caller through onSelected.
 */
@Composable
private fun FeedbackTypeRow(selected: String, onSelected: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // These exact strings are compared in the placeholder choice, the icon choice and the
        // default type, and they are what saveFeedback receives. Renaming one means changing every
        // match.
        listOf("Öneri", "Hata Bildirimi", "Özellik İsteği").forEach { type ->
            val isSelected = selected == type
            // The whole card is the click target, and tapping the card that is already selected
            // sends the same value again.
            Card(
                Modifier
                    .fillMaxWidth()
                    .clickable { onSelected(type) },
                shape = RoundedCornerShape(11.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isSelected) lightBlue else Color.White
                ),
                elevation = CardDefaults.cardElevation(if (isSelected) 2.dp else 0.dp)
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 13.dp, vertical = 11.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Picks an icon per option, with "✎" as the fallback, which is used for
                    // "Öneri".
                    Text(
                        when (type) {
                            "Hata Bildirimi" -> "!"
                            "Özellik İsteği" -> "+"
                            else -> "✎"
                        },
                        color = topBlue,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // A Spacer with no size but 5dp of horizontal padding on each side leaves a
                    // 10dp gap.
                    Spacer(Modifier.padding(horizontal = 5.dp))
                    // Weight 1 stretches the label so the check mark is pushed to the right edge.
                    Text(
                        type,
                        modifier = Modifier.weight(1f),
                        color = if (isSelected) topBlue else textDark,
                        fontSize = 14.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                    )
                    // A check mark is added only on the selected card, on top of its colour and
                    // elevation changes.
                    if (isSelected) {
                        Text("✓", color = topBlue, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
