/*
 * Builds the body of a real native window. It creates an event handler and a side-effect object
 * that share pluginScope, windowEntity and window, and passes the side effect to
 * context.sideEffect. It replays the skeleton events through the handler, then subscribes the
 * handler to window events and registers a destroy callback for the window. Finally it renders a
 * Box whose focus data carries the native window, with focus data and content built from closures
 * over the window entity and its layout.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier

import fleet.compose.foundation.focusData
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.impl.Runtime
import noria.onDestroy
import noria.sideEffect
import noria.ui.events.windowSubscription
import noria.windowManagement.api.Event
import noria.windowManagement.api.Window
import noria.windowManagement.extensions.WindowEvent

internal class WindowViewRealWindowClosure2x1(
  private val skeletonEvents: List<Event<out WindowEvent>>,
  private val windowEntity: WindowEntity,
  private val modifier: Modifier,
  private val pluginScope: PluginScope,
  private val window: Window,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    val eventHandler = WindowViewRealWindowWindowEventHandlerClosure2x1x1(pluginScope, windowEntity, window)
    val windowSideEffect = WindowViewRealWindowClosure2x1x1(pluginScope, windowEntity, window)
    // windowSideEffect is handed to context.sideEffect here rather than being called directly in
    // this body.
    context.sideEffect {
      windowSideEffect()
    }
    // events that arrived before the subscription go through the same handler
    skeletonEvents.forEach {
      eventHandler(it)
    }

    // The replay loop runs before this call, so the handler has already seen every skeleton event
    // when it is subscribed.
    context.windowSubscription(eventHandler)

    context.onDestroy(WindowViewRealWindowClosure2x1x2(window))

    // The layout entity is read once, and the same value is captured by both the focus-data
    // closure and the content closure.
    val windowLayoutEntity = windowEntity.layout()
    Box(
      context,
      modifier.focusData { put(NativeWindowDataKey, window) }.focusData(
        Runtime.closure(
          arrayOf<Any?>(windowEntity, windowLayoutEntity),
          WindowViewRealWindowClosure2x1x3(windowEntity, windowLayoutEntity)
        )
      ),
      propagateMinConstraints = true,
      content = Runtime.closure(
        arrayOf<Any?>(windowLayoutEntity, windowEntity),
        WindowViewRealWindowClosure2x1x4(windowLayoutEntity, windowEntity)
      )
    )
  }
}
