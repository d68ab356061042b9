/*
 * Searches a temporary workspace with Find in Files, opens the results in a tab, and checks that
 * clicks on results open them in the tab group's preview slot. Each of the two files, in different
 * folders, holds three once, so the search finds 2 matches under two folder and file rows. Titles
 * and the preview are read from the frontend's current DB with asOf.
 */
package fleet.frontend.ui.places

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
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import noria.windowManagement.api.WindowManager
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals

/** Find in Files results opened in a tab as a places tree, and the preview tab its clicks open. */
@OptIn(ExperimentalTestApi::class)
class PlacesViewTest {
  private val folder: Path = Files.createTempDirectory("ws").also {
    Files.createDirectories(it.resolve("alpha"))
    Files.createDirectories(it.resolve("beta"))
    Files.writeString(it.resolve("alpha/a.txt"), "one two three\nfour\n")
    Files.writeString(it.resolve("beta/b.txt"), "three in beta\n")
  }

  private fun ComposeUiTest.waitFor(text: String) =
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

  /**
   * Nests one withKeyDown per modifier by recursion, so all the modifiers are held, in list order,
   * while the key is pressed.
   */
  private fun ComposeUiTest.keys(key: Key, modifiers: List<Key>) = onRoot().performKeyInput {
    fun press(i: Int) { if (i == modifiers.size) pressKey(key) else withKeyDown(modifiers[i]) { press(i + 1) } }
    press(0)
  }

  @Test
  fun `Open in Tab shows the results by folder and file, a click previews a result and the next click replaces it`() = runComposeUiTest {
    val frontend = Frontend(folder, WindowManager(headless = true)) {}
    setContent { frontend.content() }
    waitFor("New Scratch File")
    keys(Key.F, listOf(Key.CtrlLeft, Key.ShiftLeft))
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasSetTextAction()).onFirst().performTextInput("three")
    waitFor("2 matches")
    // Ctrl+Shift+Enter from the search field runs Open in Tab.
    keys(Key.Enter, listOf(Key.CtrlLeft, Key.ShiftLeft))
    waitFor("alpha/a.txt")
    waitFor("beta/b.txt")
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() } // the dialog is gone from the screen
    fun preview() = frontend.transactor.db.asOf { TabGroupEntity.all().firstNotNullOfOrNull { it.preview?.title } }
    fun titles() = frontend.transactor.db.asOf { TabEntity.all().map { it.title }.sorted() }
    onAllNodes(hasText("one two three", substring = true)).onFirst().performClick()
    waitUntil(timeoutMillis = 10_000) { preview() == "a.txt" }
    // The second click reuses the preview slot: b.txt takes the place of a.txt rather than being
    // added as a new tab.
    onAllNodes(hasText("three in beta", substring = true)).onFirst().performClick()
    waitUntil(timeoutMillis = 10_000) { preview() == "b.txt" }
    // Only two tabs exist: the results tab, titled with the quoted query, and the b.txt preview.
    // The quote character sorts before b.
    assertEquals(listOf("\"three\"", "b.txt"), titles())
  }
}
