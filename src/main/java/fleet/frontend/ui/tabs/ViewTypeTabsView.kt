/*
 * Renders the header of one view tab in several visual styles chosen by the islands tabs-style
 * key, along with its close button, tooltip and overflow fade. `tabHeader` picks a colour set from
 * the header state through `viewHeaderStyle`, builds the outer modifier for the active style, then
 * hands off to one of four close-button layouts. Each layout gets the same icon renderer, builder,
 * style and state, and each supplies its own content object to a Box or Row. The gradient
 * modifiers paint over already-drawn content, so text that runs past the edge fades into the tab
 * background instead of being cut off sharply.
 */
package fleet.frontend.ui.tabs

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.roundToIntSize

import fleet.compose.theme.Edge
import fleet.compose.theme.density
import fleet.compose.theme.outline
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.ButtonColors
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.defaultIconSize
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.layout.outset
import fleet.compose.theme.ui.largeShadow
import fleet.compose.theme.ui.smallShadow
import fleet.frontend.FeatureFlags
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.navigation.ViewClosingPolicy
import fleet.util.enumSetOf

import noria.NoriaContext
import noria.model.CommonTrigger
import noria.ui.withModifier
import noria.ui.components.DragAndDropTransferState
import noria.ui.components.LocalDragAndDropTransferState
import noria.ui.components.TabsStyle
import noria.ui.core.boundary

/**
 * Duration in milliseconds, used as the tween length for the close-button animation spec in the
 * dynamic layout.
 */
internal const val TabCloseButtonAnimationDuration = 100

/**
 * A content transform with no enter or exit animation and no size transform, for places where
 * content should swap instantly.
 */
internal val NoneContentTransform =
  ContentTransform(targetContentEnter = EnterTransition.None, initialContentExit = ExitTransition.None, sizeTransform = null)

private val NoBorderStroke = BorderStroke(0.dp, Color.Unspecified)

val tabMinWidth: Dp = 36.dp

/**
 * Old tabs get 12.dp of side padding, while every other style, including any unlisted one, gets
 * 6.dp.
 */
@Composable
private fun NoriaContext.horizontalPadding() =
  when (IslandsLayoutKeys.tabsStyleKey.current) {
    TabsStyle.Old -> 12.dp
    TabsStyle.New -> 6.dp
    TabsStyle.NewDynamic -> 6.dp
    TabsStyle.NewOverlay -> 6.dp
    else -> 6.dp
  }

/**
 * The branch order sets precedence: dragged wins over everything, active and focused is tested
 * before plain active, and hover only counts for an inactive tab. For example, a dragged active
 * tab still takes the drag colours.
 */
@Composable
private fun NoriaContext.viewHeaderStyle(state: ViewHeaderState, isPreview: Boolean): ViewHeaderStyle =
  when {
    state.dragged ->
      ViewHeaderStyle(
        Color.Transparent,
        Color.Transparent,
        theme[ThemeKeys.tabTextHovered],
        Color.Transparent,
        theme[ThemeKeys.tabOutlineDragAndDrop],
        state.active,
        isPreview
      )
    state.active && state.focused ->
      ViewHeaderStyle(
        Color.Transparent,
        theme[ThemeKeys.tabBackgroundSelectedFocused],
        theme[ThemeKeys.tabTextSelectedFocused],
        theme[ThemeKeys.tabBorderSelectedFocused],
        Color.Transparent,
        true,
        isPreview,
      )
    state.active ->
      ViewHeaderStyle(
        Color.Transparent,
        theme[ThemeKeys.tabBackgroundSelected],
        theme[ThemeKeys.tabTextSelected],
        theme[ThemeKeys.tabBorderSelected],
        Color.Transparent,
        true,
        isPreview,
      )
    state.hovered ->
      ViewHeaderStyle(
        Color.Transparent,
        theme[ThemeKeys.tabBackgroundHovered],
        theme[ThemeKeys.tabTextHovered],
        theme[ThemeKeys.tabBorderHovered],
        Color.Transparent,
        false,
        isPreview,
      )
    else ->
      ViewHeaderStyle(
        Color.Transparent,
        theme[ThemeKeys.tabBackgroundDefault],
        theme[ThemeKeys.tabTextDefault],
        theme[ThemeKeys.tabBorderDefault],
        Color.Transparent,
        false,
        isPreview,
      )
  }

