/*
 * Holds the app's reusable Compose content lambdas as fields of one object: the root flow that
 * decides between splash, login and the main app, plus small fixed labels and tiles for screens
 * elsewhere. In the root flow, a splash shows first, then the saved sign-in state picks the login
 * screen or the licence-gated app. Remembered state flags are shared by the login, register,
 * password-reset and logout handlers, which change them and so switch screens. Each label field
 * has a scope receiver that matches the layout slot it is passed into.
 */
package com.vallelio.yoneticim

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.delay

internal object ComposableSingletons {
    @JvmField
    val splashContent: @Composable() (AnimatedVisibilityScope.() -> Unit) = @Composable {
        // The splash content, typed with an AnimatedVisibilityScope receiver so it
        // can be passed as AnimatedVisibility content.
        SplashScreen()
    }

    /**
     * Root state machine: splash, then LoginScreen or DirectLicenseGate/YoneticimApp, chosen by
     * isLoggedIn and changed only through the handler lambdas below.
     */
    @JvmField
    val rootFlow: @Composable() (() -> Unit) = @Composable {
        // Created once per composition with no keys, so the remember(authRepository) handlers
        // below are also built only once and keep the same instance.
        val authRepository = remember {
            AuthRepository()
        }

        // showSplash removes the splash from the tree, while splashVisible only starts its fade;
        // having two flags lets the exit animation run before the content is dropped.
        var showSplash by remember {
            mutableStateOf(true)
        }

        var splashVisible by remember {
            mutableStateOf(true)
        }

        // Read from the repository only when first composed; after that, only the login, register
        // and logout handlers change it.
        var isLoggedIn by remember {
            mutableStateOf(authRepository.isLoggedIn())
        }

        var isLoading by remember {
            mutableStateOf(false)
        }

        // Shows both failures and the password-reset success text, because LoginScreen gets just
        // this one message string.
        var errorMessage by remember {
            mutableStateOf("")
        }

        // Fade the splash out, then remove it once the fade has finished.
        LaunchedEffect(Unit) {
            // Splash stays fully shown for 1800 ms; LaunchedEffect(Unit) runs this once for as
            // long as rootFlow stays composed.
            delay(1800)
            splashVisible = false
            // Waits the same 300 ms as the fadeOut tween below, so showSplash turns false only
            // after the fade ends; a shorter wait would cut the animation off. Total splash time
            // is 1800 + 300 = 2100 ms.
            delay(300)
            showSplash = false
        }

        if (showSplash) {
            AnimatedVisibility(
                visible = splashVisible,
                exit = fadeOut(animationSpec = tween(durationMillis = 300))
            ) {
                SplashScreen()
            }
        } else {
            if (isLoggedIn) {
                // Read straight from FirebaseAuth rather than from state, so it is only read again
                // when this branch recomposes; orEmpty() gives "" when there is no user or the
                // user has no email.
                val currentUserEmail = FirebaseAuth.getInstance().currentUser?.email.orEmpty()

                // Calls to a by-delegated local inside this lambda go through the remembered
                // MutableState, so the lambda made once still updates live state.
                val handleLogout: () -> Unit =
                    remember(authRepository) {
                        {
                            authRepository.logout()
                            // Clears any leftover message and loading flag so the login screen
                            // opens clean after logout.
                            errorMessage = ""
                            isLoading = false
                            isLoggedIn = false
                        }
                    }

                // The same logout handler goes to both the gate and the app, so either one can
                // send the user back to the login screen.
                DirectLicenseGate(
                    onLogout = handleLogout
                ) {
                    YoneticimApp(
                        userEmail = currentUserEmail,
                        onLogout = handleLogout
                    )
                }
            } else {
                // Login, register and reset all follow one pattern: set isLoading and clear the
                // message before the async call, and each callback sets isLoading back to false.
                val handleLogin: (String, String) -> Unit =
                    remember(authRepository) {
                        { email: String, password: String ->
                            isLoading = true
                            errorMessage = ""

                            // Only onSuccess sets isLoggedIn to true; the next recomposition then
                            // swaps LoginScreen for the gated app.
                            authRepository.login(
                                email = email,
                                password = password,
                                onSuccess = {
                                    isLoading = false
                                    errorMessage = ""
                                    isLoggedIn = true
                                },
                                onError = { error: Exception ->
                                    isLoading = false
                                    errorMessage = error.message ?: "Giriş yapılamadı."
                                }
                            )
                        }
                    }

                // Works like handleLogin; a successful registration also counts as signed in.
                val handleRegister: (String, String) -> Unit =
                    remember(authRepository) {
                        { email: String, password: String ->
                            isLoading = true
                            errorMessage = ""

                            authRepository.register(
                                email = email,
                                password = password,
                                onSuccess = {
                                    isLoading = false
                                    errorMessage = ""
                                    isLoggedIn = true
                                },
                                onError = { error: Exception ->
                                    isLoading = false
                                    errorMessage = error.message ?: "Kayıt oluşturulamadı."
                                }
                            )
                        }
                    }

                // Unlike login, success here puts text into errorMessage and leaves isLoggedIn
                // false, so the user stays on the login screen and sees the confirmation.
                val handleForgotPassword: (String) -> Unit =
                    remember(authRepository) {
                        { email: String ->
                            isLoading = true
                            errorMessage = ""

                            authRepository.sendPasswordReset(
                                email = email,
                                onSuccess = {
                                    isLoading = false
                                    errorMessage = "Şifre sıfırlama bağlantısı e-posta adresinize gönderildi."
                                },
                                onError = { error: Exception ->
                                    isLoading = false
                                    errorMessage = error.message ?: "Şifre sıfırlama e-postası gönderilemedi."
                                }
                            )
                        }
                    }

                // isLoading and the message come from the shared state, so every change made by a
                // handler recomposes this screen.
                LoginScreen(
                    isLoading = isLoading,
                    message = errorMessage,
                    onEmailLogin = handleLogin,
                    onRegister = handleRegister,
                    onForgotPassword = handleForgotPassword
                )
            }
        }
    }

