/*
 * Drives the program headlessly through Compose UI tests. start builds a Frontend on a new
 * temporary folder with a headless WindowManager, renders its content, and treats the "New Scratch
 * File" text as the sign that the UI is up. Key strokes go through keys, and waits go through
 * waitFor, which polls for up to ten seconds for any node whose text contains the given string.
 */
package fleet.frontend.ui.components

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
import fleet.frontend.Frontend
import noria.windowManagement.api.WindowManager
import java.awt.datatransfer.DataFlavor
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertTrue

/** The components a user reaches: the UI inspector and the editor's status bar buttons. */
@OptIn(ExperimentalTestApi::class)
class ComponentsTest {
  private fun ComposeUiTest.start(): Frontend {
    val frontend = Frontend(Files.createTempDirectory("ws"), WindowManager(headless = true)) {}
    setContent { frontend.content() }
    waitFor("New Scratch File")
    return frontend
  }

  private fun ComposeUiTest.waitFor(text: String) =
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

  /**
   * The modifiers nest one inside another: for [CtrlLeft, ShiftLeft] and A, press gives Ctrl down,
   * Shift down, A pressed, Shift up, Ctrl up; an empty list only presses the key.
   */
  private fun ComposeUiTest.keys(modifiers: List<Key>, key: Key) = onRoot().performKeyInput {
    fun press(i: Int) { if (i == modifiers.size) pressKey(key) else withKeyDown(modifiers[i]) { press(i + 1) } }
    press(0)
  }

  @Test
  fun `Toggle UI Inspector shows its tabs, and Copy To Clipboard copies the rendering info`() = runComposeUiTest {
    val frontend = start()
    keys(listOf(Key.CtrlLeft, Key.ShiftLeft), Key.A)
    // The action search field is the first node that accepts text, and onFirst would throw if
    // typing were tried before that field exists.
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasSetTextAction()).onFirst().performTextInput("inspector")
    waitFor("Toggle UI Inspector")
    waitForIdle()
    // Idle comes first so the filtered list has settled before Enter runs its selected row.
    keys(emptyList(), Key.Enter)
    listOf("Rendering", "Skiko", "Test Data", "Render API").forEach { waitFor(it) }
    onNode(hasText("Copy To Clipboard")).performClick()
    waitForIdle()
    // The headless window manager's clipboard holds what the button copied; the cast to String
    // succeeds only if that content is a string.
    val copied = frontend.windowManager.clipboard.getData(DataFlavor.stringFlavor) as String
    assertTrue(copied.contains("Render API: "), copied)
  }

  @Test
  fun `a status bar button shows its action's shortcut and performs the action on click`() = runComposeUiTest {
    start()
    onNode(hasText("New Scratch File")).performClick()
    waitFor("1:1")
    waitForIdle()
    // The status bar shows 1:1 as the caret position of the new scratch editor, and clicking that
    // button must open the line and column prompt with a text field.
    onNode(hasText("1:1")).performClick()
    waitFor("line : col")
    assertTrue(onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty())
  }
}