@Composable
fun NoriaContext.tabHeader(
  state: ViewHeaderState,
  iconRenderer: @Composable() (NoriaContext.() -> Unit)?,
  closingPolicy: ViewClosingPolicy,
  isPreview: Boolean = false,
  builder: @Composable() (NoriaContext.(ViewHeaderStyle, ViewHeaderState) -> Unit)
) {
  // The tabs-style key is read again below for the layout choice, so the modifier and the
  // close-button layout always agree on the style.
  val style = viewHeaderStyle(state, isPreview)
  val indicatorBorderStroke = BorderStroke(Thickness.thick, style.indicator)
  // In the Old style the thick indicator stroke is drawn only along the top edge.
  val borderEdges = enumSetOf(Edge.Top)
  val islandTabStyle = IslandsLayoutKeys.tabsStyleKey.current
  val tabStyle = when (islandTabStyle) {
    // The Old style is a flat rectangle with a large shadow while dragged; the newer styles are
    // inset rounded pills with a small shadow.
    TabsStyle.Old -> Modifier
      .clipToBounds()
      .let { if (state.dragged) it.largeShadow() else it }
      .height(tabRowHeight())
      .background(style.background)
      .let {
        if(indicatorBorderStroke != null) {
          it.surface(style.background, indicatorBorderStroke, RectangleShape, borderEdges)
        } else {
          it
        }
      }
    else -> {
      val shape = RoundedCornerShape(4.dp)
      Modifier
        .clipToBounds()
        .height(tabRowHeight())
        .padding(vertical = when (islandTabStyle) {
          // Cannot be reached, because the outer `when` has already taken the Old branch; the
          // branch is listed only so this `when` covers every enum value.
          TabsStyle.Old -> error("unreachable")
          TabsStyle.New -> 4.dp
          TabsStyle.NewDynamic -> 4.dp
          TabsStyle.NewOverlay -> 4.dp
        })
        .padding(2.dp)
        .let { if (state.dragged) it.smallShadow(shape) else it }
        .clip(shape)
        .border(Thickness.regular, style.border, shape)
        .background(color = style.background)
    }
  }.fillMaxHeight()

  // The feature flag forces the hover layout no matter which style is set. NewDynamic ignores
  // `tabStyle` and builds its own modifier, and Old or any other style falls through to the
  // always-visible close button.
  when {
    FeatureFlags.tabCloseButtonOnTheLeft || IslandsLayoutKeys.tabsStyleKey.current == TabsStyle.New ->
      withCloseButtonOnHover(tabStyle, closingPolicy, style, iconRenderer, builder, state)
    IslandsLayoutKeys.tabsStyleKey.current == TabsStyle.NewDynamic -> withDynamicCloseButton(
      closingPolicy,
      style,
      iconRenderer,
      builder,
      state
    )
    IslandsLayoutKeys.tabsStyleKey.current == TabsStyle.NewOverlay -> withOverlayCloseButton(
      tabStyle,
      closingPolicy,
      style,
      iconRenderer,
      builder,
      state
    )
    else -> withCloseButtonAlwaysOn(
      tabStyle,
      closingPolicy,
      style,
      iconRenderer,
      builder,
      state,
      isCloseButton = true
    )
  }
}

