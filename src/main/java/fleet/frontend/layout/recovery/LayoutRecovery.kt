/*
 * Builds a plain-text description of every window's layout and saves it in local storage under a
 * fixed key. describeCurrentLayout walks the windows and, for each known layout kind, its named
 * panels. describePanel and describeNode then recurse through nested splits down to tab groups,
 * appending to one StringBuilder.
 */
package fleet.frontend.layout.recovery

import fleet.dock.api.LocalStorage
import fleet.frontend.layout.AirWindowLayoutEntity
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.HeaderEntity
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import fleet.kernel.change

const val storedLayoutKey: String = "fleet.frontend.layout"

/** A text description of the windows and what their layouts show. */
fun describeCurrentLayout(): String = buildString {
  for (window in WindowEntity.all()) {
    append("window ${window.id} \"${window.defaultTitle}\"")
    if (window.focused) append(" focused")
    appendLine()
    // A window whose layout is neither of these two kinds gets only its header line.
    when (val layout = window.layout()) {
      is FleetWindowLayoutEntity -> {
        describePanel("main", layout.mainPanel)
        describePanel("left", layout.leftPanel)
        describePanel("right", layout.rightPanel)
        describePanel("bottom", layout.bottomPanel)
        appendLine("  focus: ${layout.focusPlace}")
      }
      is AirWindowLayoutEntity -> {
        describePanel("conversation", layout.conversationPanel)
        describePanel("context", layout.contextPanel)
      }
    }
  }
}

private fun StringBuilder.describePanel(name: String, panel: SplitPanelEntity) {
  append("  $name")
  if (!panel.visible) append(" (hidden)")
  appendLine(":")
  for (child in panel.children) describeNode(child, "    ")
}

/**
 * Indentation grows by two spaces per nested split, so a tab group inside one split of a panel
 * prints at six spaces.
 */
private fun StringBuilder.describeNode(node: LayoutEntity, indent: String) {
  when (node) {
    is SplitPanelEntity -> {
      appendLine("${indent}split")
      for (child in node.children) describeNode(child, "$indent  ")
    }
    is TabGroupEntity -> {
      val active = node.active
      // Each tab prints as its file path, else its title, and the group's active tab ends with "
      // *", as in "tabs: /a/b.kt *, Notes".
      appendLine("${indent}tabs: " + node.tabs.joinToString(", ") { tab ->
        (tab.fileAddress?.path?.toString() ?: tab.title) + if (tab == active) " *" else ""
      })
    }
    is TabEntity -> appendLine("${indent}tab: ${node.title}")
    is HeaderEntity -> {}
    else -> appendLine("$indent${node::class.simpleName}")
  }
}

/** Stores the description of the current layout in [localStorage], read in a transaction so that it is consistent. */
suspend fun storeCurrentLayout(localStorage: LocalStorage) {
  localStorage[storedLayoutKey] = change { describeCurrentLayout() }
}
