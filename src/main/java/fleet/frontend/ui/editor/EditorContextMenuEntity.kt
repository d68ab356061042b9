/*
 * Shows the editor's right-click menu as a popup entity and draws it from the action context
 * stored on that entity. The registered action closes the editor's open popups and calls
 * showEditorContextMenu with the primary caret offset and the click point. showEditorContextMenu
 * records the editor, its document, an anchor at that offset, the point and the original
 * ActionContext on a new EditorContextMenuEntity. The popup renderer registered for that entity
 * type then has contextMenu build the items, each resolved against that stored context.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpOffset

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.common.ai.aiIsLoggedIn
import fleet.common.ai.aiPresent
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.createAnchor
import fleet.common.smartMode.SmartModeState
import fleet.common.smartMode.canSmartModeBeTurnedOn
import fleet.common.smartMode.smartModeState
import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.buildMenu
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.FeatureFlags
import fleet.frontend.editorPopupRenderer
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.actions.editorEntity
import fleet.frontend.ai.AiFrontendActionIds
import fleet.frontend.editor.EditorComponentEntity
import fleet.frontend.editor.multiCaret
import fleet.frontend.editor.components.EditorPopupEntity
import fleet.frontend.editor.components.closeAllPopups
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.components.actionMenuItem
import fleet.frontend.ui.triggers.GitActionId
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope

import noria.NoriaContext
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import noria.model.FleetActionIds
import noria.model.sagaAction

/**
 * Adds, to the contribution scope, the action that opens the menu and the renderer that draws it,
 * so both are active once the scope is applied.
 */
fun ContributionScope.contextMenuExtensions() {
  // The required key set includes FleetDataKeys.editorEntity, which the non-null assertion in
  // perform relies on.
  actions(Action(
    ActionId("editor/show-context-menu"),
    setOf(FleetDataKeys.editorEntity),
    presentation = ActionPresentation("Show Context Menu"),
    triggers = setOf(CommonTrigger.ShowContextMenu),
    perform = sagaAction { context ->
      val editor = context.editorEntity!!
      // Closing popups and creating the new menu entity run in one change block, so the old popups
      // and the new menu are updated together.
      change {
        closeAllPopups(editor)
        // The point comes from the trigger's originPoint and may be null, while the offset is
        // always the primary caret's, so with several carets only the first is used.
        showEditorContextMenu(
          editor = editor,
          point = context.get(CommonDataKeys.originPoint),
          offset = editor.multiCaret.primaryCaret.offset,
          editorActionContext = context
        )
      }
    }
  ))

  // Binds the EditorContextMenuEntity type to the closure that composes contextMenu for each such
  // entity.
  editorPopupRenderer(EditorContextMenuEntity, EditorContextMenuEntityContextMenuExtensionsClosure2)
}

/**
 * Any caller, not only the registered action, can open the menu at an explicit offset; point
 * defaults to null when no screen position is known.
 */
internal fun ChangeScope.showEditorContextMenu(
  editor: EditorEntity,
  point: DpOffset? = null,
  offset: Long,
  editorActionContext: ActionContext
) {
  // If the editor entity was removed before this change ran, nothing is created, so no orphan
  // popup is left.
  if (!editor.exists()) return
  // Closed again here because callers other than the action may not have closed popups first,
  // which keeps at most one popup from this path per editor.
  closeAllPopups(editor)
  // The popup keeps an anchor built from the document and offset rather than the raw number.
  val offsetAnchor = createAnchor(editor.document, offset)
  // contextMenu later reads editorActionContextAttr, so every item is evaluated against the
  // context captured when the menu was opened.
  EditorContextMenuEntity.new {
    it[EditorPopupEntity.pointAttr] = point
    it[EditorPopupEntity.anchorAttr] = offsetAnchor
    it[EditorComponentEntity.editorAttr] = editor
    it[DocumentComponentEntity.documentAttr] = editor.document
    it[EditorContextMenuEntity.editorActionContextAttr] = editorActionContext
  }
}

/**
 * Every item is evaluated against one derived context built from the stored one.
 */