@Composable
private fun NoriaContext.withCloseButtonOnHover(
  tabStyle: Modifier,
  closingPolicy: ViewClosingPolicy,
  style: ViewHeaderStyle,
  iconRenderer: @Composable() (NoriaContext.() -> Unit)?,
  builder: @Composable() (NoriaContext.(ViewHeaderStyle, ViewHeaderState) -> Unit),
  state: ViewHeaderState
) {
  // Remembered so the same interaction source survives recomposition and hover tracking is not
  // reset.
  val interactionSource = remember { MutableInteractionSource() }
  val isTabActive = state.active
  // Leaves room at the end for the close button shown on hover; for example, 6.dp + 4.dp = 10.dp
  // in the New style.
  val rightPad = horizontalPadding() + 4.dp
  // The 8.dp fade at the end edge is drawn over the title in the tab background colour.
  withModifier(
    tabStyle
      .drawOverflowGradient(8.dp, style.background, Alignment.CenterEnd)
      .padding(start = horizontalPadding())
      .hoverable(interactionSource)
  ) {
    BoxWithConstraints(
      Modifier.fillMaxSize(),
      Alignment.Center,
      content = ViewTypeTabsViewWithCloseButtonOnHoverClosure1x1(
        iconRenderer,
        state,
        isTabActive,
        style,
        closingPolicy,
        rightPad,
        builder
      )
    )
  }
}

@Composable
private fun NoriaContext.withCloseButtonAlwaysOn(
  tabStyle: Modifier,
  closingPolicy: ViewClosingPolicy,
  style: ViewHeaderStyle,
  iconRenderer: @Composable() (NoriaContext.() -> Unit)?,
  builder: @Composable() (NoriaContext.(ViewHeaderStyle, ViewHeaderState) -> Unit),
  state: ViewHeaderState,
  isCloseButton: Boolean,
) {
  // With a close button the end padding shrinks by 4.dp, for example 12.dp - 4.dp = 8.dp in Old,
  // because the button itself supplies spacing.
  val rightPad = if (isCloseButton)
    horizontalPadding() - 4.dp
  else
    horizontalPadding()
  // Room reserved for the close button: the icon width plus 4.dp on each side.
  val closeButtonWidth = defaultIconSize.width + 8.dp
  Box(
    tabStyle
      .drawOverflowGradient(if (isCloseButton) 0.dp else horizontalPadding(), style.background, Alignment.CenterEnd)
      .padding(start = horizontalPadding()),
    propagateMinConstraints = true
  ) {
    // The density scope is opened so the content objects can convert between dp and pixels.
    with(density) {
      BoxWithConstraints(
        Modifier.fillMaxSize(),
        content = ViewTypeTabsViewWithCloseButtonAlwaysOnClosure1x1x1(
          this,
          iconRenderer,
          isCloseButton,
          rightPad,
          builder,
          style,
          state,
          closeButtonWidth
        )
      )
      // Declared after the content box, so the close-button layer is stacked on top of it and
      // matches the parent's size exactly.
      if (isCloseButton) {
        BoxWithConstraints(
          Modifier.matchParentSize(),
          propagateMinConstraints = true,
          content = ViewTypeTabsViewWithCloseButtonAlwaysOnClosure1x1x2(
            this,
            closeButtonWidth,
            rightPad,
            style,
            closingPolicy
          )
        )
      }
    }
  }
}

@Composable
private fun NoriaContext.withDynamicCloseButton(
  closingPolicy: ViewClosingPolicy,
  style: ViewHeaderStyle,
  iconRenderer: @Composable() (NoriaContext.() -> Unit)?,
  builder: @Composable() (NoriaContext.(ViewHeaderStyle, ViewHeaderState) -> Unit),
  state: ViewHeaderState
) {
  // Builds a linear tween lasting TabCloseButtonAnimationDuration milliseconds, which starts after
  // a 50 ms delay.
  fun <T> animationSpec(): TweenSpec<T> = tween(TabCloseButtonAnimationDuration, 50, LinearEasing)

  val tabShape = RoundedCornerShape(4.dp)
  // Whether the close button shows comes from the state's always-show flag rather than from hover.
  val isCloseButtonVisible = state.alwaysShowCloseButton
  // The third argument propagates minimum constraints to the children, and `widthIn` keeps the tab
  // at least 40.dp wide.
  Box(
    Modifier
      .height(tabRowHeight())
      .wrapContentHeight(Alignment.CenterVertically)
      .widthIn(min = 40.dp)
      .padding(2.dp)
      .let { if(state.dragged) (it.outline(2.dp, style.focusOutline, tabShape)) else it },
    Alignment.Center,
    true
  ) {
    // While dragging, a blurred rounded layer is placed first, so the row drawn next sits above
    // it.
    if (state.dragged)
      Box(
        Modifier
          .matchParentSize()
          .outset(2.dp)
          .clip(tabShape)
          .blur(radius = 16.dp, isOpaque = true)
          .padding(2.dp)
      )
    Row(
      this@withDynamicCloseButton, Modifier
        .surface(style.background, Thickness.regular, style.border, tabShape)
        .padding(6.dp)
        .wrapContentWidth(align = Alignment.CenterHorizontally),
      verticalAlignment = Alignment.CenterVertically,
      content = ViewTypeTabsViewWithDynamicCloseButtonClosure2x1(
        iconRenderer,
        builder,
        style,
        state,
        isCloseButtonVisible,
        closingPolicy
      )
    )
  }
}

