/*
 * A getter for the status bar buttons that returns the language id of the current status bar data.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.api.workspace.document.LanguageId

import noria.NoriaContext

internal class EditorStatusBarStatusBarButtonsLanguageIdClosure1x1x1(private val statusBarData: State<EditorStatusBarData>) : (NoriaContext) -> LanguageId? {
  /**
   * The result is null when the data has no language, and the context is ignored.
   */
  override fun invoke(context: NoriaContext): LanguageId? = statusBarData.value.language
}
