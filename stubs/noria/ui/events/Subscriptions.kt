// Stand-in for noria.ui.events: handlers of the events of the window the composition is in.
package noria.ui.events

import androidx.compose.runtime.RememberObserver
import noria.NoriaContext
import noria.ui.core.LocalWindow
import noria.windowManagement.api.Event
import noria.windowManagement.api.EventHandlerResult
import noria.windowManagement.api.Window
import noria.windowManagement.extensions.WindowEvent

/** Gives [handler] the window events of the window this composition is in, while this part of it stays. */
@Suppress("UNCHECKED_CAST")
fun NoriaContext.windowSubscription(handler: (Event<out WindowEvent>) -> EventHandlerResult) =
  subscription { event -> if (event.data is WindowEvent) handler(event as Event<WindowEvent>) else EventHandlerResult.Unhandled }

/** Gives [handler] every event of the window this composition is in, while this part of it stays. */
fun NoriaContext.subscription(handler: (Event<*>) -> EventHandlerResult) {
  val window = getCurrent(LocalWindow)
  composer.startReplaceableGroup(0x5b5c)
  val stored = composer.rememberedValue() as? Subscription
  if (stored != null && stored.window === window) {
    stored.handler = handler
  }
  else {
    stored?.dispose()
    composer.updateRememberedValue(Subscription(window, handler))
  }
  composer.endReplaceableGroup()
}

private class Subscription(val window: Window, var handler: (Event<*>) -> EventHandlerResult) : RememberObserver {
  private var unsubscribe: (() -> Unit)? = null

  override fun onRemembered() {
    if (unsubscribe == null) unsubscribe = window.subscribe { handler(it) }
  }

  override fun onForgotten() = dispose()
  override fun onAbandoned() = dispose()

  fun dispose() {
    unsubscribe?.invoke()
    unsubscribe = null
  }
}