/**
 * The receiver must actually be a NoriaContext, otherwise the cast throws a ClassCastException.
 */
internal fun RowScope.DynamicCloseButton(
  closingPolicy: ViewClosingPolicy,
  state: ViewHeaderState,
  modifier: Modifier = Modifier,
) {
  (this as NoriaContext).PlainCloseButtonWithTooltip(closingPolicy, state, modifier)
}

@Composable
private fun NoriaContext.withOverlayCloseButton(
  tabStyle: Modifier,
  closingPolicy: ViewClosingPolicy,
  style: ViewHeaderStyle,
  iconRenderer: @Composable() (NoriaContext.() -> Unit)?,
  builder: @Composable() (NoriaContext.(ViewHeaderStyle, ViewHeaderState) -> Unit),
  state: ViewHeaderState
) {
  val interactionSource = remember { MutableInteractionSource() }
  val rightPad = horizontalPadding() + 4.dp
  // The close-button flag passed to the content is true only while the state reports hover.
  val isCloseButton = state.hovered
  withModifier(tabStyle.hoverable(interactionSource)) {
    BoxWithConstraints(
      Modifier.fillMaxSize(),
      content = ViewTypeTabsViewWithOverlayCloseButtonClosure1x1(
        iconRenderer,
        rightPad,
        builder,
        style,
        state,
        isCloseButton,
        closingPolicy
      )
    )
  }
}

/**
 * Overload that adds an optional tooltip around the plain header.
 */
@Composable
fun NoriaContext.tabHeader(
  state: ViewHeaderState,
  iconRenderer: @Composable() (NoriaContext.() -> Unit)?,
  tooltipText: String? = null,
  closingPolicy: ViewClosingPolicy,
  isPreview: Boolean = false,
  builder: @Composable() (NoriaContext.(ViewHeaderStyle, ViewHeaderState) -> Unit)
) {
  // The tooltip is suppressed while a drag-and-drop transfer is in progress, so it only appears
  // when the transfer state is Idle.
  val showTooltip = tooltipText != null &&
    read(LocalDragAndDropTransferState.current) is DragAndDropTransferState.Idle
  Box(
    if (showTooltip) Modifier.tooltip(tooltipText!!) else Modifier, propagateMinConstraints = true
  ) {
    tabHeader(state, iconRenderer, closingPolicy, isPreview, builder)
  }
}

/**
 * Same cast precondition as `DynamicCloseButton`. The 1.dp top padding nudges the button down, and
 * the style takes the tab background as its default colour.
 */
internal fun RowScope.closeButtonWithTooltip(
  closingPolicy: ViewClosingPolicy,
  style: ViewHeaderStyle
) {
  (this as NoriaContext).withModifier(
    Modifier
      .tooltip("Close Tab", trigger = CommonTrigger.CloseTab)
      .padding(top = 1.dp)
  ) {
    // The plugin scope is captured here and passed to the click handler along with the closing
    // policy.
    val pluginScope = getCurrent(LocalPluginScope)
    Button(
      icon = ThemeKeys.closeSmallIcon, style = plainCloseButtonStyle(style.background),
      onClick = ViewTypeTabsViewCloseButtonWithTooltipClosure1x1(pluginScope, closingPolicy)
    )
  }
}

