// Stand-in for noria.model's action owners: who owns the actions of a part of the UI, published under a data key.
package noria.model

import noria.windowManagement.api.WindowManager

/** Names the owner of a set of actions; `ActionOwnerId.entity(e)` and the like are written as companion extensions. */
data class ActionOwnerId(val id: String) {
  override fun toString(): String = id

  companion object
}

object CommonDataKeys {
  @JvmField
  val ActionOwner: DataKey<ActionOwnerId> = DataKey("actionOwner")
  val actionOwner: DataKey<ActionOwnerId> get() = ActionOwner

  /** The actions and coroutine scope of the window the context was collected in. */
  val actionRegistry: DataKey<ActionRegistry> = DataKey("actionRegistry")

  /** The actions that the focused component and its parents attach, the innermost first. */
  val contextActions: DataKey<List<Action>> = DataKey("contextActions")

  @JvmField
  val WindowManagerActionDataKey: DataKey<WindowManager> = DataKey("windowManager")
  val windowManagerActionDataKey: DataKey<WindowManager> get() = WindowManagerActionDataKey

  /** The controls of the window that Focus Next and Focus Previous go through. */
  val traversableFocusTargets: DataKey<TraversableFocusTargets> = DataKey("traversableFocusTargets")

  /** The model of the focused editor. */
  val editorModel: DataKey<noria.ui.components.editor.EditorModel> = DataKey("editorModel")

  /** The regions of the focused editor's text that can be folded. */
  val foldableRegions: DataKey<andel.intervals.Intervals<Long, andel.lines.Fold>> = DataKey("foldableRegions")

  /** Where, in the component, the action was asked for (a right click). */
  val originPoint: DataKey<androidx.compose.ui.unit.DpOffset> = DataKey("originPoint")

  /** The action runs from a menu. */
  val invokedFromMenu: DataKey<Unit> = DataKey("invokedFromMenu")

  /** Tell the user when a context offers no action. */
  val showFeedbackOnEmptyContextActions: DataKey<Boolean> = DataKey("showFeedbackOnEmptyContextActions")
}
