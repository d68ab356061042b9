/*
 * Draws one row of the Tools results for an open tool view. The row shows the display name with
 * matched characters highlighted, then an optional secondary tooltip text, then the item's group
 * title if it has one. Colours come from the item cell colours passed in: secondary text is used
 * for the tooltip and the title.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.TextMatching
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.displayName
import fleet.frontend.navigation.viewType

/**
 * Holds the view, colours, matcher and item for one row. toolItem must be a
 * GotoToolItem.ActiveTool, because invoke casts it and any other kind makes the cast throw.
 */
internal class GotoToolProviderResultContentListModelClosure1x2x1x1x1(
  private val entity: ViewEntity<*>,
  private val colors: ItemCellColors,
  private val matcher: TextMatching.Matcher,
  private val toolItem: GotoToolItem,
) : (@Composable (RowScope) -> Unit) {
  /**
   * After the name row, the ActiveTool's group title, when not null, is drawn as plain secondary
   * text with no match highlighting.
   */
  @Composable
  override fun invoke(row: RowScope) {
    Row(
      modifier = row.run {
        // weight(1f) gives the name row the width left over once the group title is measured, so a
        // long name is trimmed in the middle instead of pushing the title out.
        Modifier
          .fillMaxWidth()
          .weight(1f)
      },
      content = {
        val name = entity.displayName()

        // secondary text only when the tooltip differs from the name and the view type's own tooltip
        val tooltipText = entity.headerDescriptor.provider().tooltipText
          ?.takeIf { tooltipText ->
            tooltipText != name && tooltipText != entity.viewType.desc.tooltipText
          }

        UiText(
          text = buildStringWithMatcher(name, matcher = matcher, color = colors.text),
          style = TextStyleKeys.Default,
          trim = Trim.Middle,
        )

        if (!tooltipText.isNullOrBlank()) {
          // For a view named Terminal whose tooltip is also Terminal, tooltipText becomes null, so
          // neither the spacer nor the second text is drawn; blank tooltips are skipped the same
          // way.
          Spacer(Modifier.width(4.dp))

          // This uses the same matcher as the name, so a tool that search found only through its
          // tooltip still shows where it matched.
          UiText(text = buildStringWithMatcher(tooltipText, matcher = matcher, color = colors.secondaryText),
                 style = TextStyleKeys.Default,
                 trim = Trim.Middle)
        }
      }
    )

    (toolItem as GotoToolItem.ActiveTool).groupTitle?.let { groupTitle ->
      UiText(
        text = groupTitle,
        color = colors.secondaryText,
      )
    }
  }
}
