// Stand-in for fleet.compose.foundation.layout's dialog layout: a dialog over the box it is put in, in the same
// layout and focus tree as the window, so that the window's focus data and key handling reach into it.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package fleet.compose.foundation.layout

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.composable

/** How a dialog treats the focus: it takes it when it appears; a modal one does not let it go out. */
enum class DialogFocusPolicy { MODAL, NON_MODAL }

data class NoriaDialogProperties(
  val dismissOnClickOutside: Boolean = true,
  val initialFocusPolicy: DialogFocusPolicy = DialogFocusPolicy.MODAL,
)

/**
 * Shows [content] as a dialog over the whole box it is put in: a click outside the dialog asks [onDismissRequest]
 * when [properties] allow it, and the rest of the window takes no clicks meanwhile. The content's scope is a
 * context of the content's composition.
 */
fun NoriaContext.DialogLayout(
  modifier: Modifier,
  properties: NoriaDialogProperties,
  onDismissRequest: () -> Unit,
  content: @Composable BoxScope.() -> Unit,
): Unit = composable {
  DialogBox(modifier, properties, onDismissRequest, content)
}

@Composable
private fun DialogBox(
  modifier: Modifier,
  properties: NoriaDialogProperties,
  onDismissRequest: () -> Unit,
  content: @Composable BoxScope.() -> Unit,
) {
  val dismiss by rememberUpdatedState(onDismissRequest)
  val dialogRequester = remember { FocusRequester() }
  val contentRequester = remember { FocusRequester() }
  val hasFocusInside = remember { booleanArrayOf(false) }
  Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
    Box(Modifier.matchParentSize().pointerInput(properties.dismissOnClickOutside) {
      detectTapGestures { if (properties.dismissOnClickOutside) dismiss() }
    })
    Box(
      modifier
        .pointerInput(Unit) { awaitPointerEventScope { while (true) awaitPointerEvent() } }
        .focusProperties { if (properties.initialFocusPolicy == DialogFocusPolicy.MODAL) onExit = { cancelFocusChange() } }
        .focusRequester(dialogRequester)
        .focusTarget()
    ) {
      Box(Modifier.focusRequester(contentRequester).onFocusChanged { hasFocusInside[0] = it.hasFocus }.focusGroup()) {
        NoriaBoxScope(currentComposer, this).content()
      }
    }
  }
  LaunchedEffect(Unit) {
    // the content may have taken the focus itself (a default focus of its own): leave it there
    if (!hasFocusInside[0] && !contentRequester.requestFocus()) dialogRequester.requestFocus()
  }
}
