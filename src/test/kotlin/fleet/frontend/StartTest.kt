/*
 * Starts a frontend on a temporary workspace directory with a headless window manager. It checks
 * that one window opens. It checks that the connecting panel appears only after the connection
 * status is set to Connecting. It checks that a key press dispatched to the window moves the local
 * workspace's last-activity time to now or later.
 */
package fleet.frontend

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.rhizomedb.asOf
import fleet.api.UserActivityApi
import fleet.common.topology.providerById
import fleet.common.topology.service
import fleet.dock.connectors.LocalUserActivity
import fleet.frontend.connection.ConnectionStatusEntity
import noria.windowManagement.api.ElementState
import noria.windowManagement.extensions.LogicalKey
import noria.windowManagement.extensions.WindowEvent
import noria.windowManagement.api.WindowManager
import java.awt.event.KeyEvent
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class StartTest {
  @Test
  fun `the start opens a window for its window entity and draws what the DB says`() = runComposeUiTest {
    val windowManager = WindowManager(headless = true)
    val frontend = Frontend(Files.createTempDirectory("workspace"), windowManager) {}
    setContent { frontend.content() }
    waitUntil(timeoutMillis = 5_000) { windowManager.windows.size == 1 }
    // Before any status is set, the connecting panel must not be drawn.
    assertEquals(0, onAllNodes(hasText("Connecting to workspace…")).fetchSemanticsNodes().size)

    frontend.transactor.changeSync {
      // single() requires exactly one connection status entity to exist by now.
      ConnectionStatusEntity.single()[ConnectionStatusEntity.StatusAttr] = ConnectionStatusEntity.ConnectionStatus.Connecting
    }
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Connecting to workspace…")).fetchSemanticsNodes().isNotEmpty() }
  }

  @Test
  fun `a key pressed in the window is user activity that reaches the local workspace`() = runComposeUiTest {
    val windowManager = WindowManager(headless = true)
    val frontend = Frontend(Files.createTempDirectory("workspace"), windowManager) {}
    setContent { frontend.content() }
    waitUntil(timeoutMillis = 5_000) { windowManager.windows.size == 1 }
    // The cast fails the test if the local-workspace provider or its user-activity service is
    // missing.
    val activity = frontend.transactor.db.asOf { providerById("local-workspace")?.service(UserActivityApi)?.api as LocalUserActivity }
    // The time is taken before any key is dispatched, so only activity from this test counts.
    val before = System.currentTimeMillis()
    // the key events a window's platform listener hands it (a headless window has none); pressed until one is collected
    waitUntil(timeoutMillis = 5_000) {
      // A lastActivity of null is read as 0, which is below before, so the wait goes on and the
      // key is pressed again.
      windowManager.windows.single().dispatch(WindowEvent.KeyboardInput(LogicalKey(KeyEvent.VK_A), ElementState.Pressed))
      (activity.lastActivity.value ?: 0) >= before
    }
  }
}
