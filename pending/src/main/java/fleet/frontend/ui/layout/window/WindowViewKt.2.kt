package fleet.frontend.ui.layout.window

import fleet.dock.api.DockExit
import fleet.dock.api.LocalStorage
import fleet.dock.api.ShipScope
import fleet.dock.connectors.LocalWorkspaceParams
import fleet.dock.connectors.WelcomeScreenParams
import fleet.dock.connectors.getDefaultShipDescriptor
import fleet.dock.connectors.launchWelcomeScreen
import fleet.dock.connectors.supervisorShipId
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.FrontendEntity
import fleet.frontend.closeFrontend
import fleet.frontend.isSupervisor
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.bringWindowToFront
import fleet.frontend.layout.deleteWindow
import fleet.frontend.layout.recovery.storeCurrentLayout
import fleet.frontend.layout.tryMarkWindowReused
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.ui.CloseInterceptorResult
import fleet.frontend.ui.CloseType
import fleet.frontend.ui.sortedInterceptors
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import noria.windowManagement.extensions.WindowManagerPropertyKeys
import noria.windowManagement.extensions.windowManager

// Serializes concurrent closeWindow calls
private val closeWindowMutex = Mutex()

suspend fun closeWindow(window: WindowEntity, checkInterceptors: Boolean) {
    val coroutineContext = currentCoroutineContext()
    closeWindowMutex.withLock {
        if (WindowEntity.all().size == 1) {
            val windowManager = windowManager()
            if (checkInterceptors) {
                // Any interceptor that doesn't let the close continue keeps the window open
                if (sortedInterceptors(CloseType.WORKSPACE).any { it.handle { } != CloseInterceptorResult.CONTINUE }) {
                    bringWindowToFront(window, windowManager)
                    return
                }
            }

            val shipScope = coroutineContext[ShipScope]!!
            val defaultShipDescriptor = coroutineContext.getDefaultShipDescriptor()
            val totalWindows = windowManager.get(WindowManagerPropertyKeys.windows)!!.count()
            if (isSupervisor()) {
                if (totalWindows > 1) {
                    deleteWindow(window)
                    return
                }
                getLogger().info { "Shutting down because last window is being closed" }
                storeCurrentLayout(coroutineContext[LocalStorage]!!)
                closeFrontend()
                deleteWindow(window)
                return
            }
            if (totalWindows == 1) {
                if (queryFrontendSettings(FleetFrontendSettingsKeys.showEmptyWorkspaceOnLastClosedWindow)) {
                    if (FrontendEntity.singleOrNull() != null) {
                        val windowIdToReuse = window.id?.let { tryMarkWindowReused(it) }
                        getLogger().info { "Closing frontend and showing welcome screen" }
                        val shipHandle = shipScope.launchWelcomeScreen(
                            defaultShipDescriptor, WelcomeScreenParams(
                                finalWindowId = windowIdToReuse,
                                shipStartReason = LocalWorkspaceParams.ShipStartReason.LastWindowClosed
                            )
                        )
                        shipHandle.await()
                        closeFrontend()
                    }
                    return
                } else {
                    getLogger().info { "Closing frontend and telling supervisor to shut down" }
                    val supervisorShip = shipScope.ships.value[supervisorShipId]?.handle?.await()
                    if (supervisorShip != null) {
                        supervisorShip.perform("closeIfHidden").await()
                        return
                    } else {
                        coroutineContext[DockExit]!!.quit(0)
                        return
                    }
                }
            } else {
                closeFrontend()
            }
        } else {
            // Not the last window: just remove it
            deleteWindow(window)
        }
    }
}
