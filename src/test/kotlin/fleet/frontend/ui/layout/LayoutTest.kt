/*
 * Runs the window's layout actions through key strokes on a headless Frontend and checks their
 * effect in the database the window last drew. start registers a header-bar widget that captures
 * the last-rendered DB reference into shown. press sends a chord to the newest root and waits for
 * idle. query and waitFor read entities from that captured snapshot, so start must run before
 * either of them. Assertions read panels, splits, editors, settings and dialogs as entities rather
 * than pixels.
 */
package fleet.frontend.ui.layout

import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.asOf
import fleet.common.document.EditorEntity
import fleet.common.document.multiCaretEntity
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.Frontend
import fleet.frontend.dialogRenderer
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.DialogKey
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.addTab
import fleet.frontend.layout.leaves
import fleet.frontend.layout.showDialog
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.ui.db.LocalLastRenderedDbRef
import fleet.frontend.ui.layout.window.WindowHeaderBarKeys
import fleet.frontend.ui.layout.window.headerBarWidget
import fleet.util.AtomicRef
import noria.composable
import noria.model.Keymap
import noria.windowManagement.api.WindowManager
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

/** What a dialog of the test asks. */
data class Question(override val eid: Int) : Entity {
  /**
   * The companion is the entity type that new(Question) creates. An instance carries only its eid
   * and serves as the payload of the test dialog.
   */
  companion object : EntityType<Question>(Question::class, ::Question)
}

/** What the window's layout does, each started by its key strokes as a user does. */
@OptIn(ExperimentalTestApi::class)
class LayoutTest {
  /**
   * Meta on macOS and Ctrl elsewhere, so one chord list works on either platform.
   */
  private val primary = if (Keymap.isMac) Key.MetaLeft else Key.CtrlLeft

  private val folder = Files.createTempDirectory("ws")

  /** The snapshot the window last drew: the one its keys act on. */
  private var shown: AtomicRef<DB>? = null

  private fun ComposeUiTest.start(): Frontend {
    val frontend = Frontend(folder, WindowManager(headless = true)) {}
    // The widget is drawn with the window's header, so shown is set only once the window has
    // rendered. The reference it captures is what every later query reads.
    frontend.pluginScope.contributionScope.headerBarWidget(WindowHeaderBarKeys.branchSelector) { shown = it.getCurrent(LocalLastRenderedDbRef) }
    setContent { frontend.content() }
    waitUntil(timeoutMillis = 5_000) { shown != null }
    return frontend
  }

  /** Presses the last of [keys] while holding the others, in the window (the last root: a dialog when one is open). */
  private fun ComposeUiTest.press(keys: List<Key>) {
    // A dialog adds its own root, so the last root takes the keys whenever a dialog is open, and
    // the window's root takes them otherwise.
    onAllNodes(isRoot()).let { it[it.fetchSemanticsNodes().size - 1] }.performKeyInput {
      // Modifiers go down in list order, the last key is pressed and released, then the modifiers
      // come up in reverse order. For a single key both loops are empty.
      keys.dropLast(1).forEach { keyDown(it) }
      pressKey(keys.last())
      keys.dropLast(1).reversed().forEach { keyUp(it) }
    }
    waitForIdle()
  }

  /**
   * Runs f with the DB the window last drew as the current one, so entity reads see what is on
   * screen. shown!! throws if start has not run.
   */
  private fun <T> query(f: () -> T): T = shown!!.get().asOf { f() }

  /** Waits until the window shows [what], as a user does before the next key. */
  private fun ComposeUiTest.waitFor(what: () -> Boolean) = waitUntil(timeoutMillis = 5_000) { query(what) }

  private fun layout() = FleetWindowLayoutEntity.single()

  @Test
  fun `Alt+1, Alt+2 and Alt+3 show their panel, and the same key again hides it`() = runComposeUiTest {
    start()
    for ((key, panel) in listOf(
      Key.One to { layout().leftPanel }, Key.Two to { layout().rightPanel }, Key.Three to { layout().bottomPanel },
    )) {
      // Each key is pressed twice: the first press must show the panel and the second must hide it
      // again. The loop therefore leaves all three panels hidden before the next key.
      press(listOf(Key.AltLeft, key))
      waitFor { panel().visible }
      press(listOf(Key.AltLeft, key))
      waitFor { !panel().visible }
    }
  }

  @Test
  fun `Hide All Panels hides every shown panel and leaves the main panel`() = runComposeUiTest {
    start()
    press(listOf(Key.AltLeft, Key.One))
    waitFor { layout().leftPanel.visible }
    press(listOf(Key.AltLeft, Key.Three))
    waitFor { layout().leftPanel.visible && layout().bottomPanel.visible }
    press(listOf(primary, Key.ShiftLeft, Key.F12))
    waitFor { listOf(layout().leftPanel, layout().rightPanel, layout().bottomPanel).none { it.visible } }
    // Checked once after the wait, since Hide All Panels must leave the main panel shown.
    assertEquals(true, query { layout().mainPanel.visible })
  }

