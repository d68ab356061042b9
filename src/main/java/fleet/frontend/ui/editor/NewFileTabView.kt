/*
 * Implements the tab shown while a new file is being named. createNewFileTabEntity, which must run
 * inside a change, builds an empty shared document, its editor and the NewFileTabEntity that holds
 * the pending file name, directory and sibling names. The view and header composables render that
 * editor next to a file-name input and share a validation-error StateCell with the input's
 * callbacks. replaceTabWithScratch and replaceTabWithRealEditor then swap the tab's content for
 * another view. Both suspend before they change the database, so they recheck that the entities
 * still exist.
 */
package fleet.frontend.ui.editor

import andel.editor.CaretPosition

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.api.FileAddress
import fleet.common.language.detectMediaType
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.foundation.onFocusLost
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.localPluginScope
import fleet.frontend.actions.reportedActions
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.editor.EditorTabRelationEntity
import fleet.frontend.editor.NewFileTabEntity
import fleet.frontend.editor.NewFileViewLocation
import fleet.frontend.editor.createEditor
import fleet.frontend.editor.editorLayouts
import fleet.frontend.editor.layout
import fleet.frontend.editor.newFileViewTypeId
import fleet.frontend.editor.scratch.openScratchEditor
import fleet.frontend.icons.IconKeys
import fleet.frontend.language.languageByFileName
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.tab
import fleet.frontend.layout.tabGroup
import fleet.frontend.layout.window
import fleet.frontend.navigation.ViewClosingPolicy
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.viewType
import fleet.frontend.notifications.createErrorNotification
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.template.fileTemplates
import fleet.frontend.template.openFileTemplateChooser
import fleet.frontend.ui.components.validationErrorPopup
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.tabs.tabHeader
import fleet.frontend.util.ValidationError
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.onDispose
import fleet.kernel.saga
import fleet.kernel.shared
import fleet.navigation.common.api.ViewLocation
import fleet.navigation.frontend.api.WorkspaceTreeLocation
import fleet.navigation.frontend.api.workspaceTreeViewTypeId
import fleet.util.UID
import fleet.util.openmap.BoundedOpenMap

import androidx.compose.runtime.currentComposer
import noria.NoriaColumnScope
import noria.NoriaContext
import noria.composable
import noria.StateCell
import noria.state
import noria.model.CommonTrigger
import noria.model.ThemeKey
import noria.model.buildAction
import noria.model.components.editor.EditorSettingsDomain
import noria.ui.withModifier
import noria.ui.components.TabsStyle
import noria.ui.components.TextInput
import noria.ui.components.TreeCellInnerTextInputStyle
import noria.ui.components.innerErrorTextInputStyle
import noria.ui.components.innerTextInputStyle
import noria.ui.components.textInputModel

/**
 * Registers the new-file view type with an empty display name and the plain-text icon; its Open
 * handler keeps the contributor's plugin scope so later callbacks run in it.
 */
fun ContributionScope.newFileTabExt() {
  val pluginScope = contributorScope
  viewType(newFileViewTypeId, NewFileViewLocation.serializer()) {
    displayName = ""
    icon = IconKeys.FileTypes.text
    Open(NewFileTabViewNewFileTabExtClosure1x1(pluginScope, this))
  }
}

/**
 * Each call makes a fresh document, an editor with a single caret at offset 0 and an entity with
 * an empty file name. editor.layout!! throws if the new editor has no layout, so the relation
 * entity below always points at a real layout.
 */
internal fun ChangeScope.createNewFileTabEntity(
  scope: PluginScope,
  directory: FileAddress,
  siblingNames: Set<String>,
): NewFileTabEntity {
  val document = shared(NewFileTabViewCreateNewFileTabEntityDocumentClosure)
  val editor = createEditor(document = document, carets = listOf(CaretPosition(0L)))

  val newFileTabEntity = new(NewFileTabEntity) {
    it.set(NewFileTabEntity.uidAttr, UID.random())
    it.set(NewFileTabEntity.documentAttr, document)
    it.set(NewFileTabEntity.fileNameAttr, "")
    it.set(NewFileTabEntity.directoryAttr, directory)
    it.set(NewFileTabEntity.editorAttr, editor)
    it.set(NewFileTabEntity.siblingNamesAttr, siblingNames)
  }

  new(EditorTabRelationEntity) {
    it.set(EditorTabRelationEntity.ownerEntityAttr, newFileTabEntity)
    it.set(EditorTabRelationEntity.editorLayoutAttr, editor.layout!!)
  }

  // Cleanup of the document is queued with changeAsync instead of being done in place, because the
  // dispose callback is not given a ChangeScope.
  newFileTabEntity.onDispose(scope) {
    scope.changeAsync(NewFileTabViewCreateNewFileTabEntityClosure2x1(document))
  }

  return newFileTabEntity
}

