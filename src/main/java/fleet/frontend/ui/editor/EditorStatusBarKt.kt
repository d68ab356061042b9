/*
 * Builds the editor status bar as a row of buttons and widgets. StatusBarButtons reads its values
 * from a State through memo. It splits the widgets into a left and a right list and hands
 * everything to a content closure. The two style functions change the ghost button styles based on
 * the panels style currently in effect. WidgetGroup orders widgets into First, middle and Last
 * groups, sorts each group by its Before and After requests, and renders every widget against the
 * same editor entity.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

import fleet.api.DetectedCharset
import fleet.common.document.EditorEntity
import fleet.compose.foundation.nonFocusable
import fleet.compose.theme.getTheme
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.ToggleButtonStyle
import fleet.compose.theme.components.ghostButtonStyle
import fleet.compose.theme.components.ghostToggleButtonStyle
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.fontFeaturesOf
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.PanelsStyle
import fleet.frontend.editor.StatusBarWidget
import fleet.frontend.editor.WidgetGroup
import fleet.frontend.editor.WidgetPlacement
import fleet.frontend.ui.components.actionButton

import noria.NoriaContext
import noria.memo
import noria.model.Trigger
import noria.ui.core.boundary

/**
 * Both StatusBarButtons and WidgetGroup use this as their row height, so all status bar rows line
 * up; the 26.dp rectangular buttons fit inside it.
 */
val statusBarHeight = 28.dp

/**
 * Returns null only for Binary; a detected charset gives its own name, and Unknown gives its
 * fallback name instead of null.
 */
internal fun DetectedCharset.getCharset(): String? {
  return when (this) {
    is DetectedCharset.Binary -> null
    is DetectedCharset.Charset -> this.name
    is DetectedCharset.Unknown -> this.fallbackCharset
  }
}

@Composable
fun NoriaContext.StatusBarButtons(statusBarData: State<EditorStatusBarData>) {
  boundary {
    val posText = memo(EditorStatusBarStatusBarButtonsPosTextClosure1x1(statusBarData))
    // Destructures five values from the memoized data; the widgets list is the only one split
    // here, the rest go straight to the content closure.
    val (lang, charset, lineEndings, extensions, widgets) =
      memo(EditorStatusBarStatusBarButtonsClosure1x1(statusBarData))
    // Only widgets whose group is exactly LEFT go left; every other group value ends up in
    // rightWidgets.
    val (leftWidgets, rightWidgets) = widgets.partition { it.widgetGroup == WidgetGroup.LEFT }
    // The 8.dp start padding sits only on this outer row, and nonFocusable keeps the whole bar out
    // of keyboard focus.
    Row(this,
      nonFocusable(Modifier.padding(start = 8.dp).height(statusBarHeight)),
      horizontalArrangement = Arrangement.spacedBy(2.dp),
      verticalAlignment = Alignment.CenterVertically,
      content = EditorStatusBarStatusBarButtonsClosure1x3(
        leftWidgets, statusBarData, lineEndings, posText, charset, lang, extensions, rightWidgets
      ),
    )
  }
}

@Composable
internal fun NoriaContext.statusBarActionButton(text: String, trigger: Trigger) {
  val style = statusBarButtonStyle()
  actionButton(
    trigger, text, style = style
  )
}

@Composable
fun NoriaContext.statusBarButtonStyle(): ButtonStyle {
  val style = ghostButtonStyle()
  // Both branches add the tnum font feature, which gives digits equal widths, so changing numbers
  // do not make a button's width jump.
  return when (IslandsLayoutKeys.panelsStyleKey.current) {
    // All backgrounds are transparent, so hover and press show only through the text color change
    // from secondary to primary.
    PanelsStyle.Rectangular -> {
      style.copy(
        decorations = style.decorations.copy(
          shape = RectangleShape,
          height = 26.dp,
          minWidth = 26.dp,
          horizontalPadding = 2.dp,
          verticalPadding = 0.dp,
          features = fontFeaturesOf(FontFeatureTag.tnum),
        ),
        colors = style.colors.copy(
          default = Color.Transparent,
          hovered = Color.Transparent,
          pressed = Color.Transparent,
          textColorDefault = getTheme()[ThemeKeys.textSecondary],
          textColorHovered = getTheme()[ThemeKeys.textPrimary],
          textColorPressed = getTheme()[ThemeKeys.textPrimary],
        )
      )
    }

    // Only the default background is cleared; hovered and pressed keep the ghost style's own
    // backgrounds, and text colors come from the status bar theme keys.
    PanelsStyle.Rounded -> {
      style.copy(
        decorations = style.decorations.copy(
          shape = RoundedCornerShape(4.dp),
          horizontalPadding = 4.dp,
          verticalPadding = 2.dp,
          features = fontFeaturesOf(FontFeatureTag.tnum),
        ),
        colors = style.colors.copy(
          default = Color.Transparent,
          textColorDefault = getTheme()[ThemeKeys.statusBarTextDefault],
          textColorHovered = getTheme()[ThemeKeys.statusBarTextHovered],
          textColorPressed = getTheme()[ThemeKeys.statusBarTextPressed],
        )
      )
    }
  }
}

