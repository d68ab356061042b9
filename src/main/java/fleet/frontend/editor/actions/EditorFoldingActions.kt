package fleet.frontend.editor.actions

import andel.intervals.Interval
import andel.lines.Fold
import noria.model.ActionId
import noria.model.DataKey

/** Ids of the folding actions that the gutter's fold widgets start. */
enum class EditorFoldingActionId(val id: ActionId) {
  ToggleFolding(ActionId("editor.toggleFolding")),
}

/** The folded or foldable region that a fold widget's action applies to. */
val FoldDataKey: DataKey<Interval<Long, Fold>> = DataKey("editor.fold")