@Composable
internal fun NoriaContext.newFileTabView(
  tab: NewFileTabEntity,
  viewEntity: ViewEntity<NewFileViewLocation>,
) {
  // Editor settings are resolved for the tab's file address and its first detected media type, or
  // null when none is detected; the choose-language suggestion is then forced off in the copied
  // map.
  val effectiveSettings: BoundedOpenMap<EditorSettingsDomain, Any> = run {
    val settings = dbEditorSettings(tab.fileAddress, detectMediaType(tab.fileAddress).firstOrNull())
    settings.assoc(EditorSettingsKey(EditorRenderingSettingsKeys.showChooseLanguageSuggestion), false)
  }

  centeredEditorView(distractionFreeModeEnabled() || shouldCenterEditorHorizontally()) {
    // With tabs hidden or in distraction-free mode, the header input is not on screen, so the
    // content is built with its own focus requester instead of the bare editor.
    if (distractionFreeModeEnabled() || !queryFrontendSettings(EditorSettingsKeys.showTabs)) {
      // The requester is remembered, so the same instance survives recomposition and
      // defaultFocusOnEnter keeps pointing at what the content attached it to.
      val inputFocusRequester = remember { FocusRequester() }

      Column(
        modifier = Modifier.fillMaxSize()
          .background(theme[ThemeKeys.islandBackground])
          .defaultFocusOnEnter(inputFocusRequester),
        propagateMinConstraints = true,
        content = { NewFileTabViewNewFileTabViewClosure1x1(inputFocusRequester, tab, viewEntity, effectiveSettings).invoke(NoriaColumnScope(currentComposer, this)) },
      )
    } else {
      // With visible tabs, only the editor is rendered; the name input is in the tab header
      // instead.
      editorEntityView(
        tab.editor,
        Modifier.background(theme[ThemeKeys.islandBackground]),
        effectiveSettings,
      )
    }
  }
}

@Composable
internal fun NoriaContext.newFileTabHeaderView(
  tab: NewFileTabEntity,
  viewEntity: ViewEntity<NewFileViewLocation>,
  icon: ThemeKey<String>,
  tooltipText: String,
  closingPolicy: ViewClosingPolicy,
  state: ViewHeaderState,
) {
  // Adds a Cancel action to the header, bound to the common Cancel trigger, whose callback
  // captures only the view entity.
  withModifier(
    Modifier.contextActions(
      buildAction(NewFileTabActionIds.ReplaceWithScratch.id, "Cancel") {
        shortcut(CommonTrigger.Cancel)
        callback(NewFileTabViewNewFileTabHeaderViewClosure1x1(viewEntity))
      }
    )
  ) {
    // A single error cell is created for this header and passed to the builder, so the name input
    // and its style read the same validation state.
    val errorState = state(NewFileTabViewNewFileTabHeaderViewErrorStateClosure2x1)

    composable { tabHeader(
      state = state,
      iconRenderer = { NewFileTabViewNewFileTabHeaderViewClosure2x1(icon).invoke(this) },
      tooltipText = tooltipText,
      closingPolicy = closingPolicy,
      builder = { style, headerState -> NewFileTabViewNewFileTabHeaderViewClosure2x2(tab, viewEntity, errorState, state).invoke(this, style, headerState) },
    ) }
  }
}