private fun NoriaContext.PlainCloseButtonWithTooltip(
  closingPolicy: ViewClosingPolicy,
  state: ViewHeaderState,
  modifier: Modifier = Modifier,
) {
  boundary {
    val pluginScope = getCurrent(LocalPluginScope)
    Button(
      icon = ThemeKeys.closeSmallIcon,
      modifier = modifier
        .tooltip("Close Tab", trigger = CommonTrigger.CloseTab),
      style = plainCloseButtonStyle(),
      onClick = ViewTypeTabsViewPlainCloseButtonWithTooltipClosure1x1(pluginScope, closingPolicy),
    )
  }
}

/**
 * Keeps the tiny ghost decorations but makes every colour slot transparent except those filled
 * from the tab close-icon theme keys, so only the icon itself is visible.
 */
private fun NoriaContext.plainCloseButtonStyle(): ButtonStyle =
  ButtonStyle(
    tinyGhostButtonStyle().decorations,
    ButtonColors(
      Color.Transparent,
      Color.Transparent,
      Color.Transparent,
      theme[ThemeKeys.tabCloseIconDefault],
      theme[ThemeKeys.tabCloseIconHovered],
      theme[ThemeKeys.tabCloseIconPressed],
      Color.Transparent,
      Color.Transparent,
      Color.Transparent,
      Color.Transparent,
      Color.Transparent,
      Color.Transparent,
      Color.Transparent,
      theme[ThemeKeys.tabCloseIconDefault],
      Color.Transparent,
      Color.Transparent,
      Color.Transparent,
      Color.Transparent,
      Color.Transparent,
      Color.Transparent,
      Color.Transparent,
    )
  )

/**
 * Makes the button's default fill match the tab background, so it blends into the tab, and uses
 * the tertiary text colour when hovered.
 */
private fun NoriaContext.plainCloseButtonStyle(background: Color): ButtonStyle =
  plainCloseButtonStyle().run {
    copy(colors = colors.copy(default = background, hovered = theme[ThemeKeys.textTertiary]))
  }

/**
 * Layout direction is fixed to left-to-right, so CenterEnd always means the right edge. For
 * example, with width 8.dp at density 2 the fade is 16 px; in a 200×30 px box it starts at x =
 * 184, reaches full colour at 184 + 0.8 × 16 = 196.8, and stays solid up to 200.
 */
fun Modifier.drawOverflowGradient(width: Dp, color: Color, alignment: Alignment): Modifier {
  return drawWithContent {
    // The content is drawn first so the gradient lands on top of it.
    drawContent()
    val pixelsWidth = width.toPx()
    val gradientSize = Size(pixelsWidth, size.height)
    val gradientOffset = alignment.align(gradientSize.roundToIntSize(), size.roundToIntSize(), LayoutDirection.Ltr)
    val offset = Offset(gradientOffset.x.toFloat(), gradientOffset.y.toFloat())
    drawRect(
      brush = Brush.horizontalGradient(0.0f to Color.Transparent, 0.8f to color, 1f to color,
        startX = offset.x, endX = offset.x + gradientSize.width),
      topLeft = offset,
      size = gradientSize,
    )
  }
}

/**
 * Paints a fade just outside the start edge, from x = -width to 0, going from transparent to full
 * colour. It is visible only if the parent does not clip to bounds; for example, 10 px spans x -10
 * to 0.
 */
fun Modifier.drawOverflowGradientToStartEdge(width: Dp, color: Color): Modifier =
  drawWithContent {
    drawContent()
    val pixelsWidth = width.toPx()
    val startX = -pixelsWidth
    val endX = 0f
    drawRect(
      brush = Brush.horizontalGradient(0.0f to color.copy(alpha = 0f),
        1f to color,
        startX = startX,
        endX = endX,
      ),
      topLeft = Offset(startX, 0f), size = Size(pixelsWidth, size.height),
    )
  }

/**
 * Replaces measurement of this element with a custom layout block.
 */
internal fun Modifier.tabRequiredWidth(): Modifier =
  layout(ViewTypeTabsViewTabRequiredWidthClosure)