    /**
     * Wraps the root flow in MaterialTheme with its default values, so screens reading
     * MaterialTheme get those defaults.
     */
    @JvmField
    val themedRootFlow: @Composable() (() -> Unit) = @Composable {
        MaterialTheme {
            rootFlow()
        }
    }

    @JvmField
    val logoutLabel: @Composable() (() -> Unit) = @Composable {
        Text(
            "Çıkış Yap",
            color = red,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * The RowScope receiver lets this be passed to slots whose content lambda takes a Row scope.
     */
    @JvmField
    val addPaymentLabel: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(
            "+ Yeni Ödeme Ekle",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The LazyItemScope receiver fits a lazy list's item content slot.
     */
    @JvmField
    val paymentsHeader: @Composable() (LazyItemScope.() -> Unit) = @Composable {
        Text(
            "Ödemeler",
            color = textDark,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Full width plus centred text puts the empty-list message in the middle of the list, with 16
     * dp of space above and below.
     */
    @JvmField
    val noPaymentsText: @Composable() (LazyItemScope.() -> Unit) = @Composable {
        Text(
            "Henüz ödeme kaydı yok.",
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            textAlign = TextAlign.Center,
            color = secondaryText,
            fontSize = 12.sp
        )
    }

    @JvmField
    val editPaymentLabel: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(
            "Düzelt",
            color = topBlue,
            fontWeight = FontWeight.Bold
        )
    }

    @JvmField
    val cancelledPaymentsHeader: @Composable() (LazyItemScope.() -> Unit) = @Composable {
        Text(
            "İptal Edilenler",
            color = secondaryText,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    @JvmField
    val paymentAmountLabel: @Composable() (() -> Unit) = @Composable {
        Text(
            text = "Ödeme Tutarı"
        )
    }

    /**
     * Trailing suffix for the amount field; the 8 dp end padding keeps it away from the field
     * edge.
     */
    @JvmField
    val currencySuffix: @Composable() (() -> Unit) = @Composable {
        Text(
            text = "TL",
            modifier = Modifier
                .padding(end = 8.dp),
            color = secondaryText
        )
    }

    @JvmField
    val paymentNoteLabel: @Composable() (() -> Unit) = @Composable {
        Text(
            text = "Açıklama"
        )
    }

    @JvmField
    val optionalPlaceholder: @Composable() (() -> Unit) = @Composable {
        Text(
            text = "İsteğe bağlı"
        )
    }

    @JvmField
    val savePdfLabel: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(
            "PDF Kaydet",
            color = topBlue,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    @JvmField
    val shareLabel: @Composable() (RowScope.() -> Unit) = @Composable {
        Text(
            "Paylaş",
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The two equal-weight spacers share the width left after padding and the gear glyph, so the
     * title sits in the middle of the area before the gear, not in the exact middle of the screen.
     */
    @JvmField
    val homeTitleRow: @Composable() (() -> Unit) = @Composable {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(76.dp)
                .padding(horizontal = 18.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(
                modifier = Modifier
                    .weight(1f)
            )
            Text(
                text = "Yöneticim",
                color = Color.White,
                fontSize = 27.sp
            )
            Spacer(
                modifier = Modifier
                    .weight(1f)
            )
            Text(
                text = "⚙",
                color = Color.White,
                fontSize = 29.sp
            )
        }
    }

    /**
     * Circle icon, then text column, then chevron; the column's weight(1f) takes the free width
     * and pushes the chevron to the end.
     */
    @JvmField
    val emergencyTileContent: @Composable() (ColumnScope.() -> Unit) = @Composable {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 18.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 40 dp circle of white at 16 % alpha, drawn behind the phone glyph.
            Surface(
                modifier = Modifier
                    .size(40.dp),
                shape = CircleShape,
                color = Color.White.copy(alpha = 0.16f),
            ) {
                // phoneIcon is declared later in this object, but it is read only when the lambda
                // runs at composition time, after the object has been initialised, so it is set by
                // then.
                phoneIcon()
            }

            Spacer(
                modifier = Modifier
                    .size(12.dp)
            )
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Acil Rehber",
                    color = Color.White,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Asansör • Elektrik • Su • Servis",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 19.sp
                )
            }
            Text(
                text = "›",
                color = Color.White,
                fontSize = 29.sp
            )
        }
    }

    @JvmField
    val phoneIcon: @Composable() (() -> Unit) = @Composable {
        // A centred Box keeps the glyph in the middle of the circle that contains it.
        Box(
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "☎",
                color = Color.White,
                fontSize = 23.sp
            )
        }
    }

    /**
     * Placeholder text with 18 dp padding for screens that have no content yet.
     */
    @JvmField
    val comingSoonText: @Composable() (ColumnScope.() -> Unit) = @Composable {
        Text(
            text = "Bu ekranı sonraki adımda çalışır hale getireceğiz.",
            modifier = Modifier
                .padding(18.dp),
            color = secondaryText,
            fontSize = 14.sp
        )
    }
}