@Composable
internal fun NoriaContext.contextMenu(menuEntity: EditorContextMenuEntity) {
  // Marks the context as coming from a menu and asks for feedback when context actions are empty;
  // the stored context itself is not modified.
  val menuCalculationContext = menuEntity.editorActionContext
    .put(CommonDataKeys.showFeedbackOnEmptyContextActions, true)
    .put(CommonDataKeys.invokedFromMenu, Unit, 0)

  val smartModeState = smartModeState()
  // The smart mode entry and its separator appear only when smart mode can be turned on; with
  // state STARTING the label reads "Smart Mode is starting…", otherwise it offers to enable it.
  val smartModeMenuItems = if (smartModeState.canSmartModeBeTurnedOn()) {
    arrayOf<MenuItem?>(
      actionMenuItem(
        trigger = FleetActionIds.ToggleSmartMode.id,
        context = menuCalculationContext,
        name = if (smartModeState == SmartModeState.STARTING) "Smart Mode is starting\u2026" else "Enable Smart Mode to access all actions",
        paragraphStyle = NoriaParagraphStyle.multiline,
      ),
      MenuItem.Separator
    )
  } else {
    // An empty array, so spreading it into buildMenu adds no items.
    emptyArray<MenuItem>()
  }

  // Entries that are null disappear: the AI group exists only when aiPresent() is true; inside it,
  // the login item and its separator are prepended only when the user is not logged in, and unit
  // test generation shows only under FeatureFlags.makeUnitTestGenerationVisible. listOfNotNull
  // drops those nulls within groups. The Git group passes its items positionally rather than
  // through items, and the Plugins group is created here with no items.
  Menu(items = buildMenu(
    *smartModeMenuItems,
    actionMenuItem(
      trigger = CommonTrigger.QuickFixes,
      context = menuCalculationContext,
      name = "Quick Fixes...",
    ),
    MenuItem.Separator,
    MenuItem.Group(
      "AI Actions",
      icon = IconKeys.Ai.assistant,
      items = (listOfNotNull(
        actionMenuItem(
          trigger = AiFrontendActionIds.loginOrRegister.id,
          context = menuCalculationContext,
          name = "Log in to JetBrains Account..."
        ),
        MenuItem.Separator
      ).takeIf { !aiIsLoggedIn() } ?: emptyList()) + listOfNotNull(
        actionMenuItem(
          trigger = AiFrontendActionIds.toggleInlineAiPrompt.id,
          context = menuCalculationContext
        ),
        actionMenuItem(
          trigger = AiFrontendActionIds.generateDocumentation.id,
          context = menuCalculationContext
        ),
        actionMenuItem(
          trigger = AiFrontendActionIds.generateUnitTests.id,
          context = menuCalculationContext
        ).takeIf { FeatureFlags.makeUnitTestGenerationVisible },
        actionMenuItem(
          trigger = AiFrontendActionIds.attachCode.id,
          context = menuCalculationContext
        ),
        actionMenuItem(
          trigger = AiFrontendActionIds.explainSelectedCode.id,
          context = menuCalculationContext
        ),
        actionMenuItem(
          trigger = AiFrontendActionIds.findError.id,
          context = menuCalculationContext
        ),
        MenuItem.Separator,
        actionMenuItem(
          trigger = AiFrontendActionIds.toggleAiCompletion.id,
          context = menuCalculationContext
        )
      )
    ).takeIf { aiPresent() },
    MenuItem.Group("Refactor", items = listOfNotNull(
      actionMenuItem(
        context = menuCalculationContext,
        trigger = CommonTrigger.Rename,
      ),
      actionMenuItem(
        trigger = CommonTrigger.ExtractVariable,
        context = menuCalculationContext
      ),
      actionMenuItem(
        trigger = CommonTrigger.ExtractFunction,
        context = menuCalculationContext
      ),
      actionMenuItem(
        trigger = CommonTrigger.Inline,
        context = menuCalculationContext
      )
    )),
    MenuItem.Group("Go To", items = listOfNotNull(
      actionMenuItem(
        name = "Usages",
        trigger = CommonTrigger.FindUsages,
        context = menuCalculationContext
      ),
      actionMenuItem(
        name = "Definition",
        trigger = CommonTrigger.GoToDefinition,
        context = menuCalculationContext
      ),
      actionMenuItem(
        name = "Type Definition",
        trigger = CommonTrigger.GoToTypeDefinition,
        context = menuCalculationContext
      ),
      actionMenuItem(
        name = "Implementations",
        trigger = CommonTrigger.GoToImplementations,
        context = menuCalculationContext
      ),
      actionMenuItem(
        name = "Super",
        trigger = CommonTrigger.GoToSuper,
        context = menuCalculationContext
      ),
      MenuItem.Separator,
      actionMenuItem(
        name = "File Structure",
        trigger = CommonTrigger.ShowGotoFileSymbols,
        context = menuCalculationContext
      )
    )),
    actionMenuItem(trigger = CommonTrigger.ReformatCode, context = menuCalculationContext),
    MenuItem.Separator,
    MenuItem.Group(
      "Git",
      actionMenuItem(
        trigger = GitActionId.GitBlame.id,
        context = menuCalculationContext
      ),
      actionMenuItem(
        trigger = GitActionId.GitFileHistory.id,
        context = menuCalculationContext
      ),
      actionMenuItem(
        trigger = GitActionId.GitRevert.id,
        context = menuCalculationContext
      ),
      actionMenuItem(
        trigger = GitActionId.GitCompareWithBranch.id,
        context = menuCalculationContext
      ),
      actionMenuItem(
        trigger = GitActionId.GitCompareWithCommit.id,
        context = menuCalculationContext
      )
    ),
    MenuItem.Separator,
    actionMenuItem(trigger = CommonTrigger.Cut, context = menuCalculationContext),
    actionMenuItem(trigger = CommonTrigger.Copy, context = menuCalculationContext),
    actionMenuItem(trigger = CommonTrigger.Paste, context = menuCalculationContext),
    MenuItem.Separator,
    MenuItem.Group("Plugins")
  ))
}
