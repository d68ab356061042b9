/*
 * Exercises tab groups through the UI of a headless Frontend on an empty temporary folder. It
 * covers the empty group's placeholder, opening, switching and closing scratch tabs, close buttons
 * shown by hover or Ctrl, preview tabs and a side panel's plus button. Tests act with clicks,
 * mouse moves and keys, and check state by reading from the DB the first group that has tabs.
 * openTwo leaves two scratch tabs in one group with the second one active, and several tests start
 * from that state.
 */
package fleet.frontend.ui.tabs

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.withKeyDown
import com.jetbrains.rhizomedb.asOf
import fleet.frontend.Frontend
import fleet.frontend.actions.actions
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.addTab
import fleet.frontend.layout.leaves
import noria.model.Action
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.Propagate
import noria.windowManagement.api.ElementState
import noria.windowManagement.api.WindowManager
import noria.windowManagement.extensions.Keys
import noria.windowManagement.extensions.WindowEvent
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

/** Tab groups and their rows of tabs, used as a user does on the program's own window. */
@OptIn(ExperimentalTestApi::class)
class TabsTest {
  private fun ComposeUiTest.start(): Frontend {
    val frontend = Frontend(Files.createTempDirectory("ws"), WindowManager(headless = true)) {}
    setContent { frontend.content() }
    return frontend
  }

