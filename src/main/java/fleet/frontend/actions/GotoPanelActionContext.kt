package fleet.frontend.actions

import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.layout
import noria.model.ActionContext
import noria.model.ActionTag

/** Tags the actions that open the goto panel on a provider. */
val SHOW_GOTO_PROVIDER_ACTION_TAG: ActionTag = ActionTag("show-goto-provider")

/** The layout of the window of this context. */
val ActionContext.windowLayoutEntity: WindowRootLayoutEntity
  get() = this[FleetDataKeys.windowLayout] ?: this[FleetDataKeys.window]?.layout() ?: error("no window in the action context")

/** The window of this context, if it has one. */
val ActionContext.windowEntity: WindowEntity? get() = this[FleetDataKeys.window]
