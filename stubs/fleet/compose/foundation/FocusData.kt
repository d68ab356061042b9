// Stand-in for fleet.compose.foundation's focus data: components put data under keys, and the data of the
// focused component and its parents, merged, is the action context.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusEventModifierNode
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.node.TraversableNode.Companion.TraverseDescendantsAction
import androidx.compose.ui.node.traverseAncestors
import androidx.compose.ui.node.traverseDescendants
import noria.model.ActionContext
import noria.model.DataKey

/** Where a component puts its data. */
class FocusDataContext {
  internal val data = LinkedHashMap<DataKey<*>, Any?>()

  fun <T> put(key: DataKey<T>, value: T) {
    data[key] = value
  }
}

/** Puts what [closure] gives into the data of this component; it runs each time the data is read. */
fun Modifier.focusData(closure: FocusDataContext.() -> Unit): Modifier = this then FocusDataElement(closure)

/**
 * Reads, from where [focusDataReader] attaches it, the merged data of the focused component and its parents.
 * The data put before the reader on its own component counts as a parent's.
 */
class FocusDataReader {
  internal var node: FocusDataReaderNode? = null

  /** The data of the focused component under the reader and of every parent, an inner one winning; empty when detached. */
  fun actionContext(): ActionContext = node?.collectFocusData() ?: ActionContext.EMPTY
}

fun Modifier.focusDataReader(reader: FocusDataReader): Modifier = this then FocusDataReaderElement(reader)

/**
 * The data that the components put on the way from the top to the focused component under this node: every
 * parent of this node, then each component under it that holds the focus. A component's data overrides its parents'.
 */
fun DelegatableNode.collectFocusData(): ActionContext {
  val chain = ArrayList<FocusDataNode>()
  traverseAncestors(FocusDataNode.Key) { chain.add(it as FocusDataNode) }
  chain.reverse()
  traverseDescendants(FocusDataNode.Key) {
    it as FocusDataNode
    if (it.hasFocus) {
      chain.add(it)
      TraverseDescendantsAction.ContinueTraversal
    }
    else TraverseDescendantsAction.SkipSubtreeAndContinueTraversal
  }
  val context = FocusDataContext()
  for (node in chain) node.closure(context)
  return ActionContext(context.data)
}

internal class FocusDataNode(var closure: FocusDataContext.() -> Unit) : Modifier.Node(), TraversableNode, FocusEventModifierNode {
  var hasFocus: Boolean = false
    private set

  override val traverseKey: Any get() = Key

  override fun onFocusEvent(focusState: FocusState) {
    hasFocus = focusState.hasFocus
  }

  object Key
}

private data class FocusDataElement(val closure: FocusDataContext.() -> Unit) : ModifierNodeElement<FocusDataNode>() {
  override fun create(): FocusDataNode = FocusDataNode(closure)
  override fun update(node: FocusDataNode) {
    node.closure = closure
  }
}

internal class FocusDataReaderNode(reader: FocusDataReader) : Modifier.Node() {
  var reader: FocusDataReader = reader
    set(value) {
      if (isAttached && field.node === this) field.node = null
      field = value
      if (isAttached) value.node = this
    }

  override fun onAttach() {
    reader.node = this
  }

  override fun onDetach() {
    if (reader.node === this) reader.node = null
  }
}

private data class FocusDataReaderElement(val reader: FocusDataReader) : ModifierNodeElement<FocusDataReaderNode>() {
  override fun create(): FocusDataReaderNode = FocusDataReaderNode(reader)
  override fun update(node: FocusDataReaderNode) {
    node.reader = reader
  }
}