  @Test
  fun `Split Right makes a second split that the focus and move-tab keys move between, Unsplit All undoes it, a split left without tabs closes`() = runComposeUiTest {
    val frontend = start()
    // The tab is added straight to the DB. leaves().single() relies on the main panel still being
    // one split at this point.
    frontend.transactor.changeSync {
      val tab = new(TabEntity) { it[TabEntity.titleAttr] = "a.txt" }
      layout().mainPanel.leaves().single().addTab(this, tab, ShowOpts())
    }
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("a.txt")).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasText("a.txt"))[0].performClick()
    // Both are lambdas, so each waitFor reads the leaves and the focus from the snapshot current
    // at that moment, not from before the key.
    val leaves = { layout().mainPanel.leaves() }
    val focused = { layout().lastFocusedTabGroup }

    press(listOf(primary, Key.Backslash))  // Split Right: a second, empty split that gets the focus
    waitFor { leaves().size == 2 && focused() == leaves()[1] && leaves()[0].tabs.single().title == "a.txt" }
    press(listOf(primary, Key.AltLeft, Key.LeftBracket))  // Focus Previous Split View
    waitFor { focused() == leaves()[0] }
    press(listOf(primary, Key.AltLeft, Key.RightBracket))  // Focus Next Split View
    waitFor { focused() == leaves()[1] }
    press(listOf(primary, Key.AltLeft, Key.LeftBracket))
    waitFor { focused() == leaves()[0] }
    press(listOf(primary, Key.AltLeft, Key.ShiftLeft, Key.Backslash))  // Unsplit All
    waitFor { leaves().size == 1 && leaves()[0].tabs.single().title == "a.txt" }
    press(listOf(primary, Key.Backslash))
    waitFor { leaves().size == 2 }
    press(listOf(primary, Key.AltLeft, Key.LeftBracket))
    waitFor { focused() == leaves()[0] }
    press(listOf(primary, Key.AltLeft, Key.ShiftLeft, Key.RightBracket))  // Move Tab to Next Split: the split it leaves closes
    waitFor { leaves().size == 1 && leaves()[0].tabs.single().title == "a.txt" }
  }

  /**
   * Primary caret offsets of all editors, ordered by entity id so the list has a fixed order to
   * compare with.
   */
  private fun carets() = EditorEntity.all().sortedBy { it.eid }.map { it.multiCaretEntity.multiCaret.primaryCaret.offset.toInt() }

  private fun text() = EditorEntity.all().first().document.text.toString()

  private fun focusedSplit() = layout().mainPanel.leaves().indexOf(layout().lastFocusedTabGroup)

  @Test
  fun `after Split Down, Focus Previous Split and Unsplit the keys go to the editor the action focused`() = runComposeUiTest {
    start()
    press(listOf(primary, Key.N))
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("1:1")).fetchSemanticsNodes().isNotEmpty() }  // the editor on screen
    // Types abc and then Home, which leaves the only editor's caret at offset 0.
    for (key in listOf(Key.A, Key.B, Key.C, Key.MoveHome)) press(listOf(key))
    press(listOf(primary, Key.ShiftLeft, Key.Backslash))  // Split Down: the new split's editor
    waitFor { EditorEntity.all().size == 2 && layout().mainPanel.leaves().size == 2 }
    press(listOf(Key.MoveEnd))
    // The first value is the first editor, still at Home, at 0. The second is the new split's
    // editor after End, at the end of abc, at 3.
    waitFor { carets() == listOf(0, 3) }
    press(listOf(primary, Key.AltLeft, Key.LeftBracket))  // Focus Previous Split View: the first editor
    waitFor { focusedSplit() == 0 }
    press(listOf(Key.X))
    // x goes in at offset 0 of the shared text. The first caret moves to 1, and the second caret,
    // which lay after the insertion, shifts from 3 to 4.
    waitFor { text() == "xabc" && carets() == listOf(1, 4) }
    press(listOf(primary, Key.AltLeft, Key.RightBracket))
    waitFor { focusedSplit() == 1 }
    press(listOf(primary, Key.AltLeft, Key.Backslash))  // Unsplit from the second split: the first editor
    waitFor { layout().mainPanel.leaves().size == 1 }
    press(listOf(Key.Y))
    // After Unsplit the first editor has the focus with its caret at 1, so y lands between x and
    // a.
    waitFor { text() == "xyabc" }
  }

  @Test
  fun `a panel that holds a tab hides with its key and with Hide All Panels`() = runComposeUiTest {
    start()
    for (hide in listOf(listOf(Key.AltLeft, Key.One), listOf(primary, Key.ShiftLeft, Key.F12))) {
      press(listOf(Key.AltLeft, Key.One))
      waitFor { layout().leftPanel.visible }
      // Only the first round creates the scratch. In the second round the tab from the first round
      // is still in the hidden panel and comes back with it.
      if (EditorEntity.all().isEmpty()) press(listOf(primary, Key.N))  // a scratch in the left panel
      waitFor { layout().leftPanel.leaves().single().tabs.size == 1 && EditorEntity.all().size == 1 }
      press(hide)
      waitFor { !layout().leftPanel.visible }
      // A second of test clock passes before the check, so a hide that gets undone later still
      // fails the test.
      mainClock.advanceTimeBy(1_000)
      assertEquals(false, query { layout().leftPanel.visible })
    }
  }

  @Test
  fun `the window's title names the active tab and the folder`() = runComposeUiTest {
    val frontend = start()
    press(listOf(primary, Key.N))
    // The title joins the active tab's name and the folder name with an em dash; the first scratch
    // is Scratch 1.
    waitUntil(timeoutMillis = 5_000) { frontend.windowManager.windows.single().title == "Scratch 1 — ${folder.fileName}" }
  }

  @Test
  fun `zoom in and out step through the zoom levels and reset goes back to 100 percent`() = runComposeUiTest {
    start()
    val zoom = { queryFrontendSettings(FleetFrontendSettingsKeys.zoomLevel) }
    // From 1, zoom in goes to 1.1 and then 1.25, zoom out steps back to 1.1, reset returns to 1,
    // and zoom out from 1 gives 0.9. The floats are compared exactly, so the setting must hold
    // these values as written.
    press(listOf(primary, Key.Equals))
    waitFor { zoom() == 1.1f }
    press(listOf(primary, Key.Equals))
    waitFor { zoom() == 1.25f }
    press(listOf(primary, Key.Minus))
    waitFor { zoom() == 1.1f }
    press(listOf(primary, Key.Zero))
    waitFor { zoom() == 1f }
    press(listOf(primary, Key.Minus))
    waitFor { zoom() == 0.9f }
  }

  @Test
  fun `a dialog closes with Escape, and Enter runs its confirm action and closes it`() = runComposeUiTest {
    val frontend = start()
    val key = DialogKey<Question>("test.Question")
    // Every dialog shown with this key draws Proceed?, which is how the waits below tell that the
    // dialog is on screen.
    frontend.pluginScope.contributionScope.dialogRenderer(key, { it }) { _, _ -> composable { BasicText("Proceed?") } }
    // Counts runs of the dialog's default action: Escape must leave the count at 0, and Enter must
    // raise it to 1.
    var confirmed = 0
    fun show() {
      frontend.transactor.changeSync { showDialog(layout(), key, new(Question), defaultAction = { confirmed++ }) }
      waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Proceed?")).fetchSemanticsNodes().isNotEmpty() }
    }

    show()
    press(listOf(Key.Escape))
    waitFor { DialogEntity.all().isEmpty() }
    // The drawn text must also be gone before the second show(), or its wait could see the old
    // dialog.
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Proceed?")).fetchSemanticsNodes().isEmpty() }
    assertEquals(0, confirmed)

    show()
    press(listOf(Key.Enter))
    waitFor { DialogEntity.all().isEmpty() }
    assertEquals(1, confirmed)
  }

  @Test
  fun `Rename Workspace puts the name in a field, Enter renames the workspace, Enter on an empty name leaves it`() = runComposeUiTest {
    start()
    // The rename field is the only text field expected, so the count tells whether it is open.
    val fields = { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size }
    press(listOf(primary, Key.AltLeft, Key.ShiftLeft, Key.R))
    waitUntil(timeoutMillis = 5_000) { fields() == 1 }
    onNode(hasSetTextAction()).performTextReplacement("my project")
    press(listOf(Key.Enter))
    waitUntil(timeoutMillis = 5_000) { fields() == 0 && onAllNodes(hasText("my project")).fetchSemanticsNodes().isNotEmpty() }

    press(listOf(primary, Key.AltLeft, Key.ShiftLeft, Key.R))
    waitUntil(timeoutMillis = 5_000) { fields() == 1 }
    onNode(hasSetTextAction()).performTextClearance()
    press(listOf(Key.Enter))
    // Enter on an empty name closes the field, and my project must still be shown.
    waitUntil(timeoutMillis = 5_000) { fields() == 0 && onAllNodes(hasText("my project")).fetchSemanticsNodes().isNotEmpty() }
  }
}