@Composable
fun NoriaContext.statusBarToggleButtonStyle(): ToggleButtonStyle {
  val style = ghostToggleButtonStyle()
  // Picks the same decorations per panels style as statusBarButtonStyle, and also sets selected
  // colors.
  return when (IslandsLayoutKeys.panelsStyleKey.current) {
    // Selected and unselected colors are identical here, so the toggle state cannot be seen from
    // color alone.
    PanelsStyle.Rectangular -> {
      style.copy(
        decorations = style.decorations.copy(
          shape = RectangleShape,
          height = 26.dp,
          minWidth = 26.dp,
          horizontalPadding = 2.dp,
          verticalPadding = 0.dp,
          features = fontFeaturesOf(FontFeatureTag.tnum),
        ),
        unselectedColors = style.unselectedColors.copy(
          default = Color.Transparent,
          hovered = Color.Transparent,
          pressed = Color.Transparent,
          textColorDefault = getTheme()[ThemeKeys.textSecondary],
          textColorHovered = getTheme()[ThemeKeys.textPrimary],
          textColorPressed = getTheme()[ThemeKeys.textPrimary],
        ),
        selectedColors = style.selectedColors.copy(
          default = Color.Transparent,
          hovered = Color.Transparent,
          pressed = Color.Transparent,
          textColorDefault = getTheme()[ThemeKeys.textSecondary],
          textColorHovered = getTheme()[ThemeKeys.textPrimary],
          textColorPressed = getTheme()[ThemeKeys.textPrimary],
        )
      )
    }

    // The selected state uses the ghost button's pressed-off background in all three interaction
    // states, which marks the toggle as on; unselected stays transparent by default.
    PanelsStyle.Rounded -> {
      style.copy(
        decorations = style.decorations.copy(
          shape = RoundedCornerShape(4.dp),
          horizontalPadding = 4.dp,
          verticalPadding = 2.dp,
          features = fontFeaturesOf(FontFeatureTag.tnum),
        ),
        unselectedColors = style.unselectedColors.copy(
          default = Color.Transparent,
          textColorDefault = getTheme()[ThemeKeys.statusBarTextDefault],
          textColorHovered = getTheme()[ThemeKeys.statusBarTextHovered],
          textColorPressed = getTheme()[ThemeKeys.statusBarTextPressed],
        ),
        selectedColors = style.selectedColors.copy(
          default = getTheme()[ThemeKeys.ghostButtonOffBackgroundPressed],
          hovered = getTheme()[ThemeKeys.ghostButtonOffBackgroundPressed],
          pressed = getTheme()[ThemeKeys.ghostButtonOffBackgroundPressed],
          textColorDefault = getTheme()[ThemeKeys.statusBarTextDefault],
          textColorHovered = getTheme()[ThemeKeys.statusBarTextHovered],
          textColorPressed = getTheme()[ThemeKeys.statusBarTextPressed],
        )
      )
    }
  }
}

@Composable
internal fun NoriaContext.WidgetGroup(
  widgets: List<StatusBarWidget>, editorEntity: EditorEntity?,
) {
  // Sorting happens on every call before rendering, so a widget's place on screen depends on its
  // placement requests and not just its position in the list.
  val sortedWidgets = sortWidgets(widgets)

  Row(
    nonFocusable(Modifier.height(statusBarHeight)),
    horizontalArrangement = Arrangement.spacedBy(2.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    for (widget in sortedWidgets) {
      // editorEntity may be null; each widget receives it as it is.
      widget.render(
        widgetEntity = editorEntity,
      )
    }
  }
}

/**
 * Buckets come out in the order First, middle, Last. A widget asking for both First and Last goes
 * into First, because that check runs first.
 */
private fun sortWidgets(widgets: List<StatusBarWidget>): List<StatusBarWidget> {
  // An empty list is returned as it is, without building any buckets.
  if (widgets.isEmpty()) return widgets

  val firstWidgets = mutableListOf<StatusBarWidget>()
  val lastWidgets = mutableListOf<StatusBarWidget>()
  val middleWidgets = mutableListOf<StatusBarWidget>()

  widgets.forEach { widget ->
    when {
      // Only First and Last are read here; Before and After requests are handled later inside each
      // bucket.
      widget.placementRequests.contains(WidgetPlacement.First) -> firstWidgets.add(widget)
      widget.placementRequests.contains(WidgetPlacement.Last) -> lastWidgets.add(widget)
      else -> middleWidgets.add(widget)
    }
  }

  // Sort each group using After/Before constraints
  return sortWidgetsByBeforeAfterOnly(firstWidgets) +
         sortWidgetsByBeforeAfterOnly(middleWidgets) +
         sortWidgetsByBeforeAfterOnly(lastWidgets)
}

private fun sortWidgetsByBeforeAfterOnly(widgets: List<StatusBarWidget>): List<StatusBarWidget> {
  // The id-to-widget map turns sorted ids back into widgets; if two widgets share an id, only the
  // last one stays in the map.
  val widgetMap = widgets.associateBy { it.id }
  val graph = DirectedGraph<String>()

  // Add each widget to the graph together with its constraints
  widgets.forEach { widget ->
    graph.addNode(widget.id)
    // Edges may name ids that belong to another bucket or to no widget at all. Those ids have no
    // entry in widgetMap, so mapNotNull drops them from the result. For example, A After X, where
    // X is in another bucket, adds node X, but X never appears in the result.
    widget.placementRequests.forEach { placement ->
      when (placement) {
        is WidgetPlacement.After -> {
          // A After B means B -> A in the graph
          graph.addEdge(placement.id, widget.id)
        }
        is WidgetPlacement.Before -> {
          // A Before B means A -> B in the graph
          graph.addEdge(widget.id, placement.id)
        }
        else -> {
          // These placements don't affect the sorting within a group
        }
      }
    }
  }

  // Get the sorted order of widget IDs
  val sortedIds = graph.topologicalSort()

  // Convert back to widgets, preserving order
  val result = sortedIds.mapNotNull { widgetMap[it] }.toMutableList()

  // Add any remaining widgets that weren't included in the sort
  val remaining = widgets.filter { it.id !in sortedIds }
  // Widgets whose ids the sort did not return are appended in input order, so every widget in the
  // group is still rendered.
  result.addAll(remaining)

  // The returned list is new even when no constraints apply.
  return result
}
