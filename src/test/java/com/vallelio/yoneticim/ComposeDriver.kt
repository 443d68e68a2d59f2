package com.vallelio.yoneticim

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import kotlinx.coroutines.awaitCancellation
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives Compose through the semantics tree of the activity's windows, dialogs and menus, as ui-test would (ui-test is not served). */
class ComposeDriver(val activity: ComponentActivity) {
    /**
     * Runs the main looper for [millis] of clock time, frame by frame, so effects and recompositions settle.
     * Compose's delay() runs on real time, so a longer wait (the splash) also sleeps that long.
     */
    fun idle(millis: Long = 100) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + millis
        var left = millis
        do {
            looper.idleFor(Duration.ofMillis(16))
            left -= 16
            if (millis > 100) Thread.sleep(16)
        } while (left > 0 || (millis > 100 && System.currentTimeMillis() < end))
        looper.idle()
    }

    private fun roots(): List<ViewRootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val decor = activity.window.decorView
        val tokens = setOf(activity.window.attributes.token, decor.windowToken, decor.applicationWindowToken)
        // Only this activity's windows: its own, and the dialogs and menus opened over it. Earlier tests' stay listed.
        val views = (field.get(instance) as List<View>).toList().filter {
            it.isAttachedToWindow && (it === decor || (it.layoutParams as? WindowManager.LayoutParams)?.token in tokens)
        }
        val found = mutableListOf<ViewRootForTest>()
        fun walk(view: View) {
            if (view is ViewRootForTest) found += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        views.forEach(::walk)
        return found
    }

    private fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all += node
            node.children.forEach(::walk)
        }
        roots().forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return all
    }

    private fun SemanticsNode.strings(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())

    /** Every text, field value and content description on the screen, dialogs and menus included. */
    fun texts(): List<String> = nodes().flatMap { it.strings() }

    fun has(text: String): Boolean = texts().any { it == text || it.contains(text) }

    private fun find(text: String, index: Int, actionable: (SemanticsNode) -> Boolean): SemanticsNode {
        val all = nodes()
        val matches = all.filter { node -> node.strings().any { it == text } }
            .ifEmpty { all.filter { node -> node.strings().any { it.contains(text) } } }
        val targets = matches.mapNotNull { node -> generateSequence(node) { it.parent }.firstOrNull(actionable) }.distinct()
        check(targets.size > index) { "No node for \"$text\" (#$index) among: ${texts()}" }
        return targets[index]
    }

    /** Clicks the clickable node that holds [text] (or is the nearest clickable ancestor of it). */
    fun click(text: String, index: Int = 0) {
        find(text, index) { it.config.getOrNull(SemanticsActions.OnClick) != null && it.config.getOrNull(SemanticsProperties.Disabled) == null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Clicks the [index]-th clickable node that shows no text, such as an icon button. */
    fun clickUnlabeled(index: Int = 0) {
        nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.strings().isEmpty() }[index]
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types [value] into the text field found by its label, placeholder or current text. */
    fun type(field: String, value: String, index: Int = 0) {
        find(field, index) { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    companion object {
        private var users = 0

        /** Shows [content] in a fresh activity; menus open there only. */
        @OptIn(InternalComposeUiApi::class)
        fun compose(content: @Composable () -> Unit): ComposeDriver {
            // A menu's popup watches its place on screen in an endless frame loop, which Robolectric would run
            // for ever: as ui-test does, endless work gets a policy that parks it.
            WindowRecomposerPolicy.setFactory { view ->
                view.createLifecycleAwareWindowRecomposer(object : InfiniteAnimationPolicy {
                    override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
                })
            }
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            activity.setContent { MaterialTheme { content() } }
            return ComposeDriver(activity).apply { idle() }
        }

        /** Registers and signs in a fresh user in the Firebase stand-in, so each test has its own organization. */
        fun signIn(): String {
            val email = "user${++users}.${System.nanoTime()}@test.com"
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
            shadowOf(Looper.getMainLooper()).idle()
            return email
        }
    }
}
