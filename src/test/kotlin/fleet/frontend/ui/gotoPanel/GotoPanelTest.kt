/*
 * Drives the goto panels headlessly against a folder prepared with alpha.txt, which has four
 * lines, and beta.txt. goto is the common path: it waits until no text field is on screen, presses
 * the stroke with all but its last key held, types the query into the first text field, waits for
 * the expected text and for idle, and then presses Enter unless confirm is false. Results are read
 * from the status bar's caret position and from activeTitle; an AfterTest hook puts the shared
 * theme state back to the default theme.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.withKeyDown
import com.jetbrains.rhizomedb.asOf
import fleet.dock.api.ThemeId
import fleet.frontend.Frontend
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.theme.selectedThemeState
import fleet.themes.DefaultTheme
import kotlinx.coroutines.flow.MutableStateFlow
import noria.windowManagement.api.WindowManager
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals

/** The goto panel used as a user uses it on the program's own window: its key, a query, Enter. */
@OptIn(ExperimentalTestApi::class)
class GotoPanelTest {
  /**
   * Each test instance gets its own folder with the two files, and some tests add more before
   * start.
   */
  private val folder: Path = Files.createTempDirectory("ws").also {
    Files.writeString(it.resolve("alpha.txt"), "line one\nline two\nline three\nline four\n")
    Files.writeString(it.resolve("beta.txt"), "nothing here\n")
  }

  private fun ComposeUiTest.start(): Frontend {
    val frontend = Frontend(folder, WindowManager(headless = true)) {}
    setContent { frontend.content() }
    waitFor("New Scratch File")
    return frontend
  }

  private fun ComposeUiTest.waitFor(text: String) =
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

  /**
   * Exact text match, unlike waitFor, so it counts only nodes that read exactly this text.
   */
  private fun ComposeUiTest.count(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().size

  /**
   * Each modifier is held around the rest, so [CtrlLeft, ShiftLeft] and N give Ctrl and Shift held
   * while N is pressed.
   */
  private fun ComposeUiTest.keys(modifiers: List<Key>, key: Key) = onRoot().performKeyInput {
    fun press(i: Int) { if (i == modifiers.size) pressKey(key) else withKeyDown(modifiers[i]) { press(i + 1) } }
    press(0)
  }

  /** Opens the panel with its key stroke, types [query] into its field and (if [confirm]) confirms the selected row. */
  private fun ComposeUiTest.goto(stroke: List<Key>, query: String, expected: String, confirm: Boolean = true) {
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }  // no panel left on screen
    // The last key of the stroke is pressed with the earlier ones held, so [CtrlLeft, L] is
    // Ctrl+L.
    keys(stroke.dropLast(1), stroke.last())
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    if (query.isNotEmpty()) onAllNodes(hasSetTextAction()).onFirst().performTextInput(query)
    waitFor(expected)
    waitForIdle()
    // Enter confirms the row selected once the UI is idle; with confirm false the panel stays open
    // for the caller.
    if (confirm) keys(emptyList(), Key.Enter)
  }

  private fun Frontend.activeTitle(): String? = transactor.db.asOf {
    TabGroupEntity.all().firstNotNullOfOrNull { it.active }?.title
  }

  @Test
  fun `Go to Action finds About by its name, Enter opens the About dialog, and the next tab, Tools, lists the open tool`() = runComposeUiTest {
    start()
    // Alt+1 opens the left panel, and its New Tab… is told apart from any other by the
    // LeftPanelSubtree ancestor tag.
    keys(listOf(Key.AltLeft), Key.One)
    val leftNewTab = hasText("New Tab…") and hasAnyAncestor(hasTestTag("LeftPanelSubtree"))
    waitUntil(timeoutMillis = 10_000) { onNode(leftNewTab).isDisplayed() }  // the panel on screen
    waitForIdle()
    onNode(leftNewTab).performClick()
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Scratch File")).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("Scratch File").performClick()
    waitFor("Scratch 1")
    keys(listOf(Key.CtrlLeft, Key.ShiftLeft), Key.A)
    waitFor("Actions")
    // Ctrl+PageDown moves the panel from Actions to its next tab, whose Active group lists the
    // open tools; Escape then closes it, so goto finds no text field left.
    keys(listOf(Key.CtrlLeft), Key.PageDown)
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Active")).fetchSemanticsNodes().isNotEmpty() }  // the open tools' group
    keys(emptyList(), Key.Escape)
    goto(listOf(Key.CtrlLeft, Key.ShiftLeft, Key.A), query = "abou", expected = "About")
    // The About dialog's text confirms that Enter ran the action.
    waitFor("Fleet 1.0")
  }

