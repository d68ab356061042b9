/*
 * Renders the editor status bar in a row, in the StatusBar focus binding group and shifted 4dp
 * down. Its callback moves focus back to the editor through editorFocusRequester.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.focusBindingGroup
import fleet.frontend.editor.EditorLayoutFocusPlace

import noria.ClosureContext
import noria.NoriaContext
import noria.impl.Runtime

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x2(
  private val statusBar: State<EditorStatusBarData>,
  private val editorFocusRequester: FocusRequester,
): Function1<RowScope, Unit> {

  override fun invoke(
    rowScope: RowScope,
  ) {
    // The cast throws ClassCastException if the given RowScope is not also a NoriaContext.
    val context = rowScope as NoriaContext
    Runtime.enterScope(context, 555)
    val modifier = Modifier.focusBindingGroup(EditorLayoutFocusPlace.StatusBar).offset(y = 4.dp)
    context.EditorStatusBar(statusBar, modifier, Runtime.closure(arrayOf<Any?>(editorFocusRequester), fun ClosureContext.() { editorFocusRequester.requestFocus() }))
    Runtime.exitScope(context)
  }
}
