// Stand-in for the unserved Firebase Auth library, written from the app's callers: accounts live in
// memory for the process, and the returned tasks are real play-services Tasks.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String, val email: String?)

class FirebaseAuth private constructor() {
    private class Account(val user: FirebaseUser, val password: String)

    private val accounts = HashMap<String, Account>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Real Firebase Auth resolves sign-up and sign-in to an AuthResult, finishes later, and fails
     * with FirebaseAuthException subclasses. Here the task holds the FirebaseUser itself, is
     * already complete, and fails with a plain Exception.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> =
        synchronized(accounts) {
            val key = email.lowercase()
            when {
                !EMAIL.matches(email) -> failure("The email address is badly formatted.")
                password.length < 6 ->
                    failure("The given password is invalid. [ Password should be at least 6 characters ]")
                key in accounts -> failure("The email address is already in use by another account.")
                else -> {
                    val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""), key)
                    accounts[key] = Account(user, password)
                    signedIn(user)
                }
            }
        }

    fun signInWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> =
        synchronized(accounts) {
            val account = accounts[email.lowercase()]
            when {
                !EMAIL.matches(email) -> failure("The email address is badly formatted.")
                account == null || account.password != password ->
                    failure("The supplied auth credential is incorrect, malformed or has expired.")
                else -> signedIn(account.user)
            }
        }

    /**
     * No email is sent here; the task only succeeds when an account with that address exists.
     */
    fun sendPasswordResetEmail(email: String): Task<Void> =
        synchronized(accounts) {
            when {
                !EMAIL.matches(email) -> failure("The email address is badly formatted.")
                email.lowercase() !in accounts ->
                    failure("There is no user record corresponding to this identifier. The user may have been deleted.")
                else -> Tasks.forResult(null)
            }
        }

    fun signOut() {
        currentUser = null
    }

    private fun signedIn(user: FirebaseUser): Task<FirebaseUser> {
        currentUser = user
        return Tasks.forResult(user)
    }

    private fun <T> failure(message: String): Task<T> = Tasks.forException(Exception(message))

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
