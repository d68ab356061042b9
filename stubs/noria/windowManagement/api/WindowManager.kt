// Stand-in for noria.windowManagement: windows are Compose for desktop windows (or, with no display, drawn
// in the composition that asks for them); their AWT events come to subscribers as noria window events.
package noria.windowManagement.api

import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.draganddrop.awtTransferable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.FontRasterizationSettings
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.rememberWindowState
import kotlinx.coroutines.flow.drop
import noria.ui.core.LocalFontRasterizationSettings
import noria.ui.core.LocalWindow
import noria.windowManagement.extensions.WindowEvent
import java.awt.AWTEvent
import java.awt.Component
import java.awt.Container
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Frame
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.event.AWTEventListener
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.MouseEvent
import java.awt.event.WindowEvent as AwtWindowEvent
import java.awt.event.WindowFocusListener
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import javax.swing.SwingUtilities
import kotlin.reflect.KClass

data class Point(val x: Float, val y: Float)

data class Size(val width: Float, val height: Float)

enum class EventHandlerResult { Handled, Unhandled }

/** An event that came to [window]; [data] tells what happened. */
class Event<out T : Any>(val window: Window?, val data: T) {
  override fun toString() = "Event($data)"
}

/** A kind of events, matched by the class of their data. */
open class EventKind<T : Any>(val type: KClass<T>)

/** Runs [f] if [this] is of [kind]. */
@Suppress("UNCHECKED_CAST")
inline fun <T : Any> Event<*>.letIfIs(kind: EventKind<T>, f: (Event<T>) -> Unit) {
  if (kind.type.isInstance(data)) f(this as Event<T>)
}

data class Screen(internal val screenName: String, internal val origin: Point)

/** A window of the program: a Compose for desktop window, or none when headless. */
class Window(val windowId: Long, val windowManager: WindowManager) {
  var awtWindow: ComposeWindow? = null
    private set
  /** The title the program gives the window. */
  var title: String = ""
    internal set
  internal var minimumSize: Size? = null
  internal var backgroundColor: Color? = null
  internal var cursorVisible: Boolean = true
  internal var fullScreenState: Boolean = false
  private val handlers = CopyOnWriteArrayList<(Event<*>) -> EventHandlerResult>()
  private val detach = ArrayList<() -> Unit>()
  private val savedCursors = HashMap<Component, Cursor?>()

  /** Registers [handler]; the latest registered gets events first. Returns what unregisters it. */
  fun subscribe(handler: (Event<*>) -> EventHandlerResult): () -> Unit {
    handlers.add(handler)
    return { handlers.remove(handler) }
  }

  /** Gives [event] to the subscribers, the latest first, until one handles it. */
  fun dispatch(event: WindowEvent): EventHandlerResult {
    if (event is WindowEvent.FullScreenChanged) fullScreenState = event.fullScreen
    val e = Event(this, event)
    for (handler in handlers.reversed()) {
      if (handler(e) == EventHandlerResult.Handled) return EventHandlerResult.Handled
    }
    return EventHandlerResult.Unhandled
  }

  internal fun applyMinimumSize() {
    val size = minimumSize ?: return
    awtWindow?.minimumSize = Dimension(size.width.toInt(), size.height.toInt())
  }

  internal fun applyBackground() {
    val color = backgroundColor ?: return
    awtWindow?.background = java.awt.Color(color.toArgb(), true)
  }

  internal fun applyCursor() {
    val w = awtWindow ?: return
    if (cursorVisible) {
      savedCursors.forEach { (c, cursor) -> c.cursor = cursor }
      savedCursors.clear()
      return
    }
    fun hide(c: Component) {
      if (c !in savedCursors) savedCursors[c] = if (c.isCursorSet) c.cursor else null
      c.cursor = blankCursor
      if (c is Container) c.components.forEach { hide(it) }
    }
    hide(w)
  }

  internal fun attach(window: ComposeWindow) {
    awtWindow = window
    // the key strokes AWT would use to move the focus (Ctrl+Tab, Ctrl+Shift+Tab, …) go to the window's key handling instead
    disableFocusTraversalKeys(window)
    applyMinimumSize()
    applyBackground()
    if (!cursorVisible) applyCursor()
    val focus = object : WindowFocusListener {
      override fun windowGainedFocus(e: AwtWindowEvent) { dispatch(WindowEvent.FocusChanged(true)) }
      override fun windowLostFocus(e: AwtWindowEvent) { dispatch(WindowEvent.FocusChanged(false)) }
    }
    val component = object : ComponentAdapter() {
      override fun componentMoved(e: ComponentEvent) {
        dispatch(WindowEvent.Moved(Point(window.x.toFloat(), window.y.toFloat())))
      }

      override fun componentResized(e: ComponentEvent) {
        val maximized = window.extendedState and Frame.MAXIMIZED_BOTH == Frame.MAXIMIZED_BOTH
        dispatch(WindowEvent.Resized(Size(window.width.toFloat(), window.height.toFloat()), maximized))
      }
    }
    val mouse = AWTEventListener { e ->
      if (e is MouseEvent && (e.component === window || SwingUtilities.getWindowAncestor(e.component) === window)) {
        when (e.id) {
          MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_DRAGGED -> {
            val p = SwingUtilities.convertPoint(e.component, e.point, window)
            dispatch(WindowEvent.CursorMoved(Point(p.x.toFloat(), p.y.toFloat())))
          }
          MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED ->
            dispatch(WindowEvent.MouseInput(e.button, e.id == MouseEvent.MOUSE_PRESSED))
        }
      }
    }
    val keys = AWTEventListener { e ->
      if (e is java.awt.event.KeyEvent && (e.component === window || SwingUtilities.getWindowAncestor(e.component) === window)) {
        when (e.id) {
          java.awt.event.KeyEvent.KEY_PRESSED ->
            dispatch(WindowEvent.KeyboardInput(noria.windowManagement.extensions.LogicalKey(e.keyCode), ElementState.Pressed))
          java.awt.event.KeyEvent.KEY_RELEASED ->
            dispatch(WindowEvent.KeyboardInput(noria.windowManagement.extensions.LogicalKey(e.keyCode), ElementState.Released))
        }
      }
    }
    window.addWindowFocusListener(focus)
    Toolkit.getDefaultToolkit().addAWTEventListener(keys, AWTEvent.KEY_EVENT_MASK)
    window.addComponentListener(component)
    Toolkit.getDefaultToolkit().addAWTEventListener(mouse, AWTEvent.MOUSE_EVENT_MASK or AWTEvent.MOUSE_MOTION_EVENT_MASK)
    detach += {
      window.removeWindowFocusListener(focus)
      window.removeComponentListener(component)
      Toolkit.getDefaultToolkit().removeAWTEventListener(mouse)
      Toolkit.getDefaultToolkit().removeAWTEventListener(keys)
    }
  }

