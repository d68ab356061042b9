/*
 * Builds the status bar model for one editor from a State of EditorStatusBarData inside a Noria
 * context. Memoized closures supply the editor, file address, language id and language name, and
 * the name closure takes the id as its input. The file address finds the filesystem host, and that
 * host's OS sets the default line ending. The editor's document file supplies the charset and line
 * separator, and the editor's extensions and the global widgets are attached.
 */
package fleet.frontend.ui.editor

import andel.text.LineEnding

import androidx.compose.runtime.State

import fleet.api.Os
import fleet.common.document.getDocumentFileEntity
import fleet.common.topology.Filesystem
import fleet.frontend.editor.statusBarExtensions
import fleet.frontend.editor.statusBarWidgets

import noria.NoriaContext
import noria.memo

internal class EditorStatusBarStatusBarButtonsClosure1x1(private val statusBarData: State<EditorStatusBarData>) : (NoriaContext) -> StatusBarData {
  override fun invoke(context: NoriaContext): StatusBarData {
    val editor = context.memo(EditorStatusBarStatusBarButtonsEditorClosure1x1x1(statusBarData))
    val documentFile = editor?.document?.let(::getDocumentFileEntity)
    val fileAddress = context.memo(EditorStatusBarStatusBarButtonsFileAddressClosure1x1x1(statusBarData))
    val fsService = context.memo {
      fileAddress?.let { Filesystem.lookup(it.hostId) }
    }
    // A missing address or host falls back to LF, so a CRLF file then shows "CRLF " and an LF file
    // shows nothing.
    val defaultOsLineEnding = when (fsService?.os) {
      Os.Windows -> LineEnding.CRLF
      else -> LineEnding.LF
    }
    val languageId = context.memo(EditorStatusBarStatusBarButtonsLanguageIdClosure1x1x1(statusBarData))
    val languageName = context.memo(EditorStatusBarStatusBarButtonsLanguageNameClosure1x1x1(statusBarData, languageId))
    val statusBarExtensions = with(context) { statusBarExtensions(editor) }
    val statusBarWidgets = with(context) { statusBarWidgets() }
    return StatusBarData(
      languageName = languageName,
      encoding = documentFile?.readCharset?.let { it.getCharset() },
      // the line ending is only shown when it differs from the host OS default
      lineEnding = documentFile?.lineSeparator?.let { lineEnding ->
        if (defaultOsLineEnding != lineEnding) {
          "${lineEnding.name} "
        }
        else {
          null
        }
      },
      extensions = statusBarExtensions,
      widgets = statusBarWidgets
    )
  }
}
