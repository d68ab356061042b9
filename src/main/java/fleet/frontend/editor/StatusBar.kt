package fleet.frontend.editor

import androidx.compose.runtime.Composable
import fleet.common.document.EditorEntity
import fleet.frontend.LocalPluginScope
import fleet.kernel.plugins.ContributionScope
import noria.NoriaContext
import noria.model.Trigger

/** The side of the status bar a widget sits on. */
enum class WidgetGroup { LEFT, RIGHT }

/** Where a widget asks to be among the widgets of its group. */
sealed interface WidgetPlacement {
  data object First : WidgetPlacement
  data object Last : WidgetPlacement
  /** Right of the widget [id]. */
  data class After(val id: String) : WidgetPlacement
  /** Left of the widget [id]. */
  data class Before(val id: String) : WidgetPlacement
}

/** A widget that a plugin adds to the editor's status bar. */
interface StatusBarWidget {
  val id: String
  val widgetGroup: WidgetGroup
  /**
   * A set, so a widget may make several requests at once, such as After one id and Before another.
   */
  val placementRequests: Set<WidgetPlacement>

  /** Draws the widget for [widgetEntity], the editor whose status bar shows it, if any. */
  @Composable
  fun render(widgetEntity: EditorEntity?)
}

/** An entry of the status bar's file details: a button when [trigger] is given, else a text. */
data class StatusBarExtension(val presentation: String, val trigger: Trigger? = null)

/**
 * Private keys: contributions go in and come out only through the functions below, which fix the
 * contributed types.
 */
private object StatusBarWidgets

private object StatusBarExtensions

fun ContributionScope.statusBarWidget(widget: StatusBarWidget) = contribute(StatusBarWidgets, widget)

/** Registers [provider], which gives the entry it adds to the status bar of an editor (or of no editor), if any. */
fun ContributionScope.statusBarExtension(provider: (EditorEntity?) -> StatusBarExtension?) = contribute(StatusBarExtensions, provider)

fun NoriaContext.statusBarWidgets(): List<StatusBarWidget> =
  getCurrent(LocalPluginScope).contributionScope.get(StatusBarWidgets)

/**
 * Every provider runs on each call; those that return null add nothing.
 */
fun NoriaContext.statusBarExtensions(editor: EditorEntity?): List<StatusBarExtension> =
  getCurrent(LocalPluginScope).contributionScope.get<(EditorEntity?) -> StatusBarExtension?>(StatusBarExtensions)
    .mapNotNull { it(editor) }
