// Stand-in for fleet.compose.theme.components' menus: menu items (actions, groups, separators), a menu drawn from
// them that runs the action picked, and the right-click menu of a component (of menu items or of Compose's context
// menu items).
package fleet.compose.theme.components

import androidx.compose.foundation.ContextMenuArea
import androidx.compose.foundation.ContextMenuItem
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import fleet.compose.foundation.FocusDataReader
import fleet.compose.foundation.focusDataReader
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.theme
import kotlin.math.roundToInt
import noria.NoriaContext
import noria.ReadScope
import noria.composable
import noria.model.ActionContext
import noria.model.ThemeKey
import noria.noriaContext

/** An entry of a menu. */
sealed class MenuItem {
  /** A line between groups of entries. */
  object Separator : MenuItem()

  /** A submenu named [name]. */
  class Group(val name: String, val icon: ThemeKey<String>? = null, items: List<MenuItem?> = emptyList()) : MenuItem() {
    constructor(name: String, vararg items: MenuItem?) : this(name, null, items.asList())

    val items: List<MenuItem> = buildMenu(*items.toTypedArray())
  }

  /** An entry that runs [action] in [context] when picked. */
  open class Action(
    val action: noria.model.Action,
    val context: ActionContext,
    val name: String? = null,
    val description: String? = null,
    val showShortcut: Boolean = true,
    val paragraphStyle: NoriaParagraphStyle = NoriaParagraphStyle.oneLine,
    val hideDisabled: Boolean = false,
    val displayIcon: Boolean = false,
    val rightIcon: ThemeKey<String>? = null,
    val closePopup: Boolean = true,
    val enabled: Boolean = true,
    val bold: Boolean = false,
  ) : MenuItem() {
    val text: String get() = name ?: action.presentation(context)?.name ?: action.presentation.name
    val isEnabled: Boolean get() = enabled && action.presentation(context)?.enabled == true
  }
}

/** A menu entry that runs [action] in [context]. */
fun ActionMenuItem(
  action: noria.model.Action,
  context: ActionContext,
  description: String? = null,
  name: String? = null,
  showShortcut: Boolean = true,
  paragraphStyle: NoriaParagraphStyle = NoriaParagraphStyle.oneLine,
  hideDisabled: Boolean = false,
  displayIcon: Boolean = false,
  rightIcon: ThemeKey<String>? = null,
  closePopup: Boolean = true,
  enabled: Boolean = true,
  bold: Boolean = false,
): MenuItem.Action = MenuItem.Action(action, context, name, description, showShortcut, paragraphStyle, hideDisabled, displayIcon,
                                     rightIcon, closePopup, enabled, bold)

/** The entries given, without the missing ones, empty groups, and separators at the ends or next to each other. */
fun buildMenu(vararg items: MenuItem?): List<MenuItem> {
  val result = ArrayList<MenuItem>()
  for (item in items) {
    when {
      item == null -> Unit
      item is MenuItem.Group && item.items.none { it !is MenuItem.Separator } -> Unit
      item is MenuItem.Separator && (result.isEmpty() || result.last() is MenuItem.Separator) -> Unit
      else -> result.add(item)
    }
  }
  while (result.lastOrNull() is MenuItem.Separator) result.removeAt(result.lastIndex)
  return result
}

/** Closes the menu (the popup it is in) from inside it. */
val LocalMenuDismiss = compositionLocalOf<() -> Unit> { {} }

/** A menu of [items]: a click, or Enter on the entry chosen with the arrows, runs an action; Escape closes the menu. */
@Composable
fun Menu(items: List<MenuItem>, modifier: Modifier = Modifier) {
  val dismiss = LocalMenuDismiss.current
  val entries = buildMenu(*items.toTypedArray())
  var selected by remember(entries) { mutableStateOf(-1) }
  val focusRequester = remember { FocusRequester() }
  LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
  val selectable = entries.indices.filter { entries[it] !is MenuItem.Separator }
  Column(
    modifier
      .width(IntrinsicSize.Max)
      .widthIn(min = 160.dp)
      .background(theme[ThemeKeys.popupBackground], RoundedCornerShape(6.dp))
      .border(1.dp, theme[ThemeKeys.border], RoundedCornerShape(6.dp))
      .padding(vertical = 4.dp)
      .focusRequester(focusRequester)
      .onKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
        when (event.key) {
          Key.DirectionDown -> selected = selectable.firstOrNull { it > selected } ?: selectable.firstOrNull() ?: -1
          Key.DirectionUp -> selected = selectable.lastOrNull { it < selected } ?: selectable.lastOrNull() ?: -1
          Key.Enter -> (entries.getOrNull(selected) as? MenuItem.Action)?.let { run(it, dismiss) }
          Key.Escape -> dismiss()
          else -> return@onKeyEvent false
        }
        true
      }
      .focusable(),
  ) {
    entries.forEachIndexed { index, item ->
      when (item) {
        MenuItem.Separator ->
          Box(Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 8.dp).height(1.dp).background(theme[ThemeKeys.notificationSeparator]))
        is MenuItem.Action -> MenuRow(item.text, shortcutText(item.action.triggers.firstOrNull()).takeIf { item.showShortcut },
                                      item.isEnabled, index == selected, submenu = false) {
          run(item, dismiss)
        }
        is MenuItem.Group -> MenuGroupRow(item, index == selected)
      }
    }
  }
}

