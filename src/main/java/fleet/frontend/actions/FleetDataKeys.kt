/*
 * Names the keys under which an action context holds the window, its layout, split panel, tab
 * group, tab, files, usage statistics API and focused editor, for the actions to read. Helpers
 * such as windowLayoutEntity, windowEntity and lastEditorEntity read these keys and add fallbacks.
 */
package fleet.frontend.actions

import androidx.compose.ui.unit.Dp
import fleet.common.document.EditorEntity
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.navigation.ContextFile
import fleet.frontend.ui.fus.FusApiNoria
import noria.model.ActionContext
import noria.model.DataKey

object FleetDataKeys {
  val window: DataKey<WindowEntity> = DataKey("window")
  /**
   * windowLayoutEntity prefers this key and falls back to the layout of the window key.
   */
  val windowLayout: DataKey<WindowRootLayoutEntity> = DataKey("windowLayout")
  val splitPanelEntity: DataKey<SplitPanelEntity> = DataKey("splitPanelEntity")
  val tabGroupEntity: DataKey<TabGroupEntity> = DataKey("tabGroupEntity")
  val tabEntity: DataKey<TabEntity> = DataKey("tabEntity")
  val fusApi: DataKey<FusApiNoria> = DataKey("fusApi")
  val files: DataKey<List<ContextFile>> = DataKey("files")
  /**
   * Both names give the same key; the JvmName keeps the two getters from clashing on the JVM.
   */
  @get:JvmName("filesAlias") val Files: DataKey<List<ContextFile>> get() = files
  /** The width of the gutter of the focused editor. */
  val gutterWidth: DataKey<Dp> = DataKey("gutterWidth")
  /** The editor that has the focus. */
  val editorEntity: DataKey<EditorEntity> = DataKey("editorEntity")
}

/**
 * Null when no editor has the focus; lastEditorEntity falls back to the active tab's editor.
 */
val ActionContext.editorEntity: EditorEntity? get() = this[FleetDataKeys.editorEntity]
