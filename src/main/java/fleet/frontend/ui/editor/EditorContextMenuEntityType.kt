package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.exists

import fleet.common.document.AnchorEntity
import fleet.frontend.LocalPluginScope
import fleet.frontend.editor.components.EditorPopupEntity
import fleet.compose.theme.components.LocalMenuDismiss

import noria.NoriaContext
import noria.model.ActionContext
import noria.ui.components.editor.EditorPopup

import androidx.compose.runtime.CompositionLocalProvider

import java.util.concurrent.atomic.AtomicReference

/** The context menu of an editor, open at its point (or under its anchor), for the actions of [editorActionContext]. */
data class EditorContextMenuEntity(override val eid: Int) : EditorPopupEntity {
  val editorActionContext: ActionContext by editorActionContextAttr

  companion object : EntityType<EditorContextMenuEntity>(EditorContextMenuEntity::class, ::EditorContextMenuEntity) {
    val editorActionContextAttr = requiredTransient<ActionContext>("editorActionContext")
  }
}

/** The editor's popup of a context menu entity: the menu; picking an entry or dismissing the popup closes it. */
internal object EditorContextMenuEntityContextMenuExtensionsClosure2 : (EditorContextMenuEntity) -> EditorPopup {
  override fun invoke(menu: EditorContextMenuEntity): EditorPopup {
    // Filled once the content composes. Until then, dismissing the popup does nothing.
    val close = AtomicReference<() -> Unit>({})
    // Dismissing deletes the menu entity asynchronously. The exists check makes a second dismiss a
    // no-op.
    return EditorPopup(
      offset = (menu.anchor as? AnchorEntity)?.takeIf { it.exists() }?.offset,
      point = menu.point,
      onDismiss = { close.get().invoke() },
      content = {
        val pluginScope = getCurrent(LocalPluginScope)
        val dismiss: () -> Unit = { pluginScope.changeAsync { if (menu.exists()) delete(menu) } }
        close.set(dismiss)
        CompositionLocalProvider(this, arrayOf(LocalMenuDismiss provides dismiss)) { context: NoriaContext ->
          EditorContextMenuEntityContextMenuExtensionsClosure2x1(context, menu)
        }
      },
    )
  }
}
