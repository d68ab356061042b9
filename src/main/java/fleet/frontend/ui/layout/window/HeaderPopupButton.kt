/*
 * Draws header buttons that open a popup, either next to the button or as one of the control
 * center's popups. headerPopupButton reduces both models to a StateCell<Boolean> and hands it to
 * PopupButton. In-place buttons use the caller's cell. Control-center buttons get a cell backed by
 * the window's LocalControlCenterPopup, which holds one popup, so opening one replaces another.
 * PopupButton shows the popup from the cell, toggles it on click, clears it on dismissal and, when
 * an exclusivity group is given, keeps the cell and the group in step. HeaderIcon and drawBell
 * draw the built-in icons on a 16-unit grid.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.Colors
import fleet.compose.theme.components.withTooltip
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.layout.MainToolbarPopup
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.composable
import noria.model.ThemeKey
import noria.noriaContext
import noria.readNonReactive
import noria.set
import noria.ui.components.PopupDirection
import noria.ui.components.PopupExclusivityGroupId
import noria.ui.components.PopupPosition

/** Where the popup of a header button opens. */
sealed interface HeaderPopupButtonModel {
  /** In the control center of the new main toolbar, as its popup [popup]. */
  data class ControlCenterPopup(val popup: MainToolbarPopup) : HeaderPopupButtonModel

  /** Next to the button, while [showPopup] is true; the open popup of [popupExclusivityGroupId] closes the others. */
  data class InPlacePopup(
    val showPopup: StateCell<Boolean>,
    val popupPosition: PopupPosition = PopupPosition(),
    val popupExclusivityGroupId: PopupExclusivityGroupId? = null,
  ) : HeaderPopupButtonModel
}

/** The popup of the control center that is open in this window, if any. */
internal val LocalControlCenterPopup: ProvidableCompositionLocal<MutableState<MainToolbarPopup?>?> =
  staticCompositionLocalOf { null }

/** A header button showing [icon] that opens [popup] as [model] says. */
fun NoriaContext.headerPopupButton(
  icon: ThemeKey<String>,
  popup: NoriaContext.() -> Unit,
  tooltip: String,
  style: ButtonStyle,
  model: HeaderPopupButtonModel,
) = headerPopupButton(popup, tooltip, style, model) { context, colors ->
  context.composable { HeaderIcon(LocalTheme.current[icon], colors.foreground) }
}

/** A header button drawing [content] in the colours of its state, that opens [popup] as [model] says. */
internal fun NoriaContext.headerPopupButton(
  popup: NoriaContext.() -> Unit,
  tooltip: String?,
  style: ButtonStyle,
  model: HeaderPopupButtonModel,
  content: (NoriaContext, Colors) -> Unit,
) = composable {
  // Control-center buttons need LocalControlCenterPopup to be provided, or controlCenterCell
  // throws.
  val showPopup = when (model) {
    is HeaderPopupButtonModel.InPlacePopup -> model.showPopup
    is HeaderPopupButtonModel.ControlCenterPopup -> controlCenterCell(model.popup)
  }
  // Control-center popups open right to left; in-place ones use the model's position.
  val position = (model as? HeaderPopupButtonModel.InPlacePopup)?.popupPosition ?: PopupPosition(PopupDirection.RightToLeft)
  // Only in-place popups take part in an exclusivity group.
  val group = (model as? HeaderPopupButtonModel.InPlacePopup)?.popupExclusivityGroupId
  withTooltip(tooltip) { PopupButton(showPopup, position, group, style, popup, content) }
}

@Composable
private fun controlCenterCell(popup: MainToolbarPopup): StateCell<Boolean> {
  val opened = LocalControlCenterPopup.current ?: error("no control center in this window")
  // Remembered per state and popup, so the same cell object is kept across recompositions.
  return remember(opened, popup) {
    object : StateCell<Boolean> {
      override fun ReadScope.read(): Boolean = opened.value == popup
      override fun update(f: (Boolean) -> Boolean) {
        // Setting true makes this popup the open one, replacing any other; setting false clears
        // the state only when this popup is the open one. E.g. with A open, update { false } on B
        // keeps A, and update { true } on B gives B.
        opened.value = if (f(opened.value == popup)) popup else opened.value.takeIf { it != popup }
      }
    }
  }
}

