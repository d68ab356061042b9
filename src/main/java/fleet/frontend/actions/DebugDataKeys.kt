package fleet.frontend.actions

import noria.model.DataKey

/** What the debugger's actions read from where they are invoked. */
object DebugDataKeys {
  /** The line (from 0) of a breakpoint action invoked in the gutter. */
  val lineNumber: DataKey<Int> = DataKey("debug.lineNumber")
}
