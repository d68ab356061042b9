/*
 * Renders the editor status bar in a Noria context from a state holder of status bar data, sending
 * its actions to a separate singleton handler.
 */
package fleet.frontend.ui.navigation

import androidx.compose.runtime.State
import fleet.frontend.ui.editor.EditorStatusBar
import fleet.frontend.ui.editor.EditorStatusBarData
import noria.NoriaContext

/**
 * As a stateless singleton function object, one shared instance serves every call.
 */
internal object ViewDslViewViewStatusBarViewClosure1x1 : (NoriaContext, State<EditorStatusBarData>) -> Unit {
  override fun invoke(context: NoriaContext, plainEditorStatusBarDataState: State<EditorStatusBarData>) {
    context.EditorStatusBar(plainEditorStatusBarDataState, onAction = ViewDslViewViewStatusBarViewClosure1x1x1)
  }
}