  @Test
  fun `Go to File opens the typed file, listed before those whose names only start so, with the caret on the typed line`() = runComposeUiTest {
    // The empty alpha-beta.txt also matches "alpha". Enter takes the selected row, so alpha.txt
    // ending up active shows it is ranked first, and the :3 suffix puts the caret at 3:1.
    Files.writeString(folder.resolve("alpha-beta.txt"), "")
    val frontend = start()
    goto(listOf(Key.CtrlLeft, Key.ShiftLeft, Key.N), query = "alpha:3", expected = "alpha.txt")
    waitFor("3:1")
    assertEquals("alpha.txt", frontend.activeTitle())
  }

  @Test
  fun `the Switcher, Ctrl held since Ctrl+Tab, activates the tab used before the current one when Ctrl is released`() = runComposeUiTest {
    val frontend = start()
    keys(listOf(Key.CtrlLeft), Key.N)
    waitFor("Scratch 1")
    keys(listOf(Key.CtrlLeft), Key.N)
    waitUntil(timeoutMillis = 10_000) { frontend.activeTitle() == "Scratch 2" }
    // Scratch 2 is active and Scratch 1 was used before it; this count covers the tab row before
    // the Switcher adds its own row.
    val tabRow = count("Scratch 1")
    // Ctrl stays down across the separate performKeyInput calls, so the Switcher stays open until
    // the keyUp below.
    onRoot().performKeyInput { keyDown(Key.CtrlLeft); pressKey(Key.Tab) }
    waitUntil(timeoutMillis = 10_000) { count("Scratch 1") > tabRow }  // the Switcher's row too
    waitForIdle()
    onRoot().performKeyInput { keyUp(Key.CtrlLeft) }
    // Releasing Ctrl must activate the previously used tab, Scratch 1.
    waitUntil(timeoutMillis = 10_000) { frontend.activeTitle() == "Scratch 1" }
  }

  @Test
  fun `Light chosen in Color Theme… turns the window light`() = runComposeUiTest {
    start()
    goto(listOf(Key.CtrlLeft, Key.ShiftLeft, Key.A), query = "color theme", expected = "Color Theme…")
    waitFor("Select color theme")
    // The theme list opens its own field, which is filtered to "light".
    onAllNodes(hasSetTextAction()).onFirst().performTextInput("light")
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Light")).fetchSemanticsNodes().isNotEmpty() }
    waitForIdle()
    keys(emptyList(), Key.Enter)
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
    // A luminance above 0.5 at pixel (1, 1) counts as a light window.
    waitUntil(timeoutMillis = 10_000) { onRoot().captureToImage().toPixelMap()[1, 1].luminance() > 0.5f }
  }

  /** The selected theme is the program's, not a window's: the next test starts dark again. */
  @AfterTest
  fun darkAgain() {
    (selectedThemeState as MutableStateFlow).value = ThemeId(DefaultTheme.id) to 0L
  }

  @Test
  fun `Go to Line moves the caret of the current editor, and Find in Files opens a match at its line`() = runComposeUiTest {
    start()
    goto(listOf(Key.CtrlLeft, Key.ShiftLeft, Key.N), query = "alpha", expected = "alpha.txt")
    waitFor("1:1")
    // Go to Line with 2:4; the panel's "from 1 to" text shows that the line prompt is up.
    goto(listOf(Key.CtrlLeft, Key.L), query = "2:4", expected = "from 1 to")
    waitFor("2:4")
    // "four" starts after the five characters of "line ", so opening the match puts the caret at
    // 4:6.
    goto(listOf(Key.CtrlLeft, Key.ShiftLeft, Key.F), query = "four", expected = "alpha.txt:4")
    waitFor("4:6")
  }

  @Test
  fun `Alt+Up in Find in Files brings back the query of the panel before`() = runComposeUiTest {
    start()
    // The first panel is left open with "three" typed, then closed by Escape without confirming.
    goto(listOf(Key.CtrlLeft, Key.ShiftLeft, Key.F), query = "three", expected = "alpha.txt:3", confirm = false)
    keys(emptyList(), Key.Escape)
    goto(listOf(Key.CtrlLeft, Key.ShiftLeft, Key.F), query = "", expected = "Find in Files", confirm = false)
    // Alt+Up in the new, empty field must bring back the earlier query "three".
    keys(listOf(Key.AltLeft), Key.DirectionUp)
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction() and hasText("three")).fetchSemanticsNodes().isNotEmpty() }
  }
}
