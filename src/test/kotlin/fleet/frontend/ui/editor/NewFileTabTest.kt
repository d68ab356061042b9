/*
 * Drives the new file tab headlessly. openNewFileTab renders a Frontend on a temporary folder,
 * waits for the empty group, launches navigate to the new file view for that folder on the plugin
 * scope, and waits for the tab's name field. typeInBody types "hi" into the tab's body and waits
 * until the tab's document holds it. Each test then ends the tab, either with a name and Enter or
 * with Escape and no name, and compares tabs(), a per-tab list of name and editor text read from
 * the database, with the single tab it expects.
 */
package fleet.frontend.ui.editor

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.rhizomedb.asOf
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.common.document.locationFileAddress
import fleet.common.document.scratch
import fleet.frontend.Frontend
import fleet.frontend.editor.NewFileTabEntity
import fleet.frontend.editor.NewFileViewLocation
import fleet.frontend.editor.editorLayouts
import fleet.frontend.editor.newFileViewTypeId
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.TabEntity
import fleet.frontend.navigation.navigate
import kotlinx.coroutines.launch
import noria.windowManagement.api.WindowManager
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals

/** The new file tab: the Files view opens it with a navigation, and the name typed in its header ends it. */
@OptIn(ExperimentalTestApi::class)
class NewFileTabTest {
  /**
   * Each test instance gets a new folder, so the second test's empty-folder check sees no file
   * from the first.
   */
  private val folder: Path = Files.createTempDirectory("ws")

  /** Opens the new file tab on the folder as the Files view does, and waits for its name field. */
  private fun ComposeUiTest.openNewFileTab(): Frontend {
    val frontend = Frontend(folder, WindowManager(headless = true)) {}
    setContent { frontend.content() }
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("New Scratch File")).fetchSemanticsNodes().isNotEmpty() }
    val directory = FileAddress("local", ProtocolPath(folder.toString()))
    // navigate runs as a coroutine, so the wait for a text field below is what shows the tab is
    // up.
    frontend.pluginScope.launch { navigate(newFileViewTypeId, NewFileViewLocation(directory, setOf("taken.md")), ShowOpts()) }
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    return frontend
  }

  /** A click into the tab's body, and "hi" typed there. */
  private fun ComposeUiTest.typeInBody(frontend: Frontend) {
    onRoot().performMouseInput { click(Offset(300f, 160f)) }
    onRoot().performKeyInput { pressKey(Key.H); pressKey(Key.I) }
    // single() fails unless exactly one NewFileTabEntity exists.
    waitUntil(timeoutMillis = 5_000) { frontend.transactor.db.asOf { NewFileTabEntity.all().single().document.text.toString() } == "hi" }
  }

  /** Each tab: its file's name or its scratch's title, and its editor's text. */
  private fun Frontend.tabs(): List<Pair<String?, String>> = transactor.db.asOf {
    // A file's name is the path after its last '/', otherwise the scratch title. A tab that is not
    // realized or has no editor layout yields a null name and the string "null", because toString
    // on a null text returns it.
    TabEntity.all().map { tab ->
      val document = (tab.content as? TabContent.Realized)?.viewEntity?.editorLayouts()?.firstOrNull()?.editor?.document
      (document?.locationFileAddress?.path?.path?.substringAfterLast('/') ?: document?.scratch?.title) to document?.text.toString()
    }
  }

  @Test
  fun `a click from the name field into the body, a name and Enter create the file with the body's text, in one editor tab`() = runComposeUiTest {
    val frontend = openNewFileTab()
    fun title() = frontend.windowManager.windows.single().title
    waitForIdle()
    // While the tab is unnamed the window title is just the folder's name; once the file exists it
    // becomes the file name, a dash and the folder name.
    assertEquals(folder.fileName.toString(), title())  // the tab has no name
    // Focusing the name field first means the body click moves focus out of that field and into
    // the body.
    onNode(hasSetTextAction()).performClick()
    typeInBody(frontend)
    onNode(hasSetTextAction()).performClick()
    onNode(hasSetTextAction()).performTextInput("notes.md")
    onRoot().performKeyInput { pressKey(Key.Enter) }
    waitUntil(timeoutMillis = 10_000) { Files.exists(folder.resolve("notes.md")) }
    // Exactly one tab, named notes.md with text hi: the new file tab is gone and the file's editor
    // tab has taken its place.
    waitUntil(timeoutMillis = 10_000) { frontend.tabs() == listOf("notes.md" to "hi") }
    assertEquals("hi", Files.readString(folder.resolve("notes.md")))
    waitUntil(timeoutMillis = 5_000) { title() == "notes.md — ${folder.fileName}" }
  }

  @Test
  fun `Escape with no name typed turns the tab into a scratch with the body's text`() = runComposeUiTest {
    val frontend = openNewFileTab()
    typeInBody(frontend)
    onNode(hasSetTextAction()).performClick()
    onRoot().performKeyInput { pressKey(Key.Escape) }
    waitUntil(timeoutMillis = 10_000) { frontend.tabs() == listOf("Scratch 1" to "hi") }
    // Files.list finds nothing, so Escape wrote no file.
    assertEquals(emptyList(), Files.list(folder).toList())
  }
}