@Composable
internal fun NoriaContext.fileNameTextInput(
  newFileTabEntity: NewFileTabEntity,
  viewEntity: ViewEntity<NewFileViewLocation>,
  errorState: StateCell<ValidationError?>,
  active: Boolean,
) {
  val pluginScope: PluginScope = localPluginScope.current
  Box(contentAlignment = Alignment.Center) {
    val textInputStyle =
      when {
        // Any non-old tab style always uses the tree-cell style, so the error style is chosen only
        // under TabsStyle.Old with an error present.
        IslandsLayoutKeys.tabsStyleKey.current != TabsStyle.Old -> TreeCellInnerTextInputStyle()
        read(errorState) != null -> innerErrorTextInputStyle()
        else -> innerTextInputStyle()
      }

    // The typed name is stored durably on the entity under "new-file-name", so it outlives
    // recomposition; the closure supplies its starting text.
    val state = durableState(newFileTabEntity, key = "new-file-name",
                             NewFileTabViewFileNameTextInputTextInputModelClosure1x1(newFileTabEntity))

    // Change, Escape and Enter are each wired to their own closure; Enter and focus loss both
    // receive the error cell, the view and the plugin scope.
    val textInputModel = textInputModel(
      text = state,
      onValueChange = NewFileTabViewFileNameTextInputTextInputModelClosure1x2(newFileTabEntity, pluginScope, errorState),
      onEscape = NewFileTabViewFileNameTextInputTextInputModelClosure1x3(pluginScope, viewEntity),
      onEnter = NewFileTabViewFileNameTextInputTextInputModelClosure1x4(pluginScope, newFileTabEntity, viewEntity, errorState),
    )

    // The popup message is shown only for the active header; an inactive one passes null, which
    // hides the popup even if an error is stored.
    val errorMessage = if (active) read(errorState)?.value else null

    TextInput(
      model = textInputModel,
      modifier = Modifier
        .width(120.dp)
        .validationErrorPopup(
          error = errorMessage,
          modifier = Modifier.padding(top = 2.dp).widthIn(max = 200.dp),
        )
        .onFocusLost(NewFileTabViewFileNameTextInputClosure1x1(newFileTabEntity, pluginScope, viewEntity, errorState)),
      placeholder = "Untitled",
      style = textInputStyle,
    )
  }
}

/**
 * Returns without doing anything when the view has no tab or the tab has no window. The scratch
 * editor opens in the same window and tab group without focus or selection, so the visible tab
 * does not jump before its content is replaced.
 */
internal suspend fun replaceTabWithScratch(viewEntity: ViewEntity<NewFileViewLocation>) {
  val tabEntity = viewEntity.tab() ?: return
  val windowEntity = tabEntity.window() ?: return

  val newView = openScratchEditor(
    name = "",
    showOpts = ShowOpts(
      requestFocus = false,
      setSelected = false,
      tabGroup = tabEntity.tabGroup,
      window = windowEntity,
    ),
  )

  change {
    // openScratchEditor suspends, so either entity may be gone by now; in that case both are
    // deleted rather than leaving a half-made scratch tab.
    if (tabEntity.exists() && newView.exists()) {
      // Copies the whole text of the new-file document into the empty scratch document at offset
      // 0; single() throws unless each side has exactly one editor layout.
      newView.editorLayouts().single().editor.document.replace(0, 0, viewEntity.editorLayouts().single().editor.document.text.toString())
      tabEntity.replaceContent(newView)
    }
    else {
      delete(tabEntity)
      delete(newView)
    }
  }
}

internal fun scheduleRevealInFiles(window: WindowEntity?, pluginScope: PluginScope, fileAddress: FileAddress) {
  // Runs as a detached saga, so the caller does not wait for the workspace tree to reveal the
  // file, and the reveal does not select that view.
  pluginScope.saga {
    val location = ViewLocation(
      typeId = workspaceTreeViewTypeId,
      location = WorkspaceTreeLocation.FileAddress(fileAddress),
    )
    navigate(location, ShowOpts(setSelected = false, window = window))
  }
}

/**
 * Returns early without a tab or window. When navigate returns null, only an error notification
 * naming the path is created and the new-file tab stays open.
 */
internal suspend fun replaceTabWithRealEditor(viewEntity: ViewEntity<NewFileViewLocation>, fileAddress: FileAddress) {
  // open a real editor tab and replace new file tab with it
  val tabEntity = viewEntity.tab() ?: return
  val windowEntity = tabEntity.window() ?: return

  // The real editor opens without taking focus; focus follows once the tab's content is replaced
  // below.
  val createdTab = navigate(fileAddress, null, ShowOpts(requestFocus = false, window = windowEntity))

  if (createdTab != null) {
    change {
      // Rechecked because navigate suspends; if the original tab vanished, the newly created tab
      // is deleted so no stray editor remains.
      if (createdTab.exists() && tabEntity.exists()) {
        tabEntity.replaceContent(createdTab)
        set(tabEntity, TabEntity.headerFocusedAttr, false)
        createdTab.editorLayouts().firstOrNull()?.let { layout ->
          val editor = layout.editor
          val language = languageByFileName(fileAddress)
          // offer a file template only when the detected language has some
          if (fileTemplates(language?.languageId, fileAddress).isNotEmpty()) {
            openFileTemplateChooser(editor)
          }
        }
      }
      else {
        delete(createdTab)
      }
    }
  }
  else {
    change {
      createErrorNotification("Couldn't open " + fileAddress.path.path, "Create file error")
    }
  }
}

fun ContributionScope.registerNewFileTabActionIds() {
  // Registers this file's action ids, such as the Cancel action in the header, with
  // reportedActions.
  reportedActions(NewFileTabViewRegisterNewFileTabActionIdsClosure)
}
