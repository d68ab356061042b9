// Stand-in for fleet.compose.theme's test hooks: data and subtree names that UI tests find in the semantics tree.
package fleet.compose.theme

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics

class TestDataKey<T>(val name: String) {
  val semanticsKey: SemanticsPropertyKey<T> = SemanticsPropertyKey("TestData:$name")
  override fun toString(): String = name
}

/** Attaches [value] under [key] to this component's semantics node. */
fun <T> Modifier.testData(key: TestDataKey<T>, value: T): Modifier = semantics { this[key.semanticsKey] = value }

/** Names the subtree under this component for UI tests (its test tag). */
fun Modifier.markTestSubtree(name: String): Modifier = testTag(name)
