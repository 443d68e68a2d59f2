/*
 * Gates wrapped composable content behind a licence check that merges two sources: a manually
 * granted licence read from the Firestore "organizations" document keyed by the signed-in user's
 * uid, and a Play subscription status reported through BillingManager callbacks. Each source sets
 * a pair of finished/active flags held in remembered state, and every change goes through one
 * resolver that maps those flags to a DirectLicenseState. That state decides what is drawn: a
 * spinner, the wrapped content, or a purchase screen with subscribe, retry and optional logout
 * actions. The billing manager is started once, after the first manual check is launched, and
 * closed when the gate leaves composition.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date

// =========================================================
// DIRECT APK / PLAY STORE subscription gate
// =========================================================

sealed class DirectLicenseState {
    /**
     * Shown while either source has not reported yet and neither has reported an active licence.
     */
    object Checking : DirectLicenseState()
    object Active : DirectLicenseState()
    /**
     * Both sources finished and neither is active; the message is shown on the purchase screen.
     */
    data class Inactive(val message: String) : DirectLicenseState()
    /**
     * In the code shown, set only when no Firebase user is signed in.
     */
    data class Error(val message: String) : DirectLicenseState()
}

/**
 * Palette shared by the checking and purchase screens.
 */
private val LicenseBlue = Color(0xFF0057B8)
private val LicenseText = Color(0xFF172033)
private val LicenseSecondary = Color(0xFF667085)
private val LicenseBackground = Color(0xFFF3F8FC)

/**
 * Decides between content, a spinner and the purchase screen from remembered licence state. The
 * BillingManager is kept by remember, so its callbacks write into the same MutableState objects
 * that the local functions of every later recomposition read. onLogout is passed through to the
 * purchase screen, which shows a logout button only when it is non-null.
 */
@Composable
fun DirectLicenseGate(
    onLogout: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current

    // Recomputed by resolveState from the four flags below, apart from the direct Error assignment
    // when no user is signed in.
    val licenseState = remember {mutableStateOf<DirectLicenseState>(DirectLicenseState.Checking)}

    val manualCheckFinished = remember { mutableStateOf(false) }
    val manualLicenseActive = remember { mutableStateOf(false) }

    val playCheckFinished = remember { mutableStateOf(false) }
    val playSubscriptionActive = remember { mutableStateOf(false) }

    val offerText = remember {
        mutableStateOf("Yıllık abonelik bilgisi yükleniyor...")
    }

    val billingMessage = remember { mutableStateOf("") }

    // Active wins as soon as either source is active, even if the other is still pending. Inactive
    // needs both checks finished. For example, if Play has finished as not active and the manual
    // check is still pending, the result is Checking; once the manual check finishes as not
    // active, it becomes Inactive.
    fun resolveState() {
        licenseState.value =
            when {
                manualLicenseActive.value || playSubscriptionActive.value ->
                    DirectLicenseState.Active

                manualCheckFinished.value && playCheckFinished.value ->
                    DirectLicenseState.Inactive(
                        "Aktif lisans veya Google Play aboneliği bulunamadı."
                    )

                else ->
                    DirectLicenseState.Checking
            }
    }

    // Resets the manual flags and resolves first, so a retry shows Checking unless Play is already
    // active. The flags are then set asynchronously by the Firestore listeners.
    fun checkManualLicense() {
        manualCheckFinished.value = false
        manualLicenseActive.value = false

        resolveState()

        val user = FirebaseAuth.getInstance().currentUser

        // Marks the check finished, but no Firestore read is made and the state is set straight to
        // Error instead of going through resolveState.
        if (user == null) {
            manualCheckFinished.value = true
            licenseState.value = DirectLicenseState.Error("Kullanıcı oturumu bulunamadı.")
            return
        }

        FirebaseFirestore.getInstance()
            .collection("organizations")
            .document(user.uid)
            .get()
            .addOnSuccessListener { snapshot ->

                if (!snapshot.exists()) {
                    // A missing organization document counts as no manual licence.
                    manualLicenseActive.value = false
                    manualCheckFinished.value = true
                    resolveState()
                    return@addOnSuccessListener
                }

                // A missing field is read as false, or as an empty plan, so such documents fall
                // through to the expiry test.
                val active = snapshot.getBoolean("licenseActive") ?: false
                val plan = snapshot.getString("plan") ?: ""

                // Play plan ayrı kontrol edilir.
                // Burada plan=play ise manuel lisans aktif sayılmaz.
                if (plan.equals("play", ignoreCase = true)) {
                    manualLicenseActive.value = false
                    manualCheckFinished.value = true
                    resolveState()
                    return@addOnSuccessListener
                }

                // The manual licence needs licenseActive true and an end timestamp later than the
                // current device time. For example, licenseActive true with licenseEnd yesterday
                // gives false, and any null licenseEnd gives false.
                val licenseEnd = snapshot.getTimestamp("licenseEnd")

                val manualActive =
                    active &&
                            licenseEnd != null &&
                            licenseEnd.toDate().after(Date())

                manualLicenseActive.value = manualActive
                manualCheckFinished.value = true

                resolveState()
            }
            .addOnFailureListener { e ->
                manualCheckFinished.value = true
                // A failed read counts as finished and not active. The error text goes to
                // billingMessage, so it is shown under the buttons rather than as the Error state.
                billingMessage.value = e.message ?: "Manuel lisans kontrolü yapılamadı."
                resolveState()
            }
    }

    // The Play flags are cleared before the manual check starts, so its first resolveState yields
    // Checking rather than a stale Active or Inactive until the manager's callback reports again.
    fun refreshEverything(manager: BillingManager) {
        billingMessage.value = ""

        playCheckFinished.value = false
        playSubscriptionActive.value = false

        checkManualLicense()
        manager.refresh()
    }

    // Created once per composition of the gate. Only the subscription callback affects the gate
    // state; the offer and message callbacks change only the text shown on the purchase screen.
    val billingManager = remember {
        BillingManager(
            context = context,

            onSubscriptionStateChanged = { active ->
                playSubscriptionActive.value = active
                playCheckFinished.value = true
                resolveState()
            },

            onOfferTextChanged = { text ->
                offerText.value = text
            },

            onMessage = { message ->
                billingMessage.value = message
            }
        )
    }

    // Runs once when the gate enters composition, since the key is Unit.
    LaunchedEffect(Unit) {
        // Önce mevcut Firebase/manuel lisansı kontrol et.
        // Sonrasında Play abonelik bilgisini yükle.
        checkManualLicense()
        billingManager.start()
    }

    // Releases the billing manager when the gate leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            billingManager.close()
        }
    }

    // Inactive and Error draw the same screen with the same actions. Only the Error message gets a
    // connection-error prefix.
    when (val state = licenseState.value) {
        DirectLicenseState.Checking -> {
            LicenseCheckingScreen()
        }

        DirectLicenseState.Active -> {
            content()
        }

        is DirectLicenseState.Inactive -> {
            // Subscribing clears the previous billing message before launching the purchase. Retry
            // re-runs both checks.
            LicenseRequiredScreen(
                message = state.message,
                offerText = offerText.value,
                billingMessage = billingMessage.value,
                onSubscribe = {
                    billingMessage.value = ""
                    billingManager.launchPurchase()
                },
                onRetry = {
                    refreshEverything(billingManager)
                },
                onLogout = onLogout
            )
        }

        is DirectLicenseState.Error -> {
            LicenseRequiredScreen(
                message = "Bağlantı hatası: ${state.message}",
                offerText = offerText.value,
                billingMessage = billingMessage.value,
                onSubscribe = {
                    billingMessage.value = ""
                    billingManager.launchPurchase()
                },
                onRetry = {
                    refreshEverything(billingManager)
                },
                onLogout = onLogout
            )
        }
    }
}

