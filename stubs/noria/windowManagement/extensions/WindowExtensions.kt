// Stand-in for noria.windowManagement.extensions: the window events and what is read and set on windows.
package noria.windowManagement.extensions

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.WindowPlacement
import noria.windowManagement.api.Event
import noria.windowManagement.api.EventKind
import noria.windowManagement.api.Point
import noria.windowManagement.api.Screen
import noria.windowManagement.api.Size
import noria.windowManagement.api.Window
import noria.windowManagement.api.WindowManager
import noria.windowManagement.api.WindowManagerPropertyKey
import java.awt.Desktop
import java.awt.GraphicsEnvironment
import java.net.URI

/** What happens to a window; each kind's companion names the kind for [noria.windowManagement.api.letIfIs]. */
sealed class WindowEvent {
  companion object : EventKind<WindowEvent>(WindowEvent::class)

  class CloseRequested : WindowEvent() {
    companion object : EventKind<CloseRequested>(CloseRequested::class)
    override fun toString() = "CloseRequested"
  }

  data class FocusChanged(val focused: Boolean) : WindowEvent() {
    companion object : EventKind<FocusChanged>(FocusChanged::class)
  }

  data class Moved(val position: Point) : WindowEvent() {
    companion object : EventKind<Moved>(Moved::class)
  }

  data class Resized(val size: Size, val maximized: Boolean) : WindowEvent() {
    companion object : EventKind<Resized>(Resized::class)
  }

  data class FullScreenChanged(val fullScreen: Boolean) : WindowEvent() {
    companion object : EventKind<FullScreenChanged>(FullScreenChanged::class)
  }

  data class DroppedFiles(val files: List<String>) : WindowEvent() {
    companion object : EventKind<DroppedFiles>(DroppedFiles::class)
  }

  data class CursorMoved(val position: Point) : WindowEvent() {
    companion object : EventKind<CursorMoved>(CursorMoved::class)
  }

  data class MouseInput(val button: Int, val pressed: Boolean) : WindowEvent() {
    companion object : EventKind<MouseInput>(MouseInput::class)
  }

  data class KeyboardInput(val key: LogicalKey, val state: noria.windowManagement.api.ElementState) : WindowEvent() {
    companion object : EventKind<KeyboardInput>(KeyboardInput::class)
  }
}

val Event<WindowEvent.FocusChanged>.focused: Boolean get() = data.focused
val Event<WindowEvent.Moved>.windowMovedPosition: Point get() = data.position
val Event<WindowEvent.Resized>.size: Size get() = data.size
val Event<WindowEvent.Resized>.maximized: Boolean get() = data.maximized
val Event<WindowEvent.FullScreenChanged>.fullScreen: Boolean get() = data.fullScreen
val Event<WindowEvent.DroppedFiles>.windowDroppedFilesFiles: List<String> get() = data.files

operator fun Point.minus(other: Point): Point = Point(x - other.x, y - other.y)

object WindowManagerPropertyKeys {
  val windows: WindowManagerPropertyKey<List<Window>> = WindowManagerPropertyKey("windows") { it.windows }
}

/** The program's window manager: the last one created. */
fun windowManager(): WindowManager = WindowManager.current ?: error("no WindowManager was created")

/** Opens [url] in the browser, where the desktop has one. */
fun WindowManager.openUrl(url: String) {
  val desktop = if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()) Desktop.getDesktop() else null
  if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) desktop.browse(URI(url))
  else println("would open $url")
}

/** The screen the window is on, its origin in the virtual screen space. */
val Window.screen: Screen
  get() {
    val configuration = awtWindow?.graphicsConfiguration ?: return Screen("headless", Point(0f, 0f))
    val bounds = configuration.bounds
    return Screen(configuration.device.getIDstring(), Point(bounds.x.toFloat(), bounds.y.toFloat()))
  }

val Screen.position: Point get() = origin
val Screen.name: String get() = screenName

val Window.fullScreen: Boolean
  get() = awtWindow?.let { it.placement == WindowPlacement.Fullscreen } ?: fullScreenState

val Window.minimized: Boolean get() = awtWindow?.isMinimized ?: false

fun Window.setMinimumSize(size: Size) {
  minimumSize = size
  applyMinimumSize()
}

fun Window.setBackgroundColor(color: Color) {
  if (backgroundColor == color) return
  backgroundColor = color
  applyBackground()
}

fun Window.setCursorVisible(visible: Boolean) {
  if (cursorVisible == visible) return
  cursorVisible = visible
  applyCursor()
}
