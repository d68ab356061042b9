// Stand-in for noria.ui.components.tabs' tab strip: tabs with labels that know their state (inactive, hovered,
// active, active in a focused strip), a click making one current, and a suffix after the tabs.
package noria.ui.components.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.NoriaRowScope
import noria.StateCell
import noria.composable
import noria.noriaContext
import noria.readNonReactive
import noria.set

enum class TabState { Inactive, Hovered, Active, ActiveFocused }

/** The colours of a tab in a state. */
data class TabStateColors(val text: Color, val background: Color, val border: Color)

/** A tab of key [key]: [label] draws its header, [content] what shows below the strip while it is current. */
class Tab<T>(
  val key: T,
  val label: NoriaContext.(TabStateColors, TextSpec, TabState) -> Unit,
  val content: NoriaContext.() -> Unit = {},
)

@Composable
private fun tabColors(state: TabState): TabStateColors {
  val theme = theme
  return when (state) {
    TabState.Inactive -> TabStateColors(theme[ThemeKeys.tabTextDefault], theme[ThemeKeys.tabBackgroundDefault], theme[ThemeKeys.tabBorderDefault])
    TabState.Hovered -> TabStateColors(theme[ThemeKeys.tabTextHovered], theme[ThemeKeys.tabBackgroundHovered], theme[ThemeKeys.tabBorderHovered])
    TabState.Active -> TabStateColors(theme[ThemeKeys.tabTextSelected], theme[ThemeKeys.tabBackgroundSelected], theme[ThemeKeys.tabBorderSelected])
    TabState.ActiveFocused -> TabStateColors(theme[ThemeKeys.tabTextSelectedFocused], theme[ThemeKeys.tabBackgroundSelectedFocused], theme[ThemeKeys.tabBorderSelectedFocused])
  }
}

@Composable
private fun TabHeaderBox(state: TabState, modifier: Modifier, content: (NoriaContext, TabStateColors, TextSpec, TabState) -> Unit) {
  val colors = tabColors(state)
  val spec = theme[TextStyleKeys.default]
  Box(modifier.background(colors.background, RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 4.dp),
      contentAlignment = Alignment.Center) {
    content(noriaContext(), colors, spec, state)
  }
}

/** A tab header in [state] ([focused]: its strip holds the focus), [content] drawing the label in the state's colours. */
fun NoriaContext.TabHeader(state: TabState, focused: Boolean = false, content: (NoriaContext, TabStateColors, TextSpec, TabState) -> Unit) =
  composable { TabHeaderBox(if (focused || state != TabState.Active) state else TabState.Active, Modifier, content) }

/** A strip of [tabs], the one of key [currentTab] current (a click makes another current), [suffixContent] at its end; the current tab's content below. */
fun <T> NoriaContext.tabs(tabs: List<Tab<T>>, currentTab: StateCell<T>, suffixContent: NoriaRowScope.() -> Unit = {}) = composable {
  val current = with(noriaContext()) { read(currentTab) }
  Column(Modifier.fillMaxWidth()) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
      tabs.forEachIndexed { index, tab ->
        androidx.compose.runtime.key(tab.key) {
          val interaction = remember { MutableInteractionSource() }
          val hovered by interaction.collectIsHoveredAsState()
          val state = when {
            tab.key == current -> TabState.ActiveFocused
            hovered -> TabState.Hovered
            else -> TabState.Inactive
          }
          if (index > 0) Spacer(Modifier.width(2.dp))
          TabHeaderBox(state, Modifier.hoverable(interaction).focusProperties { canFocus = false }.clickable(interaction, null) {
            if (currentTab.readNonReactive() != tab.key) currentTab.set(tab.key)
          }) { ctx, colors, spec, s -> tab.label(ctx, colors, spec, s) }
        }
      }
      Spacer(Modifier.weight(1f))
      Row(verticalAlignment = Alignment.CenterVertically) { NoriaRowScope(currentComposer, this).suffixContent() }
    }
    tabs.firstOrNull { it.key == current }?.let { tab -> noriaContext().(tab.content)() }
  }
}
