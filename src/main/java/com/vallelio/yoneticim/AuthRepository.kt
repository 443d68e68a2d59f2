/*
 * Wraps the shared FirebaseAuth instance for sign-in, registration, password reset and sign-out.
 * Each asynchronous Firebase task reports back only through the success and error callbacks.
 */
package com.vallelio.yoneticim

import com.google.firebase.auth.FirebaseAuth

class AuthRepository {
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    fun isLoggedIn(): Boolean {
        // True while FirebaseAuth reports a current user.
        return auth.currentUser != null
    }

    fun login(email: String, password: String, onSuccess: () -> Unit, onError: (Exception) -> Unit) {
        // Only the email is trimmed; the password is passed on exactly as typed.
        auth.signInWithEmailAndPassword(email.trim(), password)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun register(email: String, password: String, onSuccess: () -> Unit, onError: (Exception) -> Unit) {
        auth.createUserWithEmailAndPassword(email.trim(), password)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun sendPasswordReset(email: String, onSuccess: () -> Unit, onError: (Exception) -> Unit) {
        auth.sendPasswordResetEmail(email.trim())
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun logout() {
        // Runs synchronously, so isLoggedIn returns false right after it.
        auth.signOut()
    }
}
