@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package fleet.frontend.ui.layout.window

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusTargetNode
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.exists
import fleet.common.currentWorkspace
import fleet.common.setCurrentWorkspace
import fleet.compose.theme.components.ButtonColors
import fleet.compose.theme.components.ButtonDecorations
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.progressIndicators.ProgressSpinner
import fleet.compose.theme.components.progressIndicators.ProgressSpinnerType
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.fontFeaturesOf
import fleet.compose.theme.theme
import fleet.frontend.LocalPluginScope
import fleet.frontend.entityRenderer
import fleet.frontend.layout.HeaderEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.MainToolbarPopup
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.renderEntity
import fleet.frontend.ui.notifications.notificationWidget
import fleet.frontend.ui.workspaces.readableName
import fleet.kernel.plugins.ContributionScope
import kotlin.math.roundToInt
import noria.NoriaContext
import noria.composable
import noria.lambda
import noria.noriaContext
import noria.readNonReactive
import noria.state
import noria.ui.components.PopupExclusivityGroupId
import noria.ui.components.PopupPosition
import noria.ui.components.TextInput
import noria.ui.components.createTextInputData
import noria.ui.components.innerTextInputStyle
import noria.ui.components.textInputModel
import noria.ui.core.windowHeaderHeight

/** A place of the window header that other parts of the program fill with their widgets. */
class WindowHeaderBarKey(val name: String) {
  override fun toString(): String = "WindowHeaderBarKey($name)"
}

/**
 * WindowHeaderBarKey does not override equals, so keys compare by identity. A widget reaches a
 * place only through the same instance; a new key with the same name matches nothing.
 */
object WindowHeaderBarKeys {
  val branchSelector: WindowHeaderBarKey = WindowHeaderBarKey("branchSelector")
  val collaborationWidget: WindowHeaderBarKey = WindowHeaderBarKey("collaborationWidget")
  val actionLatencyWidget: WindowHeaderBarKey = WindowHeaderBarKey("actionLatencyWidget")
}

/**
 * The single marker that header widgets are contributed and looked up under.
 */
private object HeaderBarWidgets

/** Puts [widget] in the header place [key] of every window. */
fun ContributionScope.headerBarWidget(key: WindowHeaderBarKey, widget: (NoriaContext) -> Unit) =
  contribute(HeaderBarWidgets, key to widget)

/** The widgets put in the header place [key], in the order they were; nothing when there is none. */
fun NoriaContext.headerBar(key: WindowHeaderBarKey) {
  // Every header widget comes back under one marker, so the key filter picks those of this place,
  // by identity.
  getCurrent(LocalPluginScope).contributionScope.get<Pair<WindowHeaderBarKey, (NoriaContext) -> Unit>>(HeaderBarWidgets)
    .filter { it.first == key }
    .forEach { (_, widget) -> widget(this) }
}

internal val branch: (NoriaContext) -> Unit = WindowHeaderBranchClosure
internal val collaboration: (NoriaContext) -> Unit = WindowHeaderCollaborationClosure
internal val actionLatencyWidget: (NoriaContext) -> Unit = WindowHeaderActionLatencyWidgetClosure

/** Registers the window header: how each window's [HeaderEntity] is drawn. */
fun ContributionScope.windowHeaderEntrypoint() {
  // Both renderer arguments are ignored. Every header draws the same way and finds its window
  // through LocalWindowEntity.
  entityRenderer(HeaderEntity) { _, _ -> composable { windowHeader() } }
}

/**
 * The header of the window: the workspace's name, the branch and collaboration widgets, and on the right the
 * background progress, the action latency widget, the extra window buttons and the notifications.
 */
