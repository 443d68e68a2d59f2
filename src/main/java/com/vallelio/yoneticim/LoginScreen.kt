/*
 * A Compose form that switches between login and account registration and hands checked input to
 * the caller through callbacks. The typed email and passwords, the show-password toggles, the mode
 * flag and a local message live in remembered state inside the function. The caller supplies
 * `isLoading` and `message` and performs the actual login, registration or password reset. The
 * submit and forgot-password buttons check input first and set a local message instead of calling
 * a callback when a check fails. While `isLoading` is true, every field and button is disabled.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only this colour is `internal`, so other files in the module can reuse it; the rest are
 * `private` to this screen.
 */
internal val LoginBlue = topBlue
private val LoginBackground = Color.White
private val LoginSecondary = secondaryText
private val LoginFieldBackground = Color(0xFFF7FAFD)
private val LoginRed = Color(0xFFE5484D)
private val LoginGreen = green

@Composable
fun LoginScreen(
    isLoading: Boolean,
    message: String,
    onEmailLogin: (String, String) -> Unit,
    onRegister: (String, String) -> Unit,
    onForgotPassword: (String) -> Unit,
) {
    // `remember` keeps these values across recompositions only, so they reset if the composable
    // leaves the composition or the activity is recreated.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // The repeat password is only shown and checked in register mode, and it is cleared whenever
    // the mode toggles.
    var passwordAgain by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    var passwordAgainVisible by remember { mutableStateOf(false) }
    var isRegisterMode by remember { mutableStateOf(false) }
    // Holds validation errors raised on this screen; every field edit and every mode switch clears
    // it.
    var localMessage by remember { mutableStateOf("") }
    // A non-blank local message hides the caller's message. For example, pressing submit with an
    // empty email shows the local error, and typing one character clears it, so the caller's
    // message shows again.
    val shownMessage = if (localMessage.isNotBlank()) localMessage else message

    // The padding is applied before the negative offset, so the whole centered column is drawn
    // 44dp above true center.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LoginBackground)
            .padding(horizontal = 24.dp)
            .offset(y = (-44).dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Apartman Yöneticim",
            color = LoginBlue,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = if (isRegisterMode) "Yönetici hesabınızı oluşturun" else "Apartman yönetiminiz her zaman yanınızda",
            color = LoginSecondary,
            fontSize = 14.sp,
        )

        Spacer(Modifier.height(30.dp))

        // Each edit also clears `localMessage`, so a stale validation error disappears as soon as
        // the user corrects input.
        OutlinedTextField(
            value = email,
            onValueChange = {
                email = it
                localMessage = ""
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading,
            label = { Text("E-posta") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = LoginFieldBackground,
                unfocusedContainerColor = LoginFieldBackground,
                disabledContainerColor = LoginFieldBackground,
                cursorColor = LoginBlue,
                focusedBorderColor = LoginBlue,
                unfocusedBorderColor = Color(0xFF98A2B3),
                focusedLabelColor = LoginBlue,
            ),
        )
        Spacer(Modifier.height(10.dp))
        // The trailing text button flips `passwordVisible`, which swaps the mask for plain text;
        // it is disabled while loading like the field itself.
        OutlinedTextField(
            value = password,
            onValueChange = {
                password = it
                localMessage = ""
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading,
            label = { Text("Şifre") },
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                TextButton(
                    onClick = { passwordVisible = !passwordVisible },
                    enabled = !isLoading,
                ) {
                    Text(
                        text = if (passwordVisible) "Gizle" else "Göster",
                        color = LoginBlue,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = LoginFieldBackground,
                unfocusedContainerColor = LoginFieldBackground,
                disabledContainerColor = LoginFieldBackground,
                cursorColor = LoginBlue,
                focusedBorderColor = LoginBlue,
                unfocusedBorderColor = Color(0xFF98A2B3),
                focusedLabelColor = LoginBlue,
            ),
        )
        // Register mode replaces the forgot-password button with a repeat-password field, so the
        // two never appear together.
        if (isRegisterMode) {
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(
                value = passwordAgain,
                onValueChange = {
                    passwordAgain = it
                    localMessage = ""
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
                label = { Text("Şifre Tekrar") },
                visualTransformation = if (passwordAgainVisible) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = {
                    TextButton(
                        onClick = { passwordAgainVisible = !passwordAgainVisible },
                        enabled = !isLoading,
                    ) {
                        Text(
                            text = if (passwordAgainVisible) "Gizle" else "Göster",
                            color = LoginBlue,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = LoginFieldBackground,
                    unfocusedContainerColor = LoginFieldBackground,
                    disabledContainerColor = LoginFieldBackground,
                    cursorColor = LoginBlue,
                    focusedBorderColor = LoginBlue,
                    unfocusedBorderColor = Color(0xFF98A2B3),
                    focusedLabelColor = LoginBlue,
                ),
            )
        } else {
            // Needs only the email: a blank or whitespace-only email sets a local hint and skips
            // the callback, otherwise the trimmed email is passed on.
            TextButton(
                onClick = {
                    if (email.isBlank()) {
                        localMessage = "Önce e-posta adresinizi yazın."
                    } else {
                        localMessage = ""
                        onForgotPassword(email.trim())
                    }
                },
                modifier = Modifier.align(Alignment.End),
                enabled = !isLoading,
            ) {
                Text("Şifremi unuttum")
            }
        }

        // In login mode the forgot-password button already sits between the password field and the
        // submit button, so the extra gap is added only in register mode.
        if (isRegisterMode) Spacer(Modifier.height(14.dp))

        // Checks run in order and the first failure wins: blank email, then a password shorter
        // than 6 characters, then, only in register mode, a mismatched repeat. For example,
        // "12345" fails the length check, while "123456" with repeat "123457" fails the mismatch
        // check. The email's format is not checked. The email is trimmed before it is passed on,
        // but the password is passed unchanged, and its length counts any spaces.
        Button(
            onClick = {
                if (email.isBlank()) {
                    localMessage = "E-posta adresinizi girin."
                } else if (password.length < 6) {
                    localMessage = "Şifre en az 6 karakter olmalı."
                } else if (isRegisterMode && password != passwordAgain) {
                    localMessage = "Şifreler aynı değil."
                } else {
                    // Clearing the local message before the callback lets the caller's `message`
                    // show for the result.
                    localMessage = ""
                    if (isRegisterMode) {
                        onRegister(email.trim(), password)
                    } else {
                        onEmailLogin(email.trim(), password)
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = !isLoading,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = LoginBlue),
        ) {
            // While loading, a spinner replaces the label; the button is also disabled, so
            // repeated taps cannot start a second request.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.height(22.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text = if (isRegisterMode) "Hesap Oluştur" else "Giriş Yap",
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // The message text and its spacer are only added when there is something to show.
        if (shownMessage.isNotBlank()) {
            Spacer(Modifier.height(12.dp))
            Text(
                text = shownMessage,
                color = if (shownMessage.contains("gönderildi", ignoreCase = true)) LoginGreen else LoginRed,
                fontSize = 13.sp,
            )
        }

        Spacer(Modifier.height(10.dp))
        // Switching mode keeps the email and first password but resets the repeat password, both
        // visibility toggles and the local message. This way no hidden or stale value carries into
        // the other mode.
        TextButton(
            onClick = {
                isRegisterMode = !isRegisterMode
                localMessage = ""
                passwordAgain = ""
                passwordVisible = false
                passwordAgainVisible = false
            },
            enabled = !isLoading,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The prompt and the link text both follow `isRegisterMode`, so the button always
                // offers the mode that is not currently shown.
                Text(
                    text = if (isRegisterMode) "Zaten hesabınız var mı? " else "Hesabınız yok mu? ",
                    color = LoginSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                )
                Text(
                    text = if (isRegisterMode) "Giriş Yap" else "Kayıt Ol",
                    color = LoginBlue,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
