/*
 * A getter for the status bar buttons that returns the file address of the current status bar
 * data.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.api.FileAddress

import noria.NoriaContext

internal class EditorStatusBarStatusBarButtonsFileAddressClosure1x1x1(private val statusBarData: State<EditorStatusBarData>) : (NoriaContext) -> FileAddress? {
  /**
   * The State is read on each call, and the context is unused.
   */
  override fun invoke(context: NoriaContext): FileAddress? = statusBarData.value.fileAddress
}
