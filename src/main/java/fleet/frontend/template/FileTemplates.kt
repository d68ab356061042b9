package fleet.frontend.template

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.EditorEntity
import fleet.frontend.editor.EditorComponentEntity
import fleet.kernel.plugins.ContributionScope
import java.util.concurrent.CopyOnWriteArrayList

/** Text to start a new file of a language with; [text] gets the new file's name. */
open class FileTemplate(
  val name: String,
  val languageId: LanguageId?,
  val text: (fileName: String) -> String,
)

/** A template whose text an AI assistant writes; the editor offers to generate code rather than to choose a template. */
open class AiFileTemplate(name: String, languageId: LanguageId?, text: (fileName: String) -> String) :
  FileTemplate(name, languageId, text)

/**
 * Shared by all contributions. Copy-on-write lets fileTemplates iterate while a contribution adds
 * to it.
 */
private val templates = CopyOnWriteArrayList<FileTemplate>()

/**
 * Templates are offered in the order they were added. Adding one twice lists it twice.
 */
fun ContributionScope.fileTemplate(template: FileTemplate) {
  templates.add(template)
}

/** The templates for a file of [languageId] at [fileAddress]: those of its language and those of any language. */
fun fileTemplates(languageId: LanguageId?, fileAddress: FileAddress?): List<FileTemplate> =
  if (languageId == null) emptyList() else templates.filter { it.languageId == null || it.languageId == languageId }

/** The template chooser shown at the top of an editor, until a template is chosen or the chooser closed. */
data class FileTemplateChooserEntity(override val eid: Int) : EditorComponentEntity {
  companion object : EntityType<FileTemplateChooserEntity>(FileTemplateChooserEntity::class, ::FileTemplateChooserEntity)
}

/**
 * Takes the first match. openFileTemplateChooser reuses an existing chooser, so an editor gets no
 * second one from it.
 */
fun getFileTemplateChooser(editor: EditorEntity): FileTemplateChooserEntity? =
  FileTemplateChooserEntity.all().firstOrNull { it.editor == editor }

val EditorEntity.fileTemplateChooser: FileTemplateChooserEntity?
  @JvmName("fileTemplateChooserOf") get() = getFileTemplateChooser(this)

/**
 * Returns the editor's existing chooser if there is one. A new chooser records the editor and the
 * editor's document.
 */
fun ChangeScope.openFileTemplateChooser(editor: EditorEntity): FileTemplateChooserEntity =
  getFileTemplateChooser(editor) ?: new(FileTemplateChooserEntity) {
    it[EditorComponentEntity.editorAttr] = editor
    it[DocumentComponentEntity.documentAttr] = editor.document
  }

fun ChangeScope.closeFileTemplateChooser(chooser: FileTemplateChooserEntity) {
  delete(chooser)
}

/** Puts the text of [template] into the editor of [chooser], in place of its text, and closes the chooser. */
fun ChangeScope.applyFileTemplate(chooser: FileTemplateChooserEntity, template: FileTemplate, fileName: String) {
  val document = chooser.editor.document
  // Replaces the whole text, from 0 to charCount, so text already typed is lost. Twelve chars
  // become the template's text for fileName.
  document.replace(0L, document.text.charCount, template.text(fileName))
  // Deleted in the same change, so the chooser never outlives the applied text.
  delete(chooser)
}
