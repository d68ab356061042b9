// Stand-in for noria.ui.components' focus targets: a component that takes the focus, its content a context that knows
// its focus state and how to request the focus, and the key handlers of the lists drawn in it.
package noria.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import noria.Cell
import noria.NoriaContext
import noria.ReadScope
import noria.composable

private class FocusedCell(val state: MutableState<Boolean>) : Cell<Boolean> {
  override fun ReadScope.read(): Boolean = state.value
}

private val notFocused: Cell<Boolean> = object : Cell<Boolean> {
  override fun ReadScope.read(): Boolean = false
}

/** Whether the nearest focus target around holds the focus. */
val LocalFocusTargetFocused: androidx.compose.runtime.ProvidableCompositionLocal<Cell<Boolean>> = staticCompositionLocalOf { notFocused }

/** The content of a focus target: a context that knows the target's focus state and how to request the focus. */
abstract class FocusTargetScope(composer: androidx.compose.runtime.Composer) : NoriaContext(composer) {
  abstract val focusState: FocusState
  abstract val focusRequester: FocusRequester

  /** The key handlers of the components drawn under this target (lists): they take the keys its focused content leaves. */
  open val keyHandlers: KeyHandlers? get() = null
}

/** Handles a key event; true when it took it. */
fun interface KeyHandler {
  fun onKeyEvent(event: KeyEvent): Boolean
}

/** The key handlers of a focus target: the last one added is asked first. */
class KeyHandlers {
  private val handlers = java.util.concurrent.CopyOnWriteArrayList<KeyHandler>()

  fun add(handler: KeyHandler) {
    handlers.add(handler)
  }

  fun remove(handler: KeyHandler) {
    handlers.remove(handler)
  }

  fun dispatch(event: KeyEvent): Boolean = handlers.reversed().any { it.onKeyEvent(event) }
}

/** Hands the keys that go through this component, before its focused content sees them, to [handlers]. */
fun Modifier.keyHandlers(handlers: KeyHandlers): Modifier = onPreviewKeyEvent { handlers.dispatch(it) }

private class FocusTargetScopeImpl(
  composer: androidx.compose.runtime.Composer,
  private val state: MutableState<FocusState?>,
  override val focusRequester: FocusRequester,
  override val keyHandlers: KeyHandlers? = null,
) : FocusTargetScope(composer) {
  override val focusState: FocusState get() = state.value ?: Unfocused
}

private class GivenFocusTargetScope(
  composer: androidx.compose.runtime.Composer,
  override val focusRequester: FocusRequester,
  private val state: () -> FocusState?,
  override val keyHandlers: KeyHandlers,
) : FocusTargetScope(composer) {
  override val focusState: FocusState get() = state() ?: Unfocused
}

/**
 * Runs [content] as the content of a focus target that its caller made: [box] is the content scope of the focusable
 * box (a context), [focusRequester] and [focusState] that box's. The keys that reach [content]'s components go to the
 * lists drawn in it.
 */
fun FocusTargetScope(box: BoxScope, focusRequester: FocusRequester, focusState: () -> FocusState?, content: (FocusTargetScope) -> Unit) {
  val context = box as? NoriaContext ?: error("FocusTargetScope: the box scope is no context (use the Box adapter that takes a context)")
  context.composable {
    val handlers = remember { KeyHandlers() }
    Box(Modifier.keyHandlers(handlers), propagateMinConstraints = true) {
      GivenFocusTargetScope(currentComposer, focusRequester, focusState, handlers).let(content)
    }
  }
}

private object Unfocused : FocusState {
  override val isFocused: Boolean get() = false
  override val hasFocus: Boolean get() = false
  override val isCaptured: Boolean get() = false
}

/** A component that takes the focus (through [modifier]'s focus requesters too), its [content] told of its focus. */
fun NoriaContext.focusTarget(modifier: Modifier = Modifier, content: FocusTargetScope.() -> Unit) = composable {
  FocusTarget(modifier, content)
}

@Composable
private fun FocusTarget(modifier: Modifier, content: FocusTargetScope.() -> Unit) {
  val state = remember { mutableStateOf<FocusState?>(null) }
  val focused = remember { mutableStateOf(false) }
  val requester = remember { FocusRequester() }
  val handlers = remember { KeyHandlers() }
  Box(
    modifier.keyHandlers(handlers).focusRequester(requester).onFocusChanged {
      state.value = it
      focused.value = it.hasFocus
    }.focusTarget(),
    propagateMinConstraints = true,
  ) {
    CompositionLocalProvider(LocalFocusTargetFocused provides remember { FocusedCell(focused) }) {
      FocusTargetScopeImpl(currentComposer, state, requester, handlers).content()
    }
  }
}
