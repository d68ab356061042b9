package fleet.frontend.workspace

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.frontend.layout.AirWindowLayoutEntity
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.editor.editorLayouts
import fleet.frontend.editor.moveCaretTo
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.navigation.findExistingTab
import fleet.frontend.navigation.openView
import fleet.frontend.navigation.tabOf
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.layout
import fleet.frontend.layout.show
import fleet.kernel.change

/**
 * Opens each file in an editor in a tab of the main panel of [window], the caret at its offset if one is given; a file
 * that already has an editor tab there gets that tab. The last file's tab gets the focus.
 */
fun ChangeScope.openFileTabs(window: WindowEntity, files: List<Pair<FileAddress, Int?>>): List<TabEntity> {
  val layout = window.layout()
  // Air layouts open files in the conversation panel; other layout types have no main panel.
  val mainPanel = when (layout) {
    is FleetWindowLayoutEntity -> layout.mainPanel
    is AirWindowLayoutEntity -> layout.conversationPanel
    else -> null
  }
  // The last focused group is preferred if it lies in the main panel. Otherwise the main panel's
  // first group is used, then the last focused group anywhere. With none, nothing opens.
  val group = layout.lastFocusedTabGroup?.takeIf { mainPanel != null && mainPanel.findTabGroup { g -> g == it } != null }
              ?: mainPanel?.findTabGroup { true }
              ?: layout.lastFocusedTabGroup
              ?: return emptyList()
  return files.mapIndexed { i, (address, offset) ->
    val location = EditorLocation(address)
    // Only the last file requests focus.
    val opts = ShowOpts(requestFocus = i == files.lastIndex, inWindow = window)
    val (tab, view) = group.findExistingTab(location)
                      ?: openView(group, location, opts.copy(setSelected = false), editorViewTypeId).let { tabOf(it)!! to it }
    // A null offset leaves the caret and the stored offset untouched.
    if (offset != null) {
      tab[TabEntity.offsetAttr] = offset
      // Only the view's first editor gets its caret moved.
      view.editorLayouts().firstOrNull()?.editor?.let { moveCaretTo(it, offset.toLong()) }
    }
    show(tab, opts)
    tab
  }
}

/** Opens [files] of the workspace in the window focused last; the tabs opened, none when there is no window. */
suspend fun openFilesInWorkspace(files: List<Pair<FileAddress, Int?>>): List<TabEntity> = change {
  val window = lastFocusedWindow()?.takeIf { exists(it) } ?: return@change emptyList()
  openFileTabs(window, files)
}