  /**
   * With present false, the wait is for no node to show the text, as after a tab closes.
   */
  private fun ComposeUiTest.waitFor(text: String, present: Boolean = true) =
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == present }

  /** The titles of the group with tabs and the title of its active one, as the DB has them. */
  private fun Frontend.groupWithTabs(): Pair<List<String>, String?> = transactor.db.asOf {
    // When no group has tabs, the result is an empty list and null.
    val group = TabGroupEntity.all().firstOrNull { it.tabs.isNotEmpty() } ?: return@asOf emptyList<String>() to null
    group.tabs.map { it.title } to group.active?.title
  }

  /** The header of the tab titled [title] (its text is drawn twice, the second copy measuring its width). */
  private fun ComposeUiTest.header(title: String) = onAllNodesWithText(title).onFirst()

  /** Opens two scratch tabs: one from the placeholder's row, one with Ctrl+N. */
  private fun ComposeUiTest.openTwo(frontend: Frontend) {
    // The placeholder row makes Scratch 1 and Ctrl+N makes Scratch 2. The last wait checks that
    // both are in the DB, not only drawn.
    waitFor("New Scratch File")
    onNodeWithText("New Scratch File").performClick()
    waitFor("Scratch 1")
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.N) } }
    waitFor("Scratch 2")
    waitUntil(timeoutMillis = 5_000) { frontend.groupWithTabs().first.size == 2 }
  }

  @Test
  fun `an empty group shows the placeholder with its shortcut table`() = runComposeUiTest {
    val frontend = start()
    waitFor("New Scratch File")
    for (name in listOf("Next Tab", "Previous Tab", "Close Tab")) onNodeWithText(name).assertExists()
    // The placeholder's table shows the key of New Scratch File as Ctrl+N inside a longer text,
    // hence the substring match.
    onNodeWithText("Ctrl+N", substring = true).assertExists()
    assertEquals(emptyList(), frontend.groupWithTabs().first)
  }

  @Test
  fun `a click on the placeholder's New Scratch File row opens a scratch tab, active`() = runComposeUiTest {
    val frontend = start()
    waitFor("New Scratch File")
    onNodeWithText("New Scratch File").performClick()
    waitFor("Scratch 1")
    waitFor("New Scratch File", present = false)
    // The new scratch is both the group's only tab and its active one, and the placeholder is
    // gone.
    assertEquals(listOf("Scratch 1") to "Scratch 1", frontend.groupWithTabs())
  }

  @Test
  fun `with two tabs the row shows both, and a click on a header switches the active tab`() = runComposeUiTest {
    val frontend = start()
    openTwo(frontend)
    // The tab opened last, by Ctrl+N, is the active one.
    assertEquals(listOf("Scratch 1", "Scratch 2") to "Scratch 2", frontend.groupWithTabs())
    header("Scratch 1").performClick()
    waitUntil(timeoutMillis = 5_000) { frontend.groupWithTabs().second == "Scratch 1" }
    mainClock.advanceTimeBy(1_000) // a second click right after the first is a double click
    header("Scratch 2").performClick()
    waitUntil(timeoutMillis = 5_000) { frontend.groupWithTabs().second == "Scratch 2" }
    assertEquals(listOf("Scratch 1", "Scratch 2"), frontend.groupWithTabs().first)
  }

  /** The clickable nodes that are on screen now: the close buttons come and go among them. */
  private fun ComposeUiTest.clickables() = onAllNodes(hasClickAction()).fetchSemanticsNodes().map { it.id }.toSet()

  @Test
  fun `the close button of a hovered tab and the close-tab key each close one tab`() = runComposeUiTest {
    val frontend = start()
    openTwo(frontend)
    // The ids on screen before the hover form the baseline. The hover must add exactly one
    // clickable, the close button of Scratch 2, which the set difference picks out.
    val before = clickables()
    header("Scratch 2").performMouseInput { moveTo(center) }
    waitUntil(timeoutMillis = 5_000) { (clickables() - before).size == 1 }
    val close = (clickables() - before).single()
    // The button has no text to find it by, so it is matched by the id found above.
    onAllNodes(hasClickAction()).filter(SemanticsMatcher("the close button") { it.id == close }).onFirst().performClick()
    waitFor("Scratch 2", present = false)
    // With Scratch 2 closed, the remaining tab becomes the active one.
    assertEquals(listOf("Scratch 1") to "Scratch 1", frontend.groupWithTabs())

    header("Scratch 1").performClick()
    // Ctrl+W closes the active tab, Scratch 1 after the click. The group is left empty, so its
    // placeholder returns.
    onRoot().performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.W) } }
    waitFor("Scratch 1", present = false)
    waitFor("New Scratch File")
    assertEquals(emptyList(), frontend.groupWithTabs().first)
  }

  @Test
  fun `holding Ctrl over the row shows the close button of every tab`() = runComposeUiTest {
    val frontend = start()
    openTwo(frontend)
    val none = clickables()
    header("Scratch 2").performMouseInput { moveTo(center) }
    // Hovering shows one close button. Holding Ctrl must show the other as well, two in all, and
    // releasing it leaves only the hovered tab's button.
    waitUntil(timeoutMillis = 5_000) { (clickables() - none).size == 1 }
    // the platform gives the window's key events to its subscribers; a headless window has no AWT source of them
    val window = frontend.windowManager.windows.single()
    runOnUiThread { window.dispatch(WindowEvent.KeyboardInput(Keys.control, ElementState.Pressed)) }
    waitUntil(timeoutMillis = 5_000) { (clickables() - none).size == 2 }
    runOnUiThread { window.dispatch(WindowEvent.KeyboardInput(Keys.control, ElementState.Released)) }
    waitUntil(timeoutMillis = 5_000) { (clickables() - none).size == 1 }
  }

  @Test
  fun `a click on a preview tab's header makes it a permanent tab`() = runComposeUiTest {
    val frontend = start()
    openTwo(frontend)
    // the group's preview is set as the navigation sets it
    frontend.transactor.changeSync {
      val group = TabGroupEntity.all().first { it.tabs.isNotEmpty() }
      group[TabGroupEntity.previewAttr] = group.tabs.first()
    }
    fun preview() = frontend.transactor.db.asOf { TabGroupEntity.all().firstNotNullOfOrNull { it.preview?.title } }
    assertEquals("Scratch 1", preview())
    header("Scratch 1").performClick()
    // The click must clear the group's preview, which keeps the tab in the group as a regular one.
    waitUntil(timeoutMillis = 5_000) { preview() == null }
  }

  @Test
  fun `the '+' button of a side panel's tab row runs the New Tool action`() = runComposeUiTest {
    val frontend = start()
    var ran = 0
    // "newTool" comes from a module outside this one: registered here as that module would
    frontend.pluginScope.contributionScope.actions(Action(ActionId("newTool"), presentation = ActionPresentation("New Tool")) { ran++; Propagate.STOP })
    frontend.transactor.changeSync {
      val panel = FleetWindowLayoutEntity.single().leftPanel
      // The left panel is made visible and its single leaf gets one tab, so the panel's tab row is
      // drawn.
      panel[SplitPanelEntity.visibleAttr] = true
      panel.leaves().single().addTab(this, new(TabEntity) { it[TabEntity.titleAttr] = "a.txt" }, ShowOpts())
    }
    waitFor("a.txt")
    val tab = header("a.txt").fetchSemanticsNode().boundsInRoot
    // The plus button has no known text. It is found as the first clickable that starts at or
    // right of the header's right edge and overlaps the header vertically.
    onAllNodes(hasClickAction()).filter(SemanticsMatcher("right of the tab") {
      it.boundsInRoot.left >= tab.right && it.boundsInRoot.top < tab.bottom && it.boundsInRoot.bottom > tab.top
    }).onFirst().performClick()
    waitUntil(timeoutMillis = 5_000) { ran == 1 }
  }
}