  internal fun detach() {
    detach.forEach { it() }
    detach.clear()
    awtWindow = null
  }

  private fun disableFocusTraversalKeys(c: java.awt.Component) {
    c.focusTraversalKeysEnabled = false
    if (c is Container) c.components.forEach { disableFocusTraversalKeys(it) }
  }

  override fun toString() = "Window($windowId)"

  private companion object {
    val blankCursor: Cursor by lazy {
      Toolkit.getDefaultToolkit().createCustomCursor(BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), java.awt.Point(0, 0), "blank")
    }
  }
}

class WindowManagerPropertyKey<T>(val name: String, val read: (WindowManager) -> T)

/** The program's windows; [headless] draws them in the composition that opens them, with no AWT window. */
class WindowManager(val headless: Boolean = false, private val quit: () -> Unit = {}) {
  private val open = CopyOnWriteArrayList<Window>()

  val windows: List<Window> get() = open.toList()

  /** The clipboard the windows share: the system's, or the manager's own when [headless]. */
  val clipboard: java.awt.datatransfer.Clipboard by lazy {
    if (headless) java.awt.datatransfer.Clipboard("windows") else Toolkit.getDefaultToolkit().systemClipboard
  }

  init {
    current = this
  }

  operator fun <T> get(key: WindowManagerPropertyKey<T>): T = key.read(this)

  fun createWindow(windowId: Long): Window = Window(windowId, this)

  fun quit() = quit.invoke()

  internal fun opened(window: Window) {
    if (window !in open) open += window
  }

  internal fun closed(window: Window) {
    open -= window
  }

  /** Opens a window for [windowId] and draws [content] in it. */
  @Composable
  fun NativeWindow(
    windowId: Long,
    title: String?,
    icons: List<ByteArray> = emptyList(),
    fontRasterizationSettings: FontRasterizationSettings? = null,
    content: @Composable (Window) -> Unit,
  ) {
    val window = remember(windowId) { createWindow(windowId) }
    NativeWindow(window, title, icons, fontRasterizationSettings) { content(window) }
  }

  /** Opens [window] natively (inline when headless), gives it [LocalWindow] and draws [content] in it. */
  @Composable
  fun NativeWindow(
    window: Window,
    title: String?,
    icons: List<ByteArray> = emptyList(),
    fontRasterizationSettings: FontRasterizationSettings? = null,
    content: @Composable () -> Unit,
  ) {
    DisposableEffect(window) {
      opened(window)
      onDispose { closed(window) }
    }
    SideEffect { window.title = title.orEmpty() }
    val provided: @Composable () -> Unit = {
      val raster = fontRasterizationSettings ?: LocalFontRasterizationSettings.current
      CompositionLocalProvider(LocalWindow provides window, LocalFontRasterizationSettings provides raster, content = content)
    }
    if (headless) {
      provided()
      return
    }
    val state = rememberWindowState()
    androidx.compose.ui.window.Window(
      onCloseRequest = { window.dispatch(WindowEvent.CloseRequested()) },
      state = state,
      title = title ?: "",
    ) {
      val awt = this.window
      DisposableEffect(awt) {
        window.attach(awt)
        onDispose { window.detach() }
      }
      LaunchedEffect(awt, icons) {
        val images = icons.mapNotNull { ImageIO.read(ByteArrayInputStream(it)) }
        if (images.isNotEmpty()) awt.iconImages = images
      }
      LaunchedEffect(state) {
        snapshotFlow { state.placement == WindowPlacement.Fullscreen }.drop(1).collect {
          window.dispatch(WindowEvent.FullScreenChanged(it))
        }
      }
      val drop = remember(window) {
        object : DragAndDropTarget {
          override fun onDrop(event: DragAndDropEvent): Boolean {
            val files = event.awtTransferable.getTransferData(DataFlavor.javaFileListFlavor) as List<*>
            window.dispatch(WindowEvent.DroppedFiles(files.filterIsInstance<File>().map { it.absolutePath }))
            return true
          }
        }
      }
      Box(Modifier.fillMaxSize().dragAndDropTarget({ it.awtTransferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor) }, drop)) {
        provided()
      }
    }
  }

  companion object {
    @Volatile
    var current: WindowManager? = null
      private set
  }
}
