package fleet.frontend.ui.triggers

import noria.model.ActionId

/** Ids of the Git actions that the editor's context menu offers; the Git support registers the actions. */
enum class GitActionId(val id: ActionId) {
  /**
   * Each string must equal the id the Git support registers for that action.
   */
  GitBlame(ActionId("git.blame")),
  GitFileHistory(ActionId("git.fileHistory")),
  GitRevert(ActionId("git.revert")),
  GitCompareWithBranch(ActionId("git.compareWithBranch")),
  GitCompareWithCommit(ActionId("git.compareWithCommit")),
}
