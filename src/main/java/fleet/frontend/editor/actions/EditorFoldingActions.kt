package fleet.frontend.editor.actions

import andel.intervals.Interval
import andel.lines.Fold
import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.EditorEntity
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.actions.intentCallback
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorMarkup
import fleet.frontend.editor.layout
import fleet.kernel.plugins.ContributionScope
import noria.model.ActionId
import noria.model.DataKey
import noria.model.buildAction

/** Ids of the folding actions that the gutter's fold widgets start. */
enum class EditorFoldingActionId(val id: ActionId) {
  ToggleFolding(ActionId("editor.toggleFolding")),
}

/** The folded or foldable region that a fold widget's action applies to. */
val FoldDataKey: DataKey<Interval<Long, Fold>> = DataKey("editor.fold")

/** Registers Toggle Folding: the editor folds the region of the fold widget, or unfolds it when it is folded. */
fun ContributionScope.editorFoldingActions() {
  val pluginScope = contributorScope
  actions(buildAction(EditorFoldingActionId.ToggleFolding.id, "Toggle Folding") {
    val editor = required(FleetDataKeys.editorEntity)
    val region = required(FoldDataKey)
    intentCallback(pluginScope) { toggleFold(getValue(editor), getValue(region)) }
  })
}

/** Folds [region] in [editor]'s layout, or unfolds it when it is folded; its lines are laid out with the new folds. */
private fun ChangeScope.toggleFold(editor: EditorEntity, region: Interval<Long, Fold>) {
  // An editor without a layout has nothing to fold, so the toggle does nothing.
  val layout = editor.layout ?: return
  // With no markup yet, the first fold starts from a default EditorMarkup.
  val markup = layout.editorMarkup ?: EditorMarkup()
  // The toggle goes by region id: a fold with this id is removed even if its bounds differ,
  // otherwise the region is added.
  val folds = if (markup.folds.findById(region.id) != null) markup.folds.remove(region.id) else markup.folds.add(region)
  layout[EditorLayoutEntity.editorMarkupAttr] = markup.copy(folds = folds)
  // The lines cache gets the same folds, so laid-out lines match the markup; with no cache there
  // is nothing to update.
  layout.linesCache?.let { layout[EditorLayoutEntity.linesCacheAttr] = it.update(folds = folds) }
}
