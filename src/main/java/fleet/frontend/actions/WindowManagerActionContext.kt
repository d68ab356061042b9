package fleet.frontend.actions

import noria.model.ActionContext
import noria.model.CommonDataKeys
import noria.windowManagement.api.WindowManager

/** The window manager of the window the context was collected in. */
val ActionContext.windowManager: WindowManager
  get() = this[CommonDataKeys.WindowManagerActionDataKey] ?: error("no window manager in the action context")
