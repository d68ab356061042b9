package fleet.frontend.ui.editor

import androidx.compose.runtime.Composable

import noria.NoriaContext
import noria.composable

// Renders the editor context menu popup for the given entity.
internal object EditorContextMenuEntityContextMenuExtensionsClosure2x1 : (NoriaContext, EditorContextMenuEntity) -> Unit {
  /**
   * contextMenu is composable, so it must run inside composable.
   */
  override fun invoke(context: NoriaContext, menu: EditorContextMenuEntity) {
    context.composable { context.contextMenu(menu) }
  }
}
