package fleet.frontend

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.runComposeUiTest
import fleet.frontend.connection.ConnectionStatusEntity
import noria.windowManagement.api.WindowManager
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
    assertEquals(0, onAllNodes(hasText("Connecting to workspace…")).fetchSemanticsNodes().size)

    frontend.transactor.changeSync {
      ConnectionStatusEntity.single()[ConnectionStatusEntity.StatusAttr] = ConnectionStatusEntity.ConnectionStatus.Connecting
    }
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Connecting to workspace…")).fetchSemanticsNodes().isNotEmpty() }
  }
}