@Composable
private fun PopupButton(
  showPopup: StateCell<Boolean>,
  position: PopupPosition,
  group: PopupExclusivityGroupId?,
  style: ButtonStyle,
  popup: NoriaContext.() -> Unit,
  content: (NoriaContext, Colors) -> Unit,
) {
  // shown decides both the highlight and whether the popup is composed.
  val shown = noriaContext().read(showPopup)
  val interactions = remember { MutableInteractionSource() }
  val hovered by interactions.collectIsHoveredAsState()
  val pressed by interactions.collectIsPressedAsState()
  // a click on the button that dismissed the popup by clicking outside it must not open it again
  val dismissedAt = remember { mutableLongStateOf(0L) }
  // The button looks hovered while its popup is open, even when the pointer is elsewhere.
  val colors = style.colors.colors(hovered || shown, pressed)
  val shape = style.decorations.shape
  Box(
    Modifier
      .height(style.decorations.height)
      .widthIn(min = style.decorations.minWidth)
      .clip(shape)
      .background(colors.background, shape)
      .hoverable(interactions)
      .clickable(interactions, indication = null) {
        // E.g. a dismissal at t=1000 and a click at t=1100 give 100, not above 250, so nothing
        // changes; a click at t=1300 toggles.
        if (System.currentTimeMillis() - dismissedAt.longValue > 250) showPopup.update { !it }
      }
      .padding(horizontal = style.decorations.horizontalPadding),
    contentAlignment = Alignment.Center,
  ) {
    content(noriaContext(), colors)
    if (shown) {
      val density = LocalDensity.current
      // Dismissal stamps the time before clearing the cell, which the click guard above relies on.
      Popup(
        popupPositionProvider = remember(position, density) { position.positionProvider(density) },
        onDismissRequest = {
          dismissedAt.longValue = System.currentTimeMillis()
          showPopup.set(false)
        },
        properties = PopupProperties(focusable = true),
      ) {
        val popupShape = RoundedCornerShape(8.dp)
        // The top padding is applied before the background, so it leaves a 4 dp gap between the
        // button and the popup frame.
        Box(Modifier.padding(top = 4.dp)
              .background(theme[ThemeKeys.popupBackground], popupShape)
              .border(1.dp, theme[ThemeKeys.border], popupShape)
              .clip(popupShape)) {
          noriaContext().popup()
        }
      }
    }
  }
  if (group != null) {
    // A token unique to this button identifies it to the group.
    val token = remember { Any() }
    // Restarts when the group or the cell changes; wasShown starts false, so a popup that is
    // already shown registers with the group on the first emission.
    LaunchedEffect(group, showPopup) {
      var wasShown = false
      snapshotFlow { showPopup.readNonReactive() to group.isOpen(token) }.collect { (isShown, isOpen) ->
        when {
          // Newly shown: open this button in the group.
          isShown && !wasShown -> group.open(token)
          // Still shown but no longer open in the group, as after another member opened: hide this
          // popup.
          isShown && !isOpen -> showPopup.set(false)
          // Newly hidden: close this button in the group.
          !isShown && wasShown -> group.close(token)
        }
        wasShown = isShown
      }
    }
  }
}

/** The header's icon of the name [name], in [color]; nothing for a name it does not know. */
@Composable
private fun HeaderIcon(name: String, color: Color) {
  // A name not listed leaves the 16 dp canvas empty.
  Canvas(Modifier.size(16.dp)) {
    when (name) {
      "notifications" -> drawBell(color, muted = false)
      "notificationsMute" -> drawBell(color, muted = true)
    }
  }
}

private fun DrawScope.drawBell(color: Color, muted: Boolean) {
  // u is one sixteenth of the width, so the coordinates below lie on a 16 by 16 grid; at 16 dp one
  // unit is 1 dp.
  val u = size.width / 16f
  val stroke = Stroke(1.2f * u, cap = StrokeCap.Round)
  // Outline from the left rim at (3,12) up the left side, over the dome through the top at (8,3),
  // down to the right rim at (13,12), closed along the bottom.
  val bell = Path().apply {
    moveTo(3f * u, 12f * u)
    lineTo(4.5f * u, 10f * u)
    lineTo(4.5f * u, 7f * u)
    cubicTo(4.5f * u, 4.6f * u, 6f * u, 3f * u, 8f * u, 3f * u)
    cubicTo(10f * u, 3f * u, 11.5f * u, 4.6f * u, 11.5f * u, 7f * u)
    lineTo(11.5f * u, 10f * u)
    lineTo(13f * u, 12f * u)
    close()
  }
  drawPath(bell, color, style = stroke)
  // Short stroke below the bell, centred at x=8.
  drawLine(color, Offset(6.8f * u, 14f * u), Offset(9.2f * u, 14f * u), 1.2f * u, StrokeCap.Round)
  // Muted adds a slash from the top left to the bottom right across the icon.
  if (muted) drawLine(color, Offset(2.5f * u, 2.5f * u), Offset(13.5f * u, 13.5f * u), 1.2f * u, StrokeCap.Round)
}