private fun run(item: MenuItem.Action, dismiss: () -> Unit) {
  if (!item.isEnabled) return
  if (item.closePopup) dismiss()
  item.action.perform(item.context)
}

@Composable
private fun MenuRow(text: String, shortcut: String?, enabled: Boolean, selected: Boolean, submenu: Boolean, onClick: () -> Unit) {
  val interactions = remember { MutableInteractionSource() }
  val hovered by interactions.collectIsHoveredAsState()
  val background = if ((hovered || selected) && enabled) theme[ThemeKeys.tabBackgroundSelectedFocused] else Color.Transparent
  Row(
    Modifier.fillMaxWidth()
      .padding(horizontal = 4.dp)
      .background(background, RoundedCornerShape(4.dp))
      .hoverable(interactions)
      .clickable(interactions, indication = null, enabled = enabled, onClick = onClick)
      .padding(horizontal = 8.dp, vertical = 4.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    UiText(text, color = theme[if (enabled) ThemeKeys.textPrimary else ThemeKeys.textTertiary], paragraphStyle = NoriaParagraphStyle.Left)
    Spacer(Modifier.weight(1f).widthIn(min = 24.dp))
    if (shortcut != null) UiText(shortcut, color = theme[ThemeKeys.textTertiary], paragraphStyle = NoriaParagraphStyle.Left)
    if (submenu) UiText("›", color = theme[ThemeKeys.textSecondary], paragraphStyle = NoriaParagraphStyle.Left)
  }
}

@Composable
private fun MenuGroupRow(group: MenuItem.Group, selected: Boolean) {
  var open by remember { mutableStateOf(false) }
  Box(Modifier.pointerInput(Unit) {
    awaitPointerEventScope {
      while (true) {
        val event = awaitPointerEvent()
        if (event.type == PointerEventType.Enter) open = true
      }
    }
  }) {
    MenuRow(group.name, null, enabled = true, selected = selected || open, submenu = true) { open = !open }
    if (open) {
      Popup(alignment = Alignment.TopEnd, offset = IntOffset(0, 0), onDismissRequest = { open = false }) {
        Box(Modifier.padding(start = 4.dp)) { Menu(group.items) }
      }
    }
  }
}

/**
 * Opens the menu that [menu] gives for the context of [content] when it is right-clicked (left-clicked too with
 * [showOnLeftClick]).
 */
fun NoriaContext.withMenu(
  menu: ReadScope.(ActionContext) -> List<MenuItem?>,
  showOnLeftClick: Boolean = false,
  content: @Composable NoriaContext.() -> Unit,
) = composable { MenuArea(menu, showOnLeftClick, content) }

@Composable
private fun MenuArea(menu: ReadScope.(ActionContext) -> List<MenuItem?>, showOnLeftClick: Boolean, content: @Composable NoriaContext.() -> Unit) {
  var openAt by remember { mutableStateOf<IntOffset?>(null) }
  val context = noriaContext()
  val reader = remember { FocusDataReader() }
  Box(Modifier.focusDataReader(reader).pointerInput(showOnLeftClick) {
    awaitPointerEventScope {
      while (true) {
        val event = awaitPointerEvent()
        if (event.type != PointerEventType.Press) continue
        val change = event.changes.firstOrNull() ?: continue
        if (event.buttons.isSecondaryPressed || showOnLeftClick && event.buttons.isPrimaryPressed) {
          change.consume()
          openAt = IntOffset(change.position.x.roundToInt(), change.position.y.roundToInt())
        }
      }
    }
  }) {
    noriaContext().content()
    val at = openAt
    if (at != null) {
      val close = { openAt = null }
      Popup(offset = at, onDismissRequest = close, properties = PopupProperties(focusable = true)) {
        androidx.compose.runtime.CompositionLocalProvider(LocalMenuDismiss provides close) {
          Menu(buildMenu(*context.menu(reader.actionContext()).toTypedArray()))
        }
      }
    }
  }
}

/** Opens the menu that [menu] gives when [content] is right-clicked. */
fun NoriaContext.withMenu(menu: () -> List<ContextMenuItem>, content: NoriaContext.() -> Unit) = composable {
  ContextMenuArea(items = menu) { noriaContext().content() }
}
