/*
 * Registers three status bar pickers: line ending, encoding and language. Each one is a goto-panel
 * list. Each EditorChoiceFactory pairs an action id with a fixed list, a label, a reader of the
 * editor's current value and a writer. editorStatusBarSelectors registers every factory as a goto
 * provider under an ID made from its action id, together with an action that shows it. Opening the
 * panel captures the last editor and its current value. Confirming an item runs the writer in a
 * later change.
 */
package fleet.frontend.ui.editor

import andel.text.LineEnding
import androidx.compose.runtime.Composable
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.api.DetectedCharset
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.common.document.EditorEntity
import fleet.common.document.documentFileEntity
import fleet.common.document.languageId
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.actions
import fleet.frontend.actions.lastEditorEntity
import fleet.frontend.editor.actions.EditorActionId
import fleet.frontend.language.Language
import fleet.frontend.language.languageById
import fleet.frontend.language.languages
import fleet.frontend.ui.gotoPanel.GotoListResult
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import fleet.frontend.ui.gotoPanel.GotoProviderWithSimpleList
import fleet.frontend.ui.gotoPanel.gotoProviderFactory
import fleet.frontend.ui.gotoPanel.showGotoProviderAction
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.Trigger

/**
 * The goto panel's list of [choices] for the editor it opens over, the editor's [current] one marked; the confirmed
 * one is [choose]n in a transaction. Escape closes the panel and changes nothing.
 */
private class EditorChoiceFactory<T>(
  override val name: String,
  val actionId: ActionId,
  private val choices: List<T>,
  private val label: (T) -> String,
  private val current: (EditorEntity) -> T?,
  private val choose: ChangeScope.(EditorEntity, T) -> Unit,
) : GotoProviderFactory<GotoListResult<T>> {
  /**
   * The panel is triggered by the same action id that editorStatusBarSelectors registers for this
   * factory.
   */
  override val trigger: Trigger get() = actionId
  override val plaqueText: String get() = name
  /**
   * The panel's initial query is not taken from the editor's selection.
   */
  override val useSelectionForInitialQuery: Boolean get() = false

  @Composable
  override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<GotoListResult<T>> {
    // This is null when the action context has no editor. current is then not called, and the list
    // comes out empty.
    val editor = actionContext.lastEditorEntity
    return Provider(editor, editor?.let(current), LocalPluginScope.current)
  }

  /**
   * The editor and its current choice are fixed when the panel opens and are not read again while
   * it stays open.
   */
  private inner class Provider(val editor: EditorEntity?, val currentChoice: T?, val pluginScope: PluginScope) : GotoProviderWithSimpleList<T>() {
    /**
     * The query text and options are ignored, so the whole list is returned every time.
     */
    override suspend fun items(queryText: String, options: Map<GotoProviderSearchOption, Boolean>): List<T> =
      if (editor == null) emptyList() else choices

    override fun itemName(item: T): String = label(item)

    /**
     * The current item is found by equality with currentChoice. With a null current value, no
     * listed item is marked.
     */
    override fun tailText(item: T): String? = "(current)".takeIf { item == currentChoice }

    /**
     * Returns true whether or not an editor was captured.
     */
    override fun onConfirm(actionContext: ActionContext, item: T): Boolean {
      // The write runs in a later transaction, and the editor may have been deleted by then. The
      // exists check skips the write in that case.
      if (editor != null) pluginScope.changeAsync { if (editor.exists()) choose(editor, item) }
      return true
    }
  }
}

/**
 * The line ending and encoding writers do nothing when the document has no file entity. The
 * language writer sets the document's own attribute.
 */
private val selectors: List<EditorChoiceFactory<*>> = listOf(
  EditorChoiceFactory(
    "Line Ending", EditorActionId.ShowLineEndingsSelector.id, LineEnding.entries, { it.name },
    { it.document.documentFileEntity?.lineSeparator },
    { editor, ending -> editor.document.documentFileEntity?.let { it[DocumentFileEntity.lineSeparatorAttr] = ending } }),
  EditorChoiceFactory(
    "Encoding", EditorActionId.ShowEncodingSelector.id, listOf("UTF-8", "ISO-8859-1"), { it },
    { it.document.documentFileEntity?.readCharset?.getCharset() },
    { editor, charset -> editor.document.documentFileEntity?.let { it[DocumentFileEntity.readCharsetAttr] = DetectedCharset.Charset(charset) } }),
  EditorChoiceFactory<Language>(
    "Language", EditorActionId.ShowLanguageSelector.id, languages, { it.displayName },
    { editor -> editor.document.languageId?.let(::languageById) },
    { editor, language -> editor.document[DocumentEntity.languageIdAttr] = language.languageId }),
)

/** Registers the status bar's line ending, encoding and language selectors: each opens the goto panel on its list. */
fun ContributionScope.editorStatusBarSelectors() {
  // Each factory is registered in list order: line ending, encoding, then language.
  for (factory in selectors) {
    // The provider ID is built from the action id's string, so the action and the provider share
    // one key.
    val id = GotoProviderFactory.ID(factory.actionId.id)
    gotoProviderFactory(id, factory)
    // The registered action opens the goto panel with only this factory's provider.
    actions(showGotoProviderAction(factory.actionId, factory.name, listOf(id)))
  }
}
