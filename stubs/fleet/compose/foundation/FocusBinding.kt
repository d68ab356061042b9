// Stand-in for fleet.compose.foundation's focus binding: which child group holds the focus is bound to a model
// value both ways, and a component can take the focus when it appears.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package fleet.compose.foundation

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusEventModifierNode
import androidx.compose.ui.focus.FocusRequesterModifierNode
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.focus.requestFocus
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.node.TraversableNode.Companion.TraverseDescendantsAction
import androidx.compose.ui.node.traverseAncestors
import androidx.compose.ui.node.traverseDescendants
import kotlinx.coroutines.launch
import noria.ClosureContext
import noria.ReadScope
import noria.noriaContext

/**
 * Binds the focus among the [focusBindingGroup]s under a [focusBinding] to a model value: [read] gives the key of
 * the group that should hold the focus, and [write] is told the key of a group when the focus enters it.
 */
class FocusBinding(
  val read: ReadScope.() -> Any?,
  val write: ClosureContext.(Any?) -> Unit,
)

/** The focus among the groups under this component follows [binding], and moving it updates [binding]. */
fun Modifier.focusBinding(binding: FocusBinding): Modifier = composed {
  FocusBindingElement(binding, binding.read(noriaContext()))
}

/** Marks a focusable group under a [focusBinding], known to it by [key]. */
fun Modifier.focusBindingGroup(key: Any?): Modifier = this then FocusBindingGroupElement(key) then Modifier.focusTarget()

@JvmName("focusBindingGroupOf")
fun focusBindingGroup(modifier: Modifier = Modifier, bindingRoot: Any?): Modifier = modifier.focusBindingGroup(bindingRoot)

/** When this component appears, the focus goes, on the next frame, to the first focusable component at or under it. */
fun Modifier.autoFocus(): Modifier = this then AutoFocusElement

private object BindingClosureContext : ClosureContext

private object Unset

internal class FocusBindingNode(var binding: FocusBinding, requested: Any?) : Modifier.Node(), TraversableNode,
                                                                              CompositionLocalConsumerModifierNode,
                                                                              FocusEventModifierNode {
  private var requested: Any? = requested
  private var applied: Any? = Unset
  private var pending: Any? = Unset
  private var hasFocus = false
  private var isFocused = false

  override val traverseKey: Any get() = Key

  override fun onAttach() = apply()

  override fun onFocusEvent(focusState: FocusState) {
    hasFocus = focusState.hasFocus
    isFocused = focusState.isFocused
    // the focus rests on this component itself (a dialog gave it back there): it goes on where the model asks
    if (isFocused) coroutineScope.launch { if (isFocused) enterRequested() }
  }

  fun update(binding: FocusBinding, requested: Any?) {
    this.binding = binding
    this.requested = requested
    if (isAttached) apply()
  }

  /**
   * Moves the focus to the group the model asks for, once each time the model asks for another one: when the focus is
   * in this component, or rests on one around it (the window holds it when nothing else does); then the outermost
   * binding under the focus puts it where the model says.
   */
  private fun apply() {
    if (requested == applied) return
    applied = requested
    val key = requested ?: return
    pending = key
    coroutineScope.launch {
      try {
        withFrameNanos {}
        if (requested == key) {
          if (hasFocus) enterRequested()
          else if (focusRestsAround()) {
            var outermost = this@FocusBindingNode
            traverseAncestors(Key) { if (!(it as FocusBindingNode).hasFocus) outermost = it; true }
            outermost.enterRequested()
          }
        }
      }
      finally {
        if (pending == key) pending = Unset
      }
    }
  }

  /** The focus is on a component around this one, or on none. */
  private fun focusRestsAround(): Boolean {
    val holder = (currentValueOf(LocalFocusManager) as FocusOwner).activeFocusTargetNode?.takeIf { it.isAttached } ?: return true
    val holderNode = holder.requireLayoutNode()
    return generateSequence(requireLayoutNode()) { it.parent }.any { it === holderNode }
  }

  /** The focus goes into the group the model asks for, unless it is in it already; the group hands it on. */
  fun enterRequested(): Boolean {
    val group = group(requested ?: return false) ?: return false
    return group.hasFocus || group.requestFocus()
  }

  private fun group(key: Any): FocusBindingGroupNode? {
    var found: FocusBindingGroupNode? = null
    traverseDescendants(FocusBindingGroupNode.Key) {
      it as FocusBindingGroupNode
      if (it.key == key && it.binding() === this) {
        found = it
        TraverseDescendantsAction.CancelTraversal
      }
      else TraverseDescendantsAction.ContinueTraversal
    }
    return found
  }

  /** The focus entered the group [key]: the model is told, unless a move the model asked for is on its way. */
  fun onGroupFocused(key: Any?) {
    if (pending === Unset && key != requested) binding.write(BindingClosureContext, key)
  }

  object Key
}

private data class FocusBindingElement(val binding: FocusBinding, val requested: Any?) : ModifierNodeElement<FocusBindingNode>() {
  override fun create(): FocusBindingNode = FocusBindingNode(binding, requested)
  override fun update(node: FocusBindingNode) = node.update(binding, requested)
}

internal class FocusBindingGroupNode(var key: Any?) : Modifier.Node(), TraversableNode, FocusEventModifierNode,
                                                      FocusRequesterModifierNode, CompositionLocalConsumerModifierNode {
  var hasFocus = false
    private set
  private var isFocused = false

  override val traverseKey: Any get() = Key

  fun binding(): FocusBindingNode? {
    var found: FocusBindingNode? = null
    traverseAncestors(FocusBindingNode.Key) {
      found = it as FocusBindingNode
      false
    }
    return found
  }

  override fun onFocusEvent(focusState: FocusState) {
    val gained = focusState.hasFocus && !hasFocus
    hasFocus = focusState.hasFocus
    isFocused = focusState.isFocused
    if (gained) binding()?.onGroupFocused(key)
    // the focus rests on the group itself: it goes on into the group's content, where the binding in it asks
    if (isFocused) coroutineScope.launch {
      if (isFocused && innerBinding()?.enterRequested() != true) currentValueOf(LocalFocusManager).moveFocus(FocusDirection.Enter)
    }
  }

  private fun innerBinding(): FocusBindingNode? {
    var found: FocusBindingNode? = null
    traverseDescendants(FocusBindingNode.Key) {
      found = it as FocusBindingNode
      TraverseDescendantsAction.CancelTraversal
    }
    return found?.takeIf { inner ->
      var group: FocusBindingGroupNode? = null
      inner.traverseAncestors(Key) { group = it as FocusBindingGroupNode; false }
      group === this
    }
  }

  object Key
}

private data class FocusBindingGroupElement(val key: Any?) : ModifierNodeElement<FocusBindingGroupNode>() {
  override fun create(): FocusBindingGroupNode = FocusBindingGroupNode(key)
  override fun update(node: FocusBindingGroupNode) {
    node.key = key
  }
}

private class AutoFocusNode : Modifier.Node(), FocusRequesterModifierNode {
  override fun onAttach() {
    coroutineScope.launch {
      withFrameNanos {}
      requestFocus()
    }
  }
}

private object AutoFocusElement : ModifierNodeElement<AutoFocusNode>() {
  override fun create(): AutoFocusNode = AutoFocusNode()
  override fun update(node: AutoFocusNode) {}
  override fun equals(other: Any?): Boolean = other === this
  override fun hashCode(): Int = "autoFocus".hashCode()
}
