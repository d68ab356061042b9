package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.api.workspace.document.LanguageId
import fleet.frontend.language.displayName

import noria.NoriaContext

/** The name of the document's language; its media type when it has none; nothing without a document. */
internal class EditorStatusBarStatusBarButtonsLanguageNameClosure1x1x1(
  private val statusBarData: State<EditorStatusBarData>,
  private val languageId: LanguageId?,
) : (NoriaContext) -> String? {
  /**
   * languageId is fixed when this is built, not re-read from statusBarData; the media type is used
   * only while there is an editor.
   */
  override fun invoke(context: NoriaContext): String? =
    languageId?.displayName ?: statusBarData.value.mediaType?.toString()?.takeIf { statusBarData.value.editor != null }
}
