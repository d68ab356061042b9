// Stand-in for noria.ui.core: the window a composition is in, focus nodes, overlay hosts and boundaries.
package noria.ui.core

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.FontRasterizationSettings
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.lambda
import noria.windowManagement.api.Window

/** The window the composition is drawn in. */
val LocalWindow: ProvidableCompositionLocal<Window> = staticCompositionLocalOf { error("LocalWindow is not provided") }

/** How the text of the window is rasterized. */
val LocalFontRasterizationSettings: ProvidableCompositionLocal<FontRasterizationSettings> =
  compositionLocalOf { FontRasterizationSettings.PlatformDefault }

/** A place in the focus tree; [requester] moves the focus to it. */
class FocusNode(val requester: FocusRequester = FocusRequester()) {
  fun requestFocus() = requester.requestFocus()
}

/** A named layer that overlays (popups, dialogs) are drawn in. */
class OverlayHost(val name: String) {
  override fun toString() = "OverlayHost($name)"
}

val MainOverlayHost: OverlayHost = OverlayHost("main")

val windowHeaderHeight: Dp = 40.dp

/** Runs [content] in a part of the composition that re-runs by itself when what it read changes. */
fun NoriaContext.boundary(content: NoriaContext.() -> Unit) = lambda { content(this) }