@Composable
private fun windowHeader() {
  // Provided by dndWindow around the window's content.
  val window = LocalWindowEntity.current
  // Remembered, so the progress popup and the notifications share one exclusivity group across
  // recompositions.
  val popupGroup = remember { PopupExclusivityGroupId() }
  // Holds the open control centre popup, null when none; it is provided to the whole row below.
  val controlCenterPopup = remember { mutableStateOf<MainToolbarPopup?>(null) }
  CompositionLocalProvider(LocalControlCenterPopup provides controlCenterPopup) {
    Row(
      Modifier.fillMaxWidth().height(windowHeaderHeight).background(theme[ThemeKeys.backgroundPrimary]).padding(horizontal = 12.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      val context = noriaContext()
      context.lambda {
        // With no current workspace, the window's defaultTitle is shown.
        val name = currentWorkspace()?.readableName() ?: window.defaultTitle
        val renaming = window.renamingWorkspace
        composable {
          // While renaming, the field replaces the text and starts with the shown name, which is
          // the default title when there is no workspace.
          if (renaming) noriaContext().workspaceNameInput(window, name)
          else UiText(name, modifier = Modifier.widthIn(max = 240.dp))
        }
      }
      Spacer(Modifier.width(8.dp))
      branch(context)
      collaboration(context)
      // The weight takes all free width, which pushes everything after it to the right edge.
      Spacer(Modifier.weight(1f))
      // Capped at 320 dp, so a long progress title cannot crowd the row.
      Box(Modifier.widthIn(max = 320.dp)) {
        noriaContext().headerProgressIndicator(popupGroup)
      }
      actionLatencyWidget(context)
      context.lambda {
        val buttons = ExtraWindowButton.all()
        composable {
          for (button in buttons) {
            // Keyed by eid, so each button keeps its own state when the list changes.
            key(button.eid) { noriaContext().renderEntity(button, RenderLocation.Header) }
          }
        }
      }
      Spacer(Modifier.width(4.dp))
      context.notificationWidget(popupGroup)
    }
  }
}

/**
 * The workspace's [name] in a field that takes the focus: Enter renames the workspace to what it holds unless that is
 * empty, Escape leaves it; either way the field goes away and the focus goes back where it was.
 */
@Composable
private fun NoriaContext.workspaceNameInput(window: WindowEntity, name: String) {
  val pluginScope = LocalPluginScope.current
  // state keeps the text across recompositions. name only seeds it; a later change of name does
  // not reach the field.
  val text = state { createTextInputData(name) }
  // on the next frame (once what ran the action has put the focus back), the field takes it and keeps where it was
  val focusOwner = LocalFocusManager.current as? FocusOwner
  val requester = remember { FocusRequester() }
  // A plain array cell rather than state: writing it must not recompose, and onDispose still reads
  // the saved node.
  val previousFocus = remember { arrayOfNulls<FocusTargetNode>(1) }
  LaunchedEffect(Unit) {
    withFrameNanos {}
    // Saved before the request; saved after it, the node would be the field itself.
    previousFocus[0] = focusOwner?.activeFocusTargetNode
    requester.requestFocus()
  }
  // The focus goes back only to a node still attached. A node removed meanwhile gets nothing, and
  // no focus is moved.
  DisposableEffect(Unit) { onDispose { previousFocus[0]?.takeIf { it.isAttached }?.requestFocus() } }
  // A blank text renames nothing, but the field still closes. Clearing renamingWorkspace is what
  // removes the field, and that is skipped if the window is gone when the change runs.
  val done = { rename: Boolean ->
    val newName = text.readNonReactive().content
    if (rename && newName.isNotBlank()) currentWorkspace()?.let { setCurrentWorkspace(it.copy(name = newName)) }
    pluginScope.changeAsync { if (window.exists()) window[WindowEntity.renamingWorkspaceAttr] = false }
  }
  // 240 dp, the same as the cap on the name text, so the header keeps its layout when the field
  // opens.
  TextInput(textInputModel(text, onEscape = { done(false) }, onEnter = { done(true) }),
            Modifier.width(240.dp).focusRequester(requester), style = innerTextInputStyle())
}

/** The button style of the header: a ghost button, coloured only when hovered or pressed. */
@Composable
internal fun headerButtonStyle(): ButtonStyle = ButtonStyle(
  ButtonDecorations(),
  ButtonColors(
    default = Color.Transparent,
    hovered = theme[ThemeKeys.ghostButtonOffBackgroundHovered],
    pressed = theme[ThemeKeys.ghostButtonOffBackgroundPressed],
    textColorDefault = theme[ThemeKeys.textSecondary],
    textColorHovered = theme[ThemeKeys.textPrimary],
    textColorPressed = theme[ThemeKeys.textPrimary],
  ),
)

/** The first running background progress, and how many more there are; a click lists them all. Nothing when none runs. */
private fun NoriaContext.headerProgressIndicator(popupGroup: PopupExclusivityGroupId) = lambda {
  // showPopup lives in state, so the popup stays open when the list of progresses changes.
  val progresses = BackendProgressEntity.all().map { it.progress }
  val showPopup = state { false }
  composable {
    // With no progress running nothing is drawn, so the button and its popup go away together.
    val progress = progresses.firstOrNull()
    if (progress != null) {
      headerPopupButton(
        popup = WindowHeaderHeaderProgressIndicatorClosure1x1x1,
        tooltip = null,
        style = headerButtonStyle(),
        model = HeaderPopupButtonModel.InPlacePopup(showPopup, PopupPosition(), popupGroup),
        content = WindowHeaderHeaderProgressIndicatorClosure1x1x2(progress, progresses),
      )
    }
  }
}

/** Every running background progress: its title, how far it is and what it is doing. */
fun NoriaContext.progressesPopup() = composable {
  Column(Modifier.width(320.dp).padding(vertical = 6.dp)) {
    // Read inside the popup, so it lists what runs while it is open, not only the list the button
    // had.
    val progresses = BackendProgressEntity.all().map { it.progress }
    if (progresses.isEmpty()) {
      UiText("No background tasks", theme[ThemeKeys.textTertiary], Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
    }
    for (progress in progresses) {
      Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          ProgressSpinner(ProgressSpinnerType.ACCENTED)
          Spacer(Modifier.width(6.dp))
          UiText(progress.title, modifier = Modifier.weight(1f))
          // For example, a fraction of 0.456 shows as 46%. tnum gives the digits equal widths, so
          // the text does not jitter while it counts.
          progress.fraction?.let { fraction ->
            UiText((fraction * 100).roundToInt().toString() + "%", theme[ThemeKeys.textSecondary],
                   fontFeatures = fontFeaturesOf(FontFeatureTag.tnum))
          }
        }
        progress.details?.let { details ->
          UiText(details, theme[ThemeKeys.listItemTextSecondary], Modifier.padding(start = 20.dp, top = 2.dp))
        }
        // The bar shows only for a known fraction; without one, the spinner alone shows that the
        // task runs.
        progress.fraction?.let { fraction ->
          Box(Modifier.padding(start = 20.dp, top = 6.dp).fillMaxWidth().height(3.dp)
                .background(theme[ThemeKeys.border], RoundedCornerShape(2.dp))) {
            // Clamped to 0 to 1, so a fraction past either end draws an empty or a full bar. For
            // example, 0.25 fills a quarter.
            Box(Modifier.fillMaxWidth(fraction.toFloat().coerceIn(0f, 1f)).fillMaxHeight()
                  .background(theme[ThemeKeys.progressSpinnerAccented], RoundedCornerShape(2.dp)))
          }
        }
      }
    }
  }
}
