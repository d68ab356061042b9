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

fun ContributionScope.contextMenuExtensions() {
  actions(Action(
    ActionId("editor/show-context-menu"),
    setOf(FleetDataKeys.editorEntity),
    presentation = ActionPresentation("Show Context Menu"),
    triggers = setOf(CommonTrigger.ShowContextMenu),
    perform = sagaAction { context ->
      val editor = context.editorEntity!!
      change {
        closeAllPopups(editor)
        showEditorContextMenu(
          editor = editor,
          point = context.get(CommonDataKeys.originPoint),
          offset = editor.multiCaret.primaryCaret.offset,
          editorActionContext = context
        )
      }
    }
  ))

  editorPopupRenderer(EditorContextMenuEntity, EditorContextMenuEntityContextMenuExtensionsClosure2)
}

internal fun ChangeScope.showEditorContextMenu(
  editor: EditorEntity,
  point: DpOffset? = null,
  offset: Long,
  editorActionContext: ActionContext
) {
  if (!editor.exists()) return
  closeAllPopups(editor)
  val offsetAnchor = createAnchor(editor.document, offset)
  EditorContextMenuEntity.new {
    it[EditorPopupEntity.pointAttr] = point
    it[EditorPopupEntity.anchorAttr] = offsetAnchor
    it[EditorComponentEntity.editorAttr] = editor
    it[DocumentComponentEntity.documentAttr] = editor.document
    it[EditorContextMenuEntity.editorActionContextAttr] = editorActionContext
  }
}

@Composable
internal fun NoriaContext.contextMenu(menuEntity: EditorContextMenuEntity) {
  val menuCalculationContext = menuEntity.editorActionContext
    .put(CommonDataKeys.showFeedbackOnEmptyContextActions, true)
    .put(CommonDataKeys.invokedFromMenu, Unit, 0)

  val smartModeState = smartModeState()
  val smartModeMenuItems = if (smartModeState.canSmartModeBeTurnedOn()) {
    arrayOf<MenuItem>(
      actionMenuItem(
        triggerId = FleetActionIds.ToggleSmartMode.id,
        dataContext = menuCalculationContext,
        text = if (smartModeState == SmartModeState.STARTING) "Smart Mode is starting\u2026" else "Enable Smart Mode to access all actions",
        paragraphStyle = NoriaParagraphStyle.multiline,
        enabled = true,
        bold = false
      ),
      MenuItem.Separator
    )
  } else {
    emptyArray<MenuItem>()
  }

  Menu(items = buildMenu(
    *smartModeMenuItems,
    actionMenuItem(
      triggerId = CommonTrigger.QuickFixes,
      dataContext = menuCalculationContext,
      text = "Quick Fixes...",
    ),
    MenuItem.Separator,
    MenuItem.Group(
      "AI Actions",
      icon = IconKeys.Ai.assistant,
      items = (listOfNotNull(
        actionMenuItem(
          triggerId = AiFrontendActionIds.loginOrRegister.id,
          dataContext = menuCalculationContext,
          text = "Log in to JetBrains Account..."
        ),
        MenuItem.Separator
      ).takeIf { !aiIsLoggedIn() } ?: emptyList()) + listOfNotNull(
        actionMenuItem(
          triggerId = AiFrontendActionIds.toggleInlineAiPrompt.id,
          dataContext = menuCalculationContext
        ),
        actionMenuItem(
          triggerId = AiFrontendActionIds.generateDocumentation.id,
          dataContext = menuCalculationContext
        ),
        actionMenuItem(
          triggerId = AiFrontendActionIds.generateUnitTests.id,
          dataContext = menuCalculationContext
        ).takeIf { FeatureFlags.makeUnitTestGenerationVisible },
        actionMenuItem(
          triggerId = AiFrontendActionIds.attachCode.id,
          dataContext = menuCalculationContext
        ),
        actionMenuItem(
          triggerId = AiFrontendActionIds.explainSelectedCode.id,
          dataContext = menuCalculationContext
        ),
        actionMenuItem(
          triggerId = AiFrontendActionIds.findError.id,
          dataContext = menuCalculationContext
        ),
        MenuItem.Separator,
        actionMenuItem(
          triggerId = AiFrontendActionIds.toggleAiCompletion.id,
          dataContext = menuCalculationContext
        )
      )
    ).takeIf { aiPresent() },
    MenuItem.Group("Refactor", items = listOfNotNull(
      actionMenuItem(
        dataContext = menuCalculationContext,
        triggerId = CommonTrigger.Rename,
      ),
      actionMenuItem(
        triggerId = CommonTrigger.ExtractVariable,
        dataContext = menuCalculationContext
      ),
      actionMenuItem(
        triggerId = CommonTrigger.ExtractFunction,
        dataContext = menuCalculationContext
      ),
      actionMenuItem(
        triggerId = CommonTrigger.Inline,
        dataContext = menuCalculationContext
      )
    )),
    MenuItem.Group("Go To", items = listOfNotNull(
      actionMenuItem(
        text = "Usages",
        triggerId = CommonTrigger.FindUsages,
        dataContext = menuCalculationContext
      ),
      actionMenuItem(
        text = "Definition",
        triggerId = CommonTrigger.GoToDefinition,
        dataContext = menuCalculationContext
      ),
      actionMenuItem(
        text = "Type Definition",
        triggerId = CommonTrigger.GoToTypeDefinition,
        dataContext = menuCalculationContext
      ),
      actionMenuItem(
        text = "Implementations",
        triggerId = CommonTrigger.GoToImplementations,
        dataContext = menuCalculationContext
      ),
      actionMenuItem(
        text = "Super",
        triggerId = CommonTrigger.GoToSuper,
        dataContext = menuCalculationContext
      ),
      MenuItem.Separator,
      actionMenuItem(
        text = "File Structure",
        triggerId = CommonTrigger.ShowGotoFileSymbols,
        dataContext = menuCalculationContext
      )
    )),
    actionMenuItem(triggerId = CommonTrigger.ReformatCode, dataContext = menuCalculationContext),
    MenuItem.Separator,
    MenuItem.Group(
      "Git",
      actionMenuItem(
        triggerId = GitActionId.GitBlame.id,
        dataContext = menuCalculationContext
      ),
      actionMenuItem(
        triggerId = GitActionId.GitFileHistory.id,
        dataContext = menuCalculationContext
      ),
      actionMenuItem(
        triggerId = GitActionId.GitRevert.id,
        dataContext = menuCalculationContext
      ),
      actionMenuItem(
        triggerId = GitActionId.GitCompareWithBranch.id,
        dataContext = menuCalculationContext
      ),
      actionMenuItem(
        triggerId = GitActionId.GitCompareWithCommit.id,
        dataContext = menuCalculationContext
      )
    ),
    MenuItem.Separator,
    actionMenuItem(triggerId = CommonTrigger.Cut, dataContext = menuCalculationContext),
    actionMenuItem(triggerId = CommonTrigger.Copy, dataContext = menuCalculationContext),
    actionMenuItem(triggerId = CommonTrigger.Paste, dataContext = menuCalculationContext),
    MenuItem.Separator,
    MenuItem.Group("Plugins")
  ))
}
