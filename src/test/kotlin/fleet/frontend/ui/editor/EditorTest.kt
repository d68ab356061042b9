/*
 * Exercises the editor end to end in a headless window: typing, caret keys, file drops, search and
 * replace, soft wrap, folding, themes and the status bar's line ending, encoding and language
 * choices. start renders the Frontend inside a Box whose width reads a mutable state, so a test
 * can resize the UI while it runs. Most tests first call dropFile, which writes a file into the
 * folder and opens it through a window drop event. They then drive keys and the mouse and check
 * results in three places: status bar text, the transactor's database read with asOf, and the file
 * on disk.
 */
package fleet.frontend.ui.editor

import andel.text.Text
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.moveTo
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.rightClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.withKeyDown
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.asOf
import fleet.common.document.multiCaretEntity
import fleet.common.document.EditorEntity
import fleet.dock.api.ThemeId
import fleet.frontend.Frontend
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.editor.TextSearchSessionComponentEntity
import fleet.frontend.editor.occurrences
import fleet.frontend.editor.layout
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.theme.selectedThemeState
import fleet.frontend.theme.switchToTheme
import fleet.themes.DefaultTheme
import fleet.themes.LightTheme
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import noria.windowManagement.api.WindowManager
import noria.windowManagement.extensions.WindowEvent
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The editor, used as a user uses it on the program's own window. */
@OptIn(ExperimentalTestApi::class)
class EditorTest {
  /**
   * Each test instance gets a new folder, and JUnit by default makes one instance per test method,
   * so files from one test do not reach another.
   */
  private val folder: Path = Files.createTempDirectory("ws")
  /**
   * The width is read inside setContent, so assigning a new value recomposes the content at that
   * width; the soft wrap test narrows it to 500.dp.
   */
  private val width = mutableStateOf(1000.dp)

  private fun ComposeUiTest.start(): Frontend {
    val frontend = Frontend(folder, WindowManager(headless = true)) {}
    // Unlike the start helpers of the other test classes, this one does not wait for the UI;
    // dropFile and the tests wait for "New Scratch File" themselves.
    setContent { Box(Modifier.width(width.value)) { frontend.content() } }
    return frontend
  }

  /**
   * The match is by substring, so waiting for "1:1" is also satisfied by "11:1" or "21:1".
   */
  private fun ComposeUiTest.waitFor(text: String) =
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

