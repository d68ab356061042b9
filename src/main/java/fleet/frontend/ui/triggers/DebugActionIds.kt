package fleet.frontend.ui.triggers

import noria.model.ActionId

/** Ids of the breakpoint actions that the gutter's menu offers; the debugger registers the actions. */
enum class DebugActionIds(val id: ActionId) {
  /**
   * These strings must match the ids the debugger registers; a mismatch finds no action.
   */
  DeleteBreakpoint(ActionId("debug.deleteBreakpoint")),
  ToggleBreakpointEnabled(ActionId("debug.toggleBreakpointEnabled")),
  OpenBreakpointsSettings(ActionId("debug.openBreakpointsSettings")),
}
