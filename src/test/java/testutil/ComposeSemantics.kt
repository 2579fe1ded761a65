package testutil

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowLooper

// the Compose screen of an activity read through its semantics (no ui-test library here)

@OptIn(ExperimentalComposeUiApi::class)
fun Activity.semanticsNodes(): List<SemanticsNode> {
    ShadowLooper.idleMainLooper()
    val compose = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
    // Robolectric draws nothing, and a Compose view of fixed size lays out changed content only when drawn
    val root = (compose.getChildAt(0) as RootForTest).apply { measureAndLayoutForTest() }.semanticsOwner.unmergedRootSemanticsNode
    return generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
}

fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

fun SemanticsNode.holds(text: String): Boolean = text in texts() || children.any { it.holds(text) }

fun Activity.texts(): List<String> = semanticsNodes().flatMap { it.texts() }

// taps the innermost clickable node that holds the text
fun Activity.click(text: String) {
    semanticsNodes().last { SemanticsActions.OnClick in it.config && it.holds(text) }.config[SemanticsActions.OnClick].action!!()
    ShadowLooper.idleMainLooper()
}

// idles the main looper until the check holds, for work that hops to Dispatchers.IO and back
fun waitFor(check: () -> Boolean) {
    if (!StubServer.waitFor(check)) throw AssertionError("timed out")
}
