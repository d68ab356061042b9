package fleet.frontend.ui.gotoPanel

import fleet.frontend.navigation.ViewEntity
import noria.model.Action
import noria.model.ActionPresentation

/** A row of the Tools tab: an open tool view, an action that opens a new one, or the line between the two groups. */
sealed class GotoToolItem {
  data class ActiveTool(val entity: ViewEntity<*>, val label: String? = null) : GotoToolItem() {
    /**
     * The label doubles as the group title.
     */
    val groupTitle: String? get() = label
  }

  data class OpenToolAction(val action: Action, val label: String? = null) : GotoToolItem() {
    /**
     * The label doubles as the group title.
     */
    val groupTitle: String? get() = label
  }

  /**
   * Not a data class: a separator equals only itself.
   */
  class Separator : GotoToolItem()
}

/** The tools for [query]: the open ones, then the actions that open new ones. */
class GotoToolResult(
  val query: String,
  val matcher: GotoMatcher,
  val activeTools: List<GotoToolItem.ActiveTool>,
  val openToolActions: List<GotoToolItem.OpenToolAction>,
)

/** The name of a new-tool action as the Tools tab shows it: without a trailing ellipsis. */
fun cleanupToolActionName(presentation: ActionPresentation): String =
  presentation.name.trim().removeSuffix("…").removeSuffix("...").trim()
