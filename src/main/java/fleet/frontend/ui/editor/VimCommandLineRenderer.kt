package fleet.frontend.ui.editor

import noria.NoriaContext

/** Draws the command line of the Vim emulation under the window. */
interface VimCommandLineRenderer {
  /**
   * Runs with the caller's NoriaContext as receiver, so implementations compose directly into it.
   */
  fun NoriaContext.render()
}