/**
 * Full-screen white spinner with a caption, shown while the state is Checking.
 */
@Composable
private fun LicenseCheckingScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            CircularProgressIndicator(color = LicenseBlue)

            Spacer(modifier = Modifier.height(14.dp))

            Text(
                text = "Lisans ve abonelik kontrol ediliyor...",
                color = LicenseSecondary,
                fontSize = 14.sp
            )
        }
    }
}

/**
 * Purchase prompt built from stateless inputs; all state and actions come from DirectLicenseGate.
 */
@Composable
private fun LicenseRequiredScreen(
    message: String,
    offerText: String,
    billingMessage: String,
    onSubscribe: () -> Unit,
    onRetry: () -> Unit,
    onLogout: (() -> Unit)?
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LicenseBackground)
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = Color.White,
            shadowElevation = 4.dp
        ) {
            Column(
                modifier = Modifier.padding(22.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "Apartman Yöneticim",
                    color = LicenseBlue,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    text = "Yıllık Lisans",
                    color = LicenseText,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    text = message,
                    color = LicenseSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.sp
                )

                // Shows the offer text, which starts as a loading message and is replaced through
                // the manager's offer callback.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = Color(0xFFEAF4FC)
                ) {
                    Text(
                        text = offerText,
                        modifier = Modifier.padding(14.dp),
                        color = LicenseBlue,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }


                Text(
                    text = "Google Play üzerinden güvenli ödeme • Otomatik yenilenir • İstediğiniz zaman Play Store'dan iptal edebilirsiniz.",
                    color = LicenseSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 17.sp
                )

                // Calls the onSubscribe passed in, which starts the Play purchase.
                Button(
                    onClick = onSubscribe,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = LicenseBlue
                    )
                ) {
                    Text(
                        text = "Yıllık aboneliği başlat",
                        fontWeight = FontWeight.Bold
                    )
                }

                OutlinedButton(
                    onClick = onRetry,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("Durumu yenile")
                }

                // Hidden while the message is blank, which it is after a retry or subscribe clears
                // it until a callback or failure sets new text.
                if (billingMessage.isNotBlank()) {
                    Text(
                        text = billingMessage,
                        color = LicenseSecondary,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 17.sp
                    )
                }

                Text(
                    text = "Destek: destek@mail.example",
                    color = LicenseBlue,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )

                // The logout button appears only when the caller supplied a handler.
                if (onLogout != null) {
                    OutlinedButton(
                        onClick = onLogout,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text("Çıkış yap")
                    }
                }
            }
        }
    }
}
