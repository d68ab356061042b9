/*
 * Checks the window header on a headless Frontend: the workspace name, the backend progresses and
 * the unread-notification count. Progress and notification entities are written directly with
 * changeSync. Each step waits for the header to redraw before the next one runs.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import fleet.api.BackendProgress
import fleet.frontend.Frontend
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationState
import fleet.frontend.notifications.createNotification
import noria.windowManagement.api.WindowManager
import java.nio.file.Files
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class WindowHeaderTest {
  @Test
  fun `the header shows the workspace, the running progresses with their list, and the notifications`() = runComposeUiTest {
    // The workspace folder is a subdirectory named ws, so the header's exact text ws can be waited
    // for.
    val folder = Files.createDirectory(Files.createTempDirectory("header").resolve("ws"))
    val frontend = Frontend(folder, WindowManager(headless = true)) {}
    setContent { frontend.content() }
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("ws")).fetchSemanticsNodes().isNotEmpty() }

    frontend.transactor.changeSync {
      BackendProgressEntity.new { it[BackendProgressEntity.ProgressAttr] = BackendProgress("Indexing", 0.25, "Reading a.txt") }
      BackendProgressEntity.new { it[BackendProgressEntity.ProgressAttr] = BackendProgress("Resolving") }
    }
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Indexing")).fetchSemanticsNodes().isNotEmpty() }
    // Indexing is drawn and Resolving is counted as +1 more. The click on Indexing opens the list,
    // which shows Indexing's detail text and Resolving.
    onNodeWithText("+1 more").assertExists()
    onNodeWithText("Indexing").performClick()
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Reading a.txt")).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("Resolving").assertExists()

    frontend.transactor.changeSync { createNotification("The workspace is ready", "Opened") }
    // The unread count 1 appears for the new notification and goes away once its state is READ.
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("1")).fetchSemanticsNodes().isNotEmpty() }
    frontend.transactor.changeSync { NotificationEntity.single()[NotificationEntity.StateAttr] = NotificationState.READ }
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("1")).fetchSemanticsNodes().isEmpty() }
  }
}
