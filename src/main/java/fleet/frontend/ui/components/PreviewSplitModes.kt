package fleet.frontend.ui.components

import fleet.frontend.navigation.stringSerializer
import kotlinx.serialization.KSerializer
import noria.model.ActionId

/** Where the preview is beside its editor: below it, alone, or on its right. */
enum class PreviewSplitMode {
  SplitDown, PreviewOnly, SplitRight;

  companion object {
    /**
     * Serialized as the constant's name and parsed back with valueOf, so renaming a constant makes
     * stored values fail to parse: valueOf throws on an unknown name.
     */
    fun serializer(): KSerializer<PreviewSplitMode> = stringSerializer("PreviewSplitMode", { it.name }, ::valueOf)
  }
}

/** The key of the preview split state of one kind of preview (e.g. a file type's). */
data class PreviewSplitModeStateId(val id: String) {
  companion object {
    fun serializer(): KSerializer<PreviewSplitModeStateId> = stringSerializer("PreviewSplitModeStateId", { it.id }, ::PreviewSplitModeStateId)
  }
}

/**
 * Each constant carries the ActionId of the action that picks that split or toggles the preview.
 */
enum class PreviewSplitActionIds(val id: ActionId) {
  SplitDown(ActionId("previewSplit.splitDown")),
  SplitRight(ActionId("previewSplit.splitRight")),
  ShowPreviewOnly(ActionId("previewSplit.showPreviewOnly")),
  TogglePreview(ActionId("previewSplit.togglePreview")),
}

// the delegated locals of layoutActionsFloatingToolbar, as its collectors read and write them
internal fun layoutActionsFloatingToolbarIsHovered(isHovered: androidx.compose.runtime.State<Boolean>): Boolean = isHovered.value
internal fun layoutActionsFloatingToolbarIsClicked(clicked: androidx.compose.runtime.MutableState<Boolean>): Boolean = clicked.value
internal fun layoutActionsFloatingToolbarSetClicked(clicked: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
  clicked.value = value
}
