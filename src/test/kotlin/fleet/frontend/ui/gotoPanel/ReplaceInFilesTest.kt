/*
 * Drives Replace in Files end to end on a headless window. A temporary folder with one two-line
 * file is opened in a Frontend, and Ctrl+Shift+R opens the panel. The search text goes into the
 * first text field, and once its match is listed the Replace with field is focused, filled and
 * applied. The test passes only when the file on disk holds the new text, so it covers the write
 * as well as the panel.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.withKeyDown
import fleet.frontend.Frontend
import noria.windowManagement.api.WindowManager
import java.nio.file.Files
import kotlin.test.Test

/** Replace in Files as a user does it: its key, the text to replace, a click into Replace with, the new text, Replace All. */
@OptIn(ExperimentalTestApi::class)
class ReplaceInFilesTest {
  @Test
  fun `Replace in Files replaces the typed text in the file on disk`() = runComposeUiTest {
    val folder = Files.createTempDirectory("ws")
    val file = Files.writeString(folder.resolve("alpha.txt"), "line one\nline three\n")
    val frontend = Frontend(folder, WindowManager(headless = true)) {}
    setContent { frontend.content() }
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("New Scratch File")).fetchSemanticsNodes().isNotEmpty() }
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { withKeyDown(Key.ShiftLeft) { pressKey(Key.R) } } }
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Replace with")).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasSetTextAction()).onFirst().performTextInput("three")
    // alpha.txt:2 names the match on the second line, the only line holding three, so waiting for
    // it makes sure the search has run before anything is replaced.
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("alpha.txt:2")).fetchSemanticsNodes().isNotEmpty() }
    onNode(hasText("Replace with")).performClick()
    // The search field also takes text and already holds three. Excluding it makes the wait end
    // only once the focus is on the Replace with field, so the next input cannot go into the
    // search.
    waitUntil(timeoutMillis = 10_000) { onAllNodes(isFocused() and hasSetTextAction() and hasText("three").not()).fetchSemanticsNodes().isNotEmpty() }
    onNode(isFocused() and hasSetTextAction()).performTextInput("THREE")
    waitForIdle()
    onNode(hasText("Replace All")).performClick()
    waitUntil(timeoutMillis = 10_000) { Files.readString(file) == "line one\nline THREE\n" }
  }
}
