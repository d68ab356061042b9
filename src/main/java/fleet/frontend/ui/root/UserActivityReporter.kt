/*
 * Sets up one shared signal flow for a Noria context and hands it to two consumers. The flow is
 * created and remembered first. A window-event subscription then passes every window event, with
 * that flow, to one closure. A one-time launch passes the same flow to another closure for each
 * UserActivityApi entry. Each of these steps runs in its own numbered runtime scope.
 */
package fleet.frontend.ui.root

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import fleet.api.UserActivityApi
import fleet.common.topology.each
import fleet.compose.theme.launchOnce
import fleet.kernel.rete.launchOnEach

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

import noria.NoriaContext
import noria.ui.events.subscription
import noria.windowManagement.api.EventHandlerResult
import noria.windowManagement.api.letIfIs
import noria.windowManagement.extensions.WindowEvent

@Composable
fun NoriaContext.userActivityReporter() {
  noria.impl.Runtime.enterScope(this, 2146)
  // remember(Unit) keeps a single flow across recompositions; with 5 extra buffer slots and
  // DROP_OLDEST, emitting never suspends, and only the five newest signals waiting for a consumer
  // are kept.
  val userActivityFlow = remember(Unit) {
    MutableSharedFlow<Unit>(
      extraBufferCapacity = 5,
      onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
  }
  noria.impl.Runtime.exitScope(this)

  noria.impl.Runtime.enterScope(this, 2147)
  subscription { event ->
    event.letIfIs(WindowEvent, UserActivityReporterUserActivityReporterClosure1x1(userActivityFlow))
    // Every event is reported as Unhandled, so this subscription only observes and never consumes
    // window events.
    EventHandlerResult.Unhandled
  }
  noria.impl.Runtime.exitScope(this)

  noria.impl.Runtime.enterScope(this, 2148)
  launchOnce {
    UserActivityApi.each().launchOnEach(UserActivityReporterUserActivityReporterClosure2x1(userActivityFlow))
  }
  noria.impl.Runtime.exitScope(this)
}
