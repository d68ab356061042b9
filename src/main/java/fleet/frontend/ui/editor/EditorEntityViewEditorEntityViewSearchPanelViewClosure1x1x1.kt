package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchSessionComponentEntity

import noria.NoriaContext
import noria.composable

/** The search panel of the session, over the editor as it is now. */
internal class EditorEntityViewEditorEntityViewSearchPanelViewClosure1x1x1(
  private val searchSession: TextSearchSessionComponentEntity,
) : (NoriaContext, State<TextSearchEditor>) -> Unit {
  override fun invoke(context: NoriaContext, editor: State<TextSearchEditor>) {
    // Wraps the Compose panel for the NoriaContext. The State is passed on unread, so the panel
    // reads the editor when it draws.
    context.composable { context.EditorSearchPanel(searchSession, editor) }
  }
}
