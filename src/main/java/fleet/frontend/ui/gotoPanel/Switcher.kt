/*
 * Drives the tab switcher inside the go-to panel. The factory builds a Switcher for the action
 * context and notes whether it was opened backward. A boundary closure renders each result and is
 * handed the switcher itself. Key handling acts through list, which stays null until something
 * assigns it, so until then no key is consumed. SwitcherTabRow draws each row from a tab entity.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.fsd.fileIcon
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.TabEntity
import fleet.frontend.navigation.icon
import fleet.frontend.ui.PathPresentationOptions
import fleet.frontend.ui.presentablePath
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.composable
import noria.noriaContext
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.Trigger
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.ListModel
import noria.ui.core.boundary

enum class SwitcherActionIds {
  Close;

  /**
   * The action id is derived from the entry's name, so Close gives fleet.switcher.Close.
   */
  val id: ActionId = ActionId("fleet.switcher.$name")
}

/** The tab switcher: the tabs of the main panel, the most recently used first; [backward] preselects the last one. */
internal class Switcher(val actionContext: ActionContext, val backward: Boolean) : GotoProvider<SwitcherResult> {
  override val reactive: Boolean get() = true

  /**
   * The query text, options and limit are not passed on: the flow's content comes from
   * SwitcherSearchClosure2, which is built with no arguments.
   */
  override suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<SwitcherResult> =
    flow(SwitcherSearchClosure2())

  /** The list of the tabs, once shown. */
  internal var list: ListActions<*>? = null

  /**
   * Tab (Shift+Tab) with Ctrl held, as when the switcher was opened, moves the cursor down (up) the list; releasing
   * the modifier it was opened with (Ctrl, Meta on macOS) confirms the tab under the cursor.
   */
  fun handleEvents(modifier: Modifier): Modifier = modifier.onPreviewKeyEvent { event ->
    val list = list
    // Releasing any of the opening modifiers, on either side, confirms the row under the cursor.
    // What confirm returns tells Compose whether the event was consumed.
    if (list != null && event.type == KeyEventType.KeyUp && event.key in openingModifiers) return@onPreviewKeyEvent list.confirm()
    (list != null && event.type == KeyEventType.KeyDown && event.key == Key.Tab && event.isCtrlPressed).also {
      // Only a Ctrl+Tab key-down is consumed, and it moves the cursor one row: up with Shift held,
      // down otherwise. Other keys return false and pass on. The !! holds because the condition
      // already required a non-null list.
      if (it) list!!.moveCursor(if (event.isShiftPressed) -1 else 1)
    }
  }

  @Composable
  override fun FocusTargetScope.resultContent(
    result: SwitcherResult,
    options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
    onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit,
  ) {
    // The content receives the result, this switcher, the current plugin scope and the focus
    // target scope.
    boundary(SwitcherResultContentClosure(result, this@Switcher, LocalPluginScope.current, this))
  }

  companion object : GotoProviderFactory<SwitcherResult> {
    /**
     * Ctrl and Meta keys on both sides are in the set, so releasing any one of them confirms.
     */
    private val openingModifiers = setOf(Key.CtrlLeft, Key.CtrlRight, Key.MetaLeft, Key.MetaRight)

    override val name: String get() = "Switcher"
    override val plaqueText: String? get() = "Recent Tabs"
    override val trigger: Trigger? get() = GotoPanelActionIds.ShowSwitcher
    override val useSelectionForInitialQuery: Boolean get() = false
    override val reuseQueryFromOtherProviders: Boolean get() = false
    override val ReadScope.placeholderText: String get() = "Search tabs"

    /**
     * Backward is on only when the action context holds true for it; an absent or false value
     * opens the switcher forward.
     */
    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<SwitcherResult> =
      Switcher(actionContext, actionContext[Backward] == true)
  }
}

/** A row of the switcher: the tab's icon and title, and its file's folder. */
internal class SwitcherTabRow(private val tab: TabEntity) : (NoriaContext, ListItemOpts) -> Unit {
  override fun invoke(context: NoriaContext, opts: ListItemOpts) = context.composable {
    noriaContext().gotoPanelListCell(opts) { colors ->
      val view = (tab.content as? TabContent.Realized)?.viewEntity
      // A file tab takes its icon from the file name after the last slash, so /src/Main.kt uses
      // Main.kt. A tab without a file falls back to its view's icon.
      val icon = tab.fileAddress?.let { fileIcon(it.path.path.substringAfterLast('/')) } ?: view?.icon()
      // A 16 dp spacer stands in for a missing icon, so the titles stay aligned.
      if (icon != null) Icon(icon) else Spacer(Modifier.width(16.dp))
      Spacer(Modifier.width(4.dp))
      // The matcher highlights the query within the title, and a long title is trimmed in the
      // middle.
      UiText(buildStringWithMatcher(tab.title, matcher = opts.matcher, color = colors.text), style = TextStyleKeys.default, trim = Trim.Middle)
      // The folder is the workspace-relative path up to its last slash. A file at the root has no
      // slash, so its folder is empty and is not shown.
      val folder = tab.fileAddress?.let { presentablePath(it.path.path, PathPresentationOptions.WorkspaceRootRelative).substringBeforeLast('/', "") }
      if (!folder.isNullOrEmpty()) {
        Spacer(Modifier.width(8.dp))
        UiText(folder, colors.secondaryText)
      }
    }
  }
}
