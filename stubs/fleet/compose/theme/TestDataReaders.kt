// Stand-in for fleet.compose.theme's reading of a window's test data: what components attached with testData, node by
// node of the window's semantics tree, from its root down.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package fleet.compose.theme

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.requireOwner
import androidx.compose.ui.semantics.SemanticsNode

class TestDataReader {
  internal var node: Modifier.Node? = null

  /** Each semantics node that carries test data: the ids of such nodes from the root down to it, and its data by key. */
  fun read(): List<Pair<List<Int>, Map<String, Any?>>> {
    val root = node?.takeIf { it.isAttached }?.requireOwner()?.semanticsOwner?.unmergedRootSemanticsNode ?: return emptyList()
    val out = ArrayList<Pair<List<Int>, Map<String, Any?>>>()
    fun visit(n: SemanticsNode, path: List<Int>) {
      val data = n.config.filter { it.key.name.startsWith("TestData:") }.associate { it.key.name.removePrefix("TestData:") to it.value }
      val p = if (data.isEmpty()) path else path + n.id
      if (data.isNotEmpty()) out += p to data
      n.children.forEach { visit(it, p) }
    }
    visit(root, emptyList())
    return out
  }
}

/** Lets [reader] read the test data of the window this component is in. */
fun Modifier.testDataReader(reader: TestDataReader): Modifier = this then TestDataReaderElement(reader)

private class TestDataReaderNode(var reader: TestDataReader) : Modifier.Node() {
  override fun onAttach() { reader.node = this }
  override fun onDetach() { if (reader.node === this) reader.node = null }
}

private data class TestDataReaderElement(val reader: TestDataReader) : ModifierNodeElement<TestDataReaderNode>() {
  override fun create() = TestDataReaderNode(reader)
  override fun update(node: TestDataReaderNode) { node.reader = reader; reader.node = node }
}
