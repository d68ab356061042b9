/*
 * Decides which hint view, if any, to compose for an editor: a language picker, a template picker
 * or a code generation prompt. Both suggestions need no interlines and their own rendering setting
 * to be on. The language picker also needs an unknown language, and the template views need a
 * writable document. At most one view is composed per call, and the language picker comes first.
 */
package fleet.frontend.ui.editor

import andel.intervals.IntervalsQuery
import andel.lines.Interline

import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.editor.toEditorSettingsKey
import fleet.frontend.template.AiFileTemplate
import fleet.frontend.template.fileTemplates
import fleet.frontend.template.getFileTemplateChooser
import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.composable
import noria.model.components.editor.EditorSettingsDomain
import noria.ui.components.editor.EditorData

internal class EditorEntityViewEditorDataClosure7(
  private val settings: BoundedOpenMap<EditorSettingsDomain, Any>,
  private val interlines: IntervalsQuery<Long, Interline>,
  private val languageId: LanguageId?,
  private val dbDocument: DocumentEntity,
  private val fileAddress: FileAddress?,
  private val dbEditor: EditorEntity,
) : (NoriaContext, BoundedOpenMap<EditorData, Any>) -> Unit {
  override fun invoke(scope: NoriaContext, meta: BoundedOpenMap<EditorData, Any>) {
    // Settings are compared with == true, so an absent or non-Boolean value leaves the suggestion
    // off.
    val showChooseLanguageSuggestion = (settings[EditorRenderingSettingsKeys.showChooseLanguageSuggestion.toEditorSettingsKey()] == true && interlines.asIterable()
                                                                                                             .none() && languageId == null)
    val showChooseTemplateSuggestion = (dbDocument.writable && interlines.asIterable().none())
      && settings[EditorRenderingSettingsKeys.showFileTemplatesSuggestion.toEditorSettingsKey()] == true
    val templates = fileTemplates(languageId, fileAddress)
    if (showChooseLanguageSuggestion) {
      scope.composable { selectLanguageMessageView(scope, meta) }
    }
    else if (showChooseTemplateSuggestion && templates.isNotEmpty() && getFileTemplateChooser(dbEditor) == null) {
      scope.composable { chooseTemplateMessageView(scope, meta) }
    }
    else if (showChooseTemplateSuggestion && templates.singleOrNull() is AiFileTemplate) {
      scope.composable { scope.generateCodeMessageView() }
    }
  }
}
