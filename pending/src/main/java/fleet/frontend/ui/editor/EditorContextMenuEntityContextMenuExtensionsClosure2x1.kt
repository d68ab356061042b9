package fleet.frontend.ui.editor

import androidx.compose.runtime.Composable

import noria.NoriaContext

// Renders the editor context menu popup for the given entity.
internal object EditorContextMenuEntityContextMenuExtensionsClosure2x1 : (NoriaContext, EditorContextMenuEntity) -> Unit {
  @Composable
  override fun invoke(toEditorPopup: NoriaContext, it: EditorContextMenuEntity) {
    toEditorPopup.contextMenu(it)
  }
}