  /** Drops [name] of the folder on the window, as a file manager does, and puts the caret at the start of its editor. */
  private fun ComposeUiTest.dropFile(frontend: Frontend, name: String, content: String, charset: Charset = Charsets.UTF_8): Path {
    // The content is written with the given charset before the drop, so the ISO-8859-1 test gets
    // single-byte accented letters on disk.
    val file = Files.writeString(folder.resolve(name), content, charset)
    waitFor("New Scratch File")
    // single() throws unless exactly one window exists.
    val window = frontend.windowManager.windows.single()
    // The drop is dispatched on the UI thread and carries the path as a string in a list.
    runOnUiThread { window.dispatch(WindowEvent.DroppedFiles(listOf(file.toString()))) }
    waitFor("1:1")
    // The click at a fixed point comes first, then Ctrl+Home (MoveHome with Ctrl held); waiting
    // for 1:1 again confirms the caret is back at the first line and column.
    onRoot().performMouseInput { click(Offset(300f, 120f)) }
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.MoveHome) } }
    waitFor("1:1")
    return file
  }

  /** Clicks the status bar's [button] and confirms [choice] in the list it opens. */
  private fun ComposeUiTest.choose(button: String, choice: String) {
    // The button is found by substring, so "CRLF" also finds a button whose text holds more than
    // that.
    onNodeWithText(button, substring = true).performClick()
    // "(current)" marks the present value in the opened list and shows that the list is up; its
    // filter is then the first text field.
    waitFor("(current)")
    onAllNodes(hasSetTextAction()).onFirst().performTextInput(choice)
    // Idle comes first so the filtered list has updated before Enter confirms its selected row.
    waitForIdle()
    onRoot().performKeyInput { pressKey(Key.Enter) }
  }

  /**
   * Reads the single editor's document text from the current database snapshot; single() fails if
   * there are no editors or several.
   */
  private fun Frontend.editorText(): String = transactor.db.asOf { EditorEntity.all().single().document.text.toString() }

  @Test
  fun `a scratch file opens in an editor from the empty group and takes typed text`() = runComposeUiTest {
    val frontend = start()
    waitFor("New Scratch File")
    onNodeWithText("New Scratch File").performClick()
    waitFor("1:1")
    onRoot().performMouseInput { click(Offset(300f, 120f)) }
    // After a and b the caret follows two characters, so the status bar reads 1:3.
    onRoot().performKeyInput { pressKey(Key.A); pressKey(Key.B) }
    waitUntil(timeoutMillis = 5_000) { frontend.editorText() == "ab" }
    waitFor("1:3")
  }

  @Test
  fun `a dropped file shows with line ending, encoding and language, and the keys move the caret`() = runComposeUiTest {
    val frontend = start()
    dropFile(frontend, "notes.txt", (1..300).joinToString("\r\n") { "line $it" })
    for (text in listOf("CRLF", "UTF-8", "Plain Text")) waitFor(text)
    onRoot().performKeyInput { pressKey(Key.DirectionDown); pressKey(Key.DirectionDown); pressKey(Key.MoveEnd) }
    waitFor("3:7")
    onRoot().performKeyInput { pressKey(Key.PageDown) }
    waitUntil(timeoutMillis = 5_000) {
      frontend.transactor.db.asOf { EditorEntity.all().single().multiCaretEntity.multiCaret.primaryCaret.offset } > 40
    }
  }

  @Test
  fun `Enter, Backspace, typing and undo change the file on disk`() = runComposeUiTest {
    val frontend = start()
    val file = dropFile(frontend, "a.txt", "one\ntwo\n")
    // End of "one", Enter, then x makes the text one, x, two; the waits read the disk, and no save
    // key is pressed.
    onRoot().performKeyInput { pressKey(Key.MoveEnd); pressKey(Key.Enter); pressKey(Key.X) }
    waitUntil(timeoutMillis = 5_000) { Files.readString(file) == "one\nx\ntwo\n" }
    // Backspace removes the x but keeps the new line break.
    onRoot().performKeyInput { pressKey(Key.Backspace) }
    waitUntil(timeoutMillis = 5_000) { Files.readString(file) == "one\n\ntwo\n" }
    // How much one Ctrl+Z reverts is left open: the test only asks that the text changes and that
    // the disk then matches the editor.
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.Z) } }
    waitUntil(timeoutMillis = 5_000) { frontend.editorText() != "one\n\ntwo\n" }
    waitUntil(timeoutMillis = 5_000) { Files.readString(file) == frontend.editorText() }
  }

  @Test
  fun `Ctrl+PageDown and Ctrl+PageUp in an editor switch to the next and the previous tab`() = runComposeUiTest {
    val frontend = start()
    dropFile(frontend, "one.txt", "one\n")
    // Ctrl+N opens Scratch 1 next to one.txt, and a click in the window comes before the tab keys.
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.N) } }
    waitFor("Scratch 1")
    onRoot().performMouseInput { click(Offset(300f, 120f)) }
    // Reads the title of the active tab of the first tab group that has one.
    fun active() = frontend.transactor.db.asOf { TabGroupEntity.all().firstNotNullOfOrNull { it.active }?.title }
    // From Scratch 1, Ctrl+PageDown must land on one.txt and Ctrl+PageUp must come back to Scratch
    // 1.
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.PageDown) } }
    waitUntil(timeoutMillis = 5_000) { active() == "one.txt" }
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.PageUp) } }
    waitUntil(timeoutMillis = 5_000) { active() == "Scratch 1" }
  }

  @Test
  fun `a right click opens the editor's context menu with Cut, Copy and Paste`() = runComposeUiTest {
    val frontend = start()
    dropFile(frontend, "b.txt", "some text\n")
    onRoot().performMouseInput { rightClick(Offset(300f, 120f)) }
    for (item in listOf("Cut", "Copy", "Paste")) waitFor(item)
    // Opening the menu must leave the document unchanged, so it still starts with the dropped
    // content.
    assertTrue(frontend.editorText().startsWith("some text"))
  }

  @Test
  fun `soft wrap wraps a long line again when the window narrows`() = runComposeUiTest {
    val frontend = start()
    // One line of 200 "word " pieces (1000 characters), then "short", then the empty line after
    // the final newline make three document lines.
    dropFile(frontend, "long.txt", "word ".repeat(200) + "\nshort\n")
    // Counts the visual lines of the layout's lines cache; soft wrap makes them more than the
    // document lines.
    fun visualLines() = frontend.transactor.db.asOf { EditorEntity.all().single().layout!!.linesCache!!.linesLayout().linesCount }
    // More than 3 visual lines for 3 document lines means the long line wrapped at 1000.dp.
    waitUntil(timeoutMillis = 5_000) { visualLines() > 3 }
    val wide = visualLines()
    // Halving the width must reflow the long line into more rows, while the assertion below shows
    // the document still has three lines.
    width.value = 500.dp
    waitUntil(timeoutMillis = 5_000) { visualLines() > wide }
    assertEquals(3, frontend.transactor.db.asOf { EditorEntity.all().single().document.text.lineCount })
  }

  @Test
  fun `a file of 900 000 lines opened through Go to File scrolls to its last line`() = runComposeUiTest {
    // The file is written before start, so the folder already holds it when Go to File lists
    // names.
    Files.writeString(folder.resolve("many.txt"), (1..900_000).joinToString("\n") { "line $it" })
    start()
    waitFor("New Scratch File")
    // Ctrl+Shift+N opens Go to File, and its query field is the first text input.
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { withKeyDown(Key.ShiftLeft) { pressKey(Key.N) } } }
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasSetTextAction()).onFirst().performTextInput("many")
    waitFor("many.txt")
    waitForIdle()
    onRoot().performKeyInput { pressKey(Key.Enter) }
    waitFor("1:1")
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.MoveEnd) } }
    waitFor("900000:12")
  }

  @Test
  fun `Ctrl+F searches as typed, F3 selects the next match, Replace All writes the file (a regex replacement's escaped $ as $), Escape gives the keys back to the text, ^ and $ match at each line`() = runComposeUiTest {
    val frontend = start()
    // Each of the two lines holds "two" once, so the query has two matches.
    val file = dropFile(frontend, "find.txt", "one two\ntwo one\n")
    fun focusedField() = onAllNodes(isFocused() and hasSetTextAction()).fetchSemanticsNodes()
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.F) } }
    waitUntil(timeoutMillis = 5_000) { focusedField().isNotEmpty() }
    // One character per call, so the search runs again as each letter is typed.
    for (c in "two") onNode(isFocused() and hasSetTextAction()).performTextInput("$c")
    // F3 moves to the next match, and the counter reads 2/2, the second of two.
    onRoot().performKeyInput { pressKey(Key.F3) }
    waitFor("2/2")
    frontend.transactor.changeSync { TextSearchSessionComponentEntity.all().single().let { it.query = it.query.copy(regex = true) } }  // as the Regex toggle
    // Ctrl+R shows the replace field; the wait ends when the focused text field no longer holds
    // "two", that is, when focus has left the find field.
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.R) } }
    waitUntil(timeoutMillis = 5_000) { focusedField().isNotEmpty() && onAllNodes(isFocused() and hasText("two")).fetchSemanticsNodes().isEmpty() }
    // The Kotlin literal is backslash, dollar, 2, because $ followed by a digit is not a template;
    // with regex on, the escaped dollar must insert a literal $ and not group 2.
    onNode(isFocused() and hasSetTextAction()).performTextInput("\\$2")
    waitUntil(timeoutMillis = 5_000) { frontend.transactor.db.asOf { TextSearchSessionComponentEntity.all().single().replaceInputData.content } == "\\$2" }
    // Ctrl+Enter runs Replace All, and both "two" become "$2" in the file on disk.
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.Enter) } }
    waitUntil(timeoutMillis = 5_000) { Files.readString(file) == "one $2\n$2 one\n" }
    // Escape closes the panel, leaving no focused text field and no Replace All, and the next key,
    // x, must land in the document.
    onRoot().performKeyInput { pressKey(Key.Escape) }
    waitUntil(timeoutMillis = 5_000) { focusedField().isEmpty() && onAllNodes(hasText("Replace All")).fetchSemanticsNodes().isEmpty() }
    waitForIdle()
    onRoot().performKeyInput { pressKey(Key.X) }
    waitUntil(timeoutMillis = 5_000) { "x" in frontend.editorText() }
    val lines = Text.fromString("radius alpha\nab one\nab two\nxab gamma\n")
    assertEquals(listOf(2, 1), listOf("^ab", "one$").map { occurrences(lines, TextSearchQuery(it, regex = true))?.size })
  }

  @Test
  fun `typing in the find field selects the nearest match from the caret at once`() = runComposeUiTest {
    val frontend = start()
    dropFile(frontend, "near.txt", "radius alpha\nab one\nab two\nxab gamma\n")
    onRoot().performKeyInput { pressKey(Key.DirectionDown); pressKey(Key.DirectionDown); withKeyDown(Key.CtrlLeft) { pressKey(Key.F) } }
    waitUntil(timeoutMillis = 5_000) { onAllNodes(isFocused() and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    for (c in "ab") onNode(isFocused() and hasSetTextAction()).performTextInput("$c")
    // "ab" occurs at offsets 13, 20 and 28; the match at the caret is the second, so the counter
    // reads 2/3 and the selection is 20 to 22.
    waitFor("2/3")
    val caret = frontend.transactor.db.asOf { EditorEntity.all().single().multiCaretEntity.multiCaret.primaryCaret }
    assertEquals(20L to 22L, caret.selectionStart to caret.selectionEnd)
  }

  @Test
  fun `the caret's mark on the scroll bar goes down the track with the caret`() = runComposeUiTest {
    val frontend = start()
    dropFile(frontend, "marks.txt", (1..300).joinToString("\n") { "line $it" })
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.MoveEnd) } }
    waitFor("300:9")
    // The status bar text's bounds serve as a landmark. The scan covers rows from half its top
    // down to its top, and columns from 30 left to 15 right of its right edge, clipped to the
    // image width, looking for the mark's colour.
    val status = onNodeWithText("Plain Text").fetchSemanticsNode().boundsInRoot
    fun markInLowerHalf(): Boolean {
      val image = onRoot().captureToImage().toPixelMap()
      return (status.top.toInt() / 2 until status.top.toInt()).any { y ->
        (status.right.toInt() - 30 until minOf(image.width, status.right.toInt() + 15)).any { x -> image[x, y] == Color(0xFFA8ADBD) }
      }
    }
    // Any matching pixel in that band passes, and that band lies in the lower half above the
    // status bar.
    waitUntil(timeoutMillis = 5_000) { markInLowerHalf() }
  }

  @Test
  fun `a click on the fold marker of a brace block folds its lines and another unfolds them`() = runComposeUiTest {
    val frontend = start()
    // Six document lines: "fun a() {", the two calls, "}", "end" and the empty line after the last
    // newline.
    dropFile(frontend, "f.kt", "fun a() {\n  one()\n  two()\n}\nend\n")
    fun folds() = frontend.transactor.db.asOf { EditorEntity.all().single().layout!!.editorMarkup!!.folds.size }
    // A fixed rectangle of pixels is captured before and after folding; the test only needs the
    // two captures to differ.
    fun secondAndThirdLines() = onRoot().captureToImage().toPixelMap().let { image -> (97 until 133).map { y -> (60 until 300).map { x -> image[x, y] } } }
    val unfolded = secondAndThirdLines()
    // The pointer moves to the marker's point and the UI settles before the click at the same
    // point.
    onRoot().performMouseInput { moveTo(Offset(46f, 86f)) }
    waitForIdle()
    onRoot().performMouseInput { click(Offset(46f, 86f)) }
    waitUntil(timeoutMillis = 5_000) { folds() == 1 }
    assertEquals(3, frontend.transactor.db.asOf { EditorEntity.all().single().layout!!.linesCache!!.linesLayout().linesCount })
    waitUntil(timeoutMillis = 5_000) { secondAndThirdLines() != unfolded } // the folded lines vanish from the screen
    mainClock.advanceTimeBy(1_000) // a second click right after the first is a double click
    onRoot().performMouseInput { click(Offset(46f, 86f)) }
    waitUntil(timeoutMillis = 5_000) { folds() == 0 }
  }

  @Test
  fun `the caret of an open editor takes the colour of a newly chosen theme`() = runComposeUiTest {
    val frontend = start()
    dropFile(frontend, "caret.txt", "text\n")
    // switchToTheme runs as a coroutine on the plugin scope, and the wait below polls screenshots
    // instead of joining it.
    frontend.pluginScope.launch { switchToTheme(ThemeId(LightTheme.id)) }
    val caret = (60 until 75).flatMap { x -> (70 until 100).map { y -> x to y } }  // around the caret at 1:1
    // The wait passes once any pixel in the box around the caret is black.
    waitUntil(timeoutMillis = 5_000) { onRoot().captureToImage().toPixelMap().let { image -> caret.any { (x, y) -> image[x, y] == Color.Black } } }
  }

  /** The selected theme is the program's, not a window's: the next test starts dark again. */
  @AfterTest
  fun darkAgain() {
    (selectedThemeState as MutableStateFlow).value = ThemeId(DefaultTheme.id) to 0L
  }

  @Test
  fun `choosing LF for a CRLF file writes it with LF and the status bar drops CRLF`() = runComposeUiTest {
    val frontend = start()
    val file = dropFile(frontend, "crlf.txt", "one\r\ntwo\r\n")
    waitFor("CRLF")
    // choose clicks the CRLF button and confirms LF; the file must then be rewritten with LF, and
    // no node may still contain CRLF.
    choose("CRLF", "LF")
    waitUntil(timeoutMillis = 5_000) { Files.readString(file) == "one\ntwo\n" }
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("CRLF", substring = true)).fetchSemanticsNodes().isEmpty() }
  }

  @Test
  fun `choosing UTF-8 for an ISO-8859-1 file rewrites it in UTF-8`() = runComposeUiTest {
    val frontend = start()
    // é and è are single bytes in ISO-8859-1, and Kotlin's String(ByteArray) decodes UTF-8, so the
    // check passes only after each becomes two UTF-8 bytes.
    val file = dropFile(frontend, "latin.txt", "caf\u00e9 cr\u00e8me\n", Charsets.ISO_8859_1)
    waitFor("ISO-8859-1")
    choose("ISO-8859-1", "UTF-8")
    waitUntil(timeoutMillis = 5_000) { String(Files.readAllBytes(file)) == "caf\u00e9 cr\u00e8me\n" }
    // Exact match here, so only a node reading just ISO-8859-1 keeps the wait going.
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("ISO-8859-1")).fetchSemanticsNodes().isEmpty() }
  }

  @Test
  fun `choosing Kotlin for a text file makes the status bar read Kotlin`() = runComposeUiTest {
    val frontend = start()
    dropFile(frontend, "notes.txt", "text\n")
    waitFor("Plain Text")
    choose("Plain Text", "Kotlin")
    // Taking the choice closes the list and leaves no text field; the status bar then reads
    // Kotlin.
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
    waitFor("Kotlin")
  }
}
