/*
 * Turns a goto-panel list provider into one where subclasses only describe each item as text, with
 * optional extras. Every item is selectable and reports the same height key. Matching tries the
 * item's name first and then its synonyms. Rendering draws a 24dp row: an optional tooltip, then
 * an optional icon, then the name with matched characters highlighted, then optional tail text and
 * right-aligned text.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.keys.TextStyleKeys
import fleet.frontend.GotoPanelStyle
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.gotoPanelStyleKey

import noria.NoriaContext
import noria.ReadScope
import noria.model.ThemeKey
import noria.ui.components.list.ListItemOpts

abstract class GotoProviderWithSimpleList<T> : GotoProviderWithList<T>() {
  final override fun ReadScope.isSelectable(item: T): Boolean {
    return true
  }

  abstract fun itemName(item: T): String

  open fun synonyms(item: T): List<String> {
    return emptyList()
  }

  open fun itemIcon(item: T): ThemeKey<String>? {
    return null
  }

  open fun tailText(item: T): String? {
    return null
  }

  open fun rightText(item: T): String? {
    return null
  }

  open fun tooltip(item: T): String? {
    return null
  }

  // Every item is rendered as a single line of the same height.
  final override fun ReadScope.heightKey(item: T): Any {
    return "constant"
  }

  /**
   * The || short-circuits, so synonyms() is called only when the name does not match. With an
   * empty synonym list, the name is the only string tested.
   */
  final override fun matches(item: T, matcher: GotoMatcher): Boolean =
    matcher.matches(itemName(item)) || synonyms(item).any(matcher::matches)

  @Composable
  final override fun NoriaContext.renderItem(item: T, opts: ListItemOpts, matcher: GotoMatcher) {
    // The horizontal inset applies only under the Old panel style. Any other style gets 0dp, so
    // the row spans the full cell width.
    val padding = if (IslandsLayoutKeys.gotoPanelStyleKey.current == GotoPanelStyle.Old) {
      GotoPanelPadding
    } else {
      0.dp
    }

    gotoPanelListCell(
      opts,
      modifier = Modifier
        .height(24.dp)
        .padding(horizontal = padding),
    ) { colors: ItemCellColors ->
      val tooltip = tooltip(item)
      // The tooltip modifier is attached only when tooltip() returns non-null. Otherwise the plain
      // Modifier leaves the row without hover text.
      Row(
        modifier = when (tooltip) {
          null -> Modifier
          else -> Modifier.tooltip(tooltip)
        },
      ) {
        // The 4dp spacer is emitted only together with an icon, so without an icon the name starts
        // at the row's leading edge.
        itemIcon(item)?.let { icon ->
          Icon(icon, palette = colors.palette)
          Spacer(Modifier.width(4.dp))
        }
        UiText(
          buildStringWithMatcher(
            string = itemName(item),
            color = colors.text,
            matcher = matcher.toMatcher()
          ),
          style = TextStyleKeys.default,
          trim = Trim.Middle
        )
        // Tail text is drawn in the secondary color but uses the same matcher, so query hits
        // inside it are highlighted too.
        tailText(item)?.let { text ->
          Spacer(Modifier.width(4.dp))
          UiText(
            buildStringWithMatcher(
              string = text,
              color = colors.secondaryText,
              matcher = matcher.toMatcher(),
            ),
            style = TextStyleKeys.default,
            trim = Trim.Middle
          )
        }
        // The weight(1f) spacer takes up the row's leftover width, which pushes this text to the
        // trailing edge.
        rightText(item)?.let { text ->
          Spacer(Modifier.weight(1f))
          UiText(
            buildStringWithMatcher(
              string = text,
              color = colors.secondaryText,
              matcher = matcher.toMatcher(),
            ),
            style = TextStyleKeys.default,
            trim = Trim.Middle
          )
        }
      }
    }
  }
}
