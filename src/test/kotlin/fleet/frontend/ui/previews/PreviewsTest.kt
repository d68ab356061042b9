/*
 * Opens files that the editor does not show at once, then checks the message view and its link to
 * the editor. Each test builds a Frontend on the instance's temporary folder. It opens the file
 * through Go to File with Ctrl+Shift+N, its name and Enter, then clicks the message's link. It
 * then reads the active tab's title and view type from the DB.
 */
package fleet.frontend.ui.previews

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.withKeyDown
import com.jetbrains.rhizomedb.asOf
import fleet.frontend.Frontend
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.navigation.ViewTypeId
import fleet.frontend.navigation.editorViewTypeId
import noria.windowManagement.api.WindowManager
import java.io.RandomAccessFile
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals

/** Files the editor does not show at once, opened as a user does: Go to File, their name, Enter; then the view's link. */
@OptIn(ExperimentalTestApi::class)
class PreviewsTest {
  /**
   * bytes.bin holds the 256 byte values 0 to 255 in order. huge.txt starts with 2000 lines of text
   * and is then extended by setLength to 21 MiB, that is 22,020,096 bytes.
   */
  private val folder: Path = Files.createTempDirectory("ws").also {
    Files.write(it.resolve("bytes.bin"), ByteArray(256) { i -> i.toByte() })
    RandomAccessFile(it.resolve("huge.txt").toFile(), "rw").use { f ->
      f.write("text\n".repeat(2000).toByteArray())
      f.setLength(21L * 1024 * 1024)
    }
  }

  private fun ComposeUiTest.waitFor(text: String) =
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

  /**
   * query is typed into the first text field, and expected is the text the result list must show
   * before Enter is pressed.
   */
  private fun ComposeUiTest.openWithGotoFile(query: String, expected: String): Frontend {
    val frontend = Frontend(folder, WindowManager(headless = true)) {}
    setContent { frontend.content() }
    waitFor("New Scratch File")
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { withKeyDown(Key.ShiftLeft) { pressKey(Key.N) } } }
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasSetTextAction()).onFirst().performTextInput(query)
    waitFor(expected)
    // Lets the list settle on the matching row before Enter.
    waitForIdle()
    onRoot().performKeyInput { pressKey(Key.Enter) }
    // the panel's preview shows the same view: wait until the panel is gone
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
    return frontend
  }

  /**
   * Takes the first tab group with an active tab and gives its title and, for realized content,
   * its view's type id. The type is null for unrealized content, and the pair is null when no
   * group has an active tab.
   */
  private fun Frontend.activeView(): Pair<String, ViewTypeId?>? = transactor.db.asOf {
    TabGroupEntity.all().firstNotNullOfOrNull { it.active }?.let { it.title to (it.content as? TabContent.Realized)?.viewEntity?.typeId }
  }

  @Test
  fun `a file too big for the editor opens as a message, and Open anyway puts its editor in the tab`() = runComposeUiTest {
    val frontend = openWithGotoFile("huge", "huge.txt")
    waitFor("too large")
    onAllNodes(hasText("Open anyway")).onFirst().performClick()
    // Checked on the DB, without waiting for the editor to lay out 21 MB of text.
    repeat(100) { if (frontend.activeView()?.second != editorViewTypeId) Thread.sleep(100) }
    assertEquals("huge.txt" to editorViewTypeId, frontend.activeView())
  }

  @Test
  fun `a binary file opens as a message with its links, and Open file anyway opens its editor`() = runComposeUiTest {
    val frontend = openWithGotoFile("bytes", "bytes.bin")
    waitFor("Binary file")
    onAllNodes(hasText("Open file anyway")).onFirst().performClick()
    waitUntil(timeoutMillis = 10_000) { frontend.activeView() == "bytes.bin" to editorViewTypeId }
  }
}
