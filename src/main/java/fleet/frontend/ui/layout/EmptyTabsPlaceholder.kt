package fleet.frontend.ui.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.shortcutText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.theme
import fleet.frontend.layout.TabGroupEntity
import noria.NoriaContext
import noria.composable
import noria.model.CommonTrigger
import noria.model.Trigger
import noria.model.performAction
import noria.noriaContext
import noria.ui.events.onClick

/** Where the content of an empty tab group sits in it. */
data class TabsPlaceholderContent(val alignment: Alignment, val padding: PaddingValues)

/**
 * The frame of an empty tab group: [body] placed as [content] says. A group that shares its split panel with
 * another keeps less room around its content.
 */
fun NoriaContext.emptyTabsPlaceholder(
  tabGroup: TabGroupEntity,
  content: TabsPlaceholderContent,
  hasSplitSibling: Boolean,
  body: @Composable NoriaContext.() -> Unit,
) = composable {
  /**
   * A group beside a split sibling always gets a fixed 8dp padding instead of the content's own
   * padding.
   */
  Box(
    Modifier.fillMaxSize().padding(if (hasSplitSibling) PaddingValues(8.dp) else content.padding),
    contentAlignment = content.alignment,
  ) {
    noriaContext().body()
  }
}

/** The shortcuts shown in an empty main panel; a click on one runs it there. */
private val shortcuts: List<Pair<String, Trigger>> = listOf(
  "New Scratch File" to CommonTrigger.NewScratchFile,
  "Next Tab" to CommonTrigger.NextTab,
  "Previous Tab" to CommonTrigger.PrevTab,
  "Close Tab" to CommonTrigger.CloseTab,
)

/** The table of the common shortcuts, with their key strokes in the keymap. */
@Composable
fun NoriaContext.shortcutsTable() {
  Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
    for ((name, trigger) in shortcuts) {
      // A click anywhere on the row runs the trigger in the action context of the click.
      Row(
        Modifier.onClick { scope, _ -> scope.actionContext.performAction(trigger) },
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // The minimum width lines up the key strokes of all rows.
        Box(Modifier.widthIn(min = 160.dp)) {
          UiText(name, color = theme[ThemeKeys.textTertiary], paragraphStyle = NoriaParagraphStyle.Left)
        }
        Spacer(Modifier.width(16.dp))
        // A trigger with no key stroke in the keymap shows empty text but keeps its row.
        UiText(shortcutText(trigger) ?: "", color = theme[ThemeKeys.textPrimary])
      }
    }
  }
}

/** An empty editor area: what to do to open something, and the shortcuts. */
@Composable
fun NoriaContext.EditorEmptyState(tabGroup: TabGroupEntity) {
  Column(horizontalAlignment = Alignment.CenterHorizontally) {
    UiText("No Open Tabs", style = TextStyleKeys.header3)
    Spacer(Modifier.height(4.dp))
    UiText("Double-click here or use a shortcut to start", color = theme[ThemeKeys.textTertiary])
    Spacer(Modifier.height(20.dp))
    shortcutsTable()
  }
}
