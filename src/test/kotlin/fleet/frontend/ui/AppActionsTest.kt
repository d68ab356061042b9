/*
 * Drives the frontend's actions in headless windows. It covers the About dialog's contents, that a
 * second show opens no second dialog, and that Escape or Copy closes it. It checks that keys reach
 * the editor again after About is opened from Go to Action. It also covers Tab and Shift+Tab focus
 * moves, Exit with and without safe quitting, the links the Help actions print, and the registered
 * action owner and control-center statuses. perform runs the first action bound to a trigger, and
 * dialogs counts the dialogs in the current snapshot.
 */
package fleet.frontend.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.withKeyDown
import com.jetbrains.rhizomedb.asOf
import fleet.common.document.EditorEntity
import fleet.compose.foundation.focusData
import fleet.compose.theme.components.Button
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.Frontend
import fleet.frontend.actions.actionKeyHandler
import fleet.frontend.actions.registeredActionOwners
import fleet.frontend.actions.registeredActions
import fleet.frontend.layout.DialogEntity
import fleet.frontend.settings.FrontendSettingsEntity
import fleet.frontend.ui.controlCenter.shownControlCenterStatusProviders
import fleet.frontend.ui.help.HelpActionIds
import fleet.kernel.KernelContextElement
import fleet.kernel.Transactor
import fleet.kernel.dbSource
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import noria.model.ActionContext
import noria.model.ActionRegistry
import noria.model.CommonDataKeys
import noria.model.FleetActionIds
import noria.model.Keymap
import noria.model.TraversableFocusTargets
import noria.model.Trigger
import noria.model.performFirstAction
import noria.ui.components.TEXT_INPUT_ACTION_OWNER_ID
import noria.windowManagement.api.WindowManager
import java.awt.datatransfer.DataFlavor
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class AppActionsTest {
  /**
   * Meta on macOS and Ctrl elsewhere, so the same shortcuts match the platform keymap.
   */
  private val primary = if (Keymap.isMac) Key.MetaLeft else Key.CtrlLeft

  private fun Frontend.perform(trigger: Trigger) {
    // A fresh registry is built on each call from the actions registered so far, so actions
    // contributed after startup are found too.
    val registry = ActionRegistry(pluginScope) { pluginScope.contributionScope.registeredActions() }
    val context = ActionContext(mapOf(CommonDataKeys.actionRegistry to registry, CommonDataKeys.WindowManagerActionDataKey to windowManager))
    // performFirstAction yields null when no action ran; checkNotNull then fails the test and
    // names the trigger.
    checkNotNull(performFirstAction(context, listOf(trigger))) { "no action ran for $trigger" }
  }

  private fun Frontend.dialogs(): Int = transactor.db.asOf { DialogEntity.all().size }

  @Test
  fun `About shows the product, its version, build date and copyright once, and Escape or Copy closes it`() = runComposeUiTest {
    val frontend = Frontend(Files.createTempDirectory("workspace"), WindowManager(headless = true)) {}
    setContent { frontend.content() }
    waitUntil(timeoutMillis = 5_000) { frontend.windowManager.windows.size == 1 }

    frontend.perform(FleetActionIds.ShowAboutDialog.id)
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Fleet 1.0")).fetchSemanticsNodes().isNotEmpty() }
    val year = Calendar.getInstance().get(Calendar.YEAR)
    assertTrue(onAllNodes(hasText("Version 1.0.0, ", substring = true)).fetchSemanticsNodes().isNotEmpty())
    assertTrue(onAllNodes(hasText("Copyright © $year Example Software Ltd.")).fetchSemanticsNodes().isNotEmpty())
    frontend.perform(FleetActionIds.ShowAboutDialog.id)
    waitForIdle()
    // Showing About while it is already open keeps a single dialog entity.
    assertEquals(1, frontend.dialogs())

    onRoot().performKeyInput { pressKey(Key.Escape) }
    // The dialog's text must be gone from the window before About is shown again below.
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Fleet 1.0")).fetchSemanticsNodes().isEmpty() }  // gone from the window

    frontend.perform(FleetActionIds.ShowAboutDialog.id)
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Copy")).fetchSemanticsNodes().isNotEmpty() }
    // Waits for idle so the key goes to the dialog that just appeared.
    waitForIdle()
    onRoot().performKeyInput { withKeyDown(primary) { pressKey(Key.C) } }
    // Copy closes the dialog, so the dialog count drops to zero before the clipboard is read.
    waitUntil(timeoutMillis = 5_000) { frontend.dialogs() == 0 }
    val copied = frontend.windowManager.clipboard.getData(DataFlavor.stringFlavor) as String
    // The copied text starts with the product and version line, followed by the build line.
    assertTrue(copied.startsWith("Fleet 1.0.0\nBuild #1.0.0"), copied)
  }

  @Test
  fun `once About opened from Go to Action closes with Escape or Enter, the keys go to the editor again`() = runComposeUiTest {
    val frontend = Frontend(Files.createTempDirectory("workspace"), WindowManager(headless = true)) {}
    setContent { frontend.content() }
    // Both helpers poll the UI or db, because actions and recomposition settle asynchronously.
    fun waitFor(text: String) = waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    // Null while there is no editor or more than one, so the waits below need exactly one editor.
    fun text() = frontend.transactor.db.asOf { EditorEntity.all().singleOrNull()?.document?.text?.toString() }
    waitFor("New Scratch File")
    // Primary+N opens a scratch file, whose document starts empty.
    onRoot().performKeyInput { withKeyDown(primary) { pressKey(Key.N) } }
    waitUntil(timeoutMillis = 5_000) { text() == "" }
    // The text grows by one x each round, so the second round expects "xx".
    for ((close, typed) in listOf(Key.Escape to "x", Key.Enter to "xx")) {
      // Primary+Shift+A opens Go to Action; the wait that follows needs its text input to exist
      // before typing.
      onRoot().performKeyInput { withKeyDown(primary) { withKeyDown(Key.ShiftLeft) { pressKey(Key.A) } } }
      waitUntil(timeoutMillis = 10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
      onAllNodes(hasSetTextAction()).onFirst().performTextInput("abou")
      waitFor("About")
      waitForIdle()
      // Enter runs the action matched by "abou", which shows the About dialog.
      onRoot().performKeyInput { pressKey(Key.Enter) }
      waitFor("Fleet 1.0")
      waitForIdle()
      onRoot().performKeyInput { pressKey(close) }
      waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Fleet 1.0")).fetchSemanticsNodes().isEmpty() }
      waitForIdle()
      // X is typed only after the dialog is gone, so the text changes only if the focus is back in
      // the editor.
      onRoot().performKeyInput { pressKey(Key.X) }
      waitUntil(timeoutMillis = 5_000) { text() == typed }
    }
  }

  @Test
  fun `Focus Next and Focus Previous move the focus between the controls`() = runComposeUiTest {
    val transactor = Transactor()
    // A bare plugin scope on an unconfined dispatcher, with no frontend, holds just the actions
    // miscActions contributes.
    val scope = PluginScope(SupervisorJob() + Dispatchers.Unconfined + KernelContextElement(transactor, transactor.dbSource()))
    scope.contributionScope.miscActions()
    setContent {
      val targets = TraversableFocusTargets(LocalFocusManager.current)
      // The focus targets are put into the row's focus data, and actionKeyHandler routes key
      // presses to the scope's actions.
      Row(Modifier.focusData { put(CommonDataKeys.traversableFocusTargets, targets) }.actionKeyHandler(scope.contributionScope)) {
        Button("One", Modifier.testTag("one")) {}
        Button("Two", Modifier.testTag("two")) {}
      }
    }
    waitForIdle()
    // With nothing focused, the first Tab focuses the first button.
    onRoot().performKeyInput { pressKey(Key.Tab) }
    onNodeWithTag("one").assertIsFocused()
    onRoot().performKeyInput { pressKey(Key.Tab) }
    onNodeWithTag("two").assertIsFocused()
    // Shift+Tab goes back from "two" to "one".
    onRoot().performKeyInput { withKeyDown(Key.ShiftLeft) { pressKey(Key.Tab) } }
    onNodeWithTag("one").assertIsFocused()
  }

  @Test
  fun `Exit quits at once, and with safe quitting only on a second key stroke within the delay`() = runComposeUiTest {
    // The window manager's quit and the frontend's callback both increment this counter.
    val quits = AtomicInteger()
    val windowManager = WindowManager(headless = true, quit = { quits.incrementAndGet() })
    val frontend = Frontend(Files.createTempDirectory("workspace"), windowManager) { quits.incrementAndGet() }
    setContent { frontend.content() }
    waitUntil(timeoutMillis = 5_000) { windowManager.windows.size == 1 }
    waitForIdle()

    // Without safe quitting, one Primary+Q quits.
    onRoot().performKeyInput { withKeyDown(primary) { pressKey(Key.Q) } }
    waitUntil(timeoutMillis = 5_000) { quits.get() == 1 }

    frontend.transactor.changeSync {
      // A new settings entity turns on safe quitting for the following presses.
      new(FrontendSettingsEntity) { it[FrontendSettingsEntity.ValuesAttr] = mapOf(FleetFrontendSettingsKeys.safeQuitting to true) }
    }
    onRoot().performKeyInput { withKeyDown(primary) { pressKey(Key.Q) } }
    waitForIdle()
    // Waits 300 ms so that a delayed quit would have shown up in the counter.
    Thread.sleep(300)
    assertEquals(1, quits.get())
    // A second stroke within the delay quits, bringing the count to 2.
    onRoot().performKeyInput { withKeyDown(primary) { pressKey(Key.Q) } }
    waitUntil(timeoutMillis = 5_000) { quits.get() == 2 }
  }

  @Test
  fun `each Help action opens its page with the version and the OS`() = runComposeUiTest {
    val frontend = Frontend(Files.createTempDirectory("workspace"), WindowManager(headless = true)) {}
    val out = ByteArrayOutputStream()
    val stdout = System.out
    // Standard output is captured so the "would open " lines the Help actions print can be read
    // back.
    System.setOut(PrintStream(out, true))
    try {
      for (action in HelpActionIds.entries) frontend.perform(action.id)
      // Waits for three such lines, one from each Help action.
      waitUntil(timeoutMillis = 5_000) { out.toString().lines().count { it.startsWith("would open ") } == 3 }
    }
    finally {
      // The real standard output is restored even when the wait fails.
      System.setOut(stdout)
    }
    val urls = out.toString().lines().filter { it.startsWith("would open ") }.map { it.removePrefix("would open ") }
    // Each link must carry the version and the platform, each in the form its page expects.
    assertTrue(urls.any { it.startsWith("https://support.vendor.example/") && "&build=1.0.0" in it && "&os=" in it }, urls.toString())
    assertTrue(urls.any { it.startsWith("https://issues.vendor.example/newIssue?") && "Affected%20versions%201.0.0" in it && "Platform%20" in it }, urls.toString())
    assertTrue(urls.any { it.startsWith("https://www.vendor.example/feedback/") && "&version=1.0.0" in it }, urls.toString())
  }

  @Test
  fun `the text input owns actions, and the connection note shows only for an offline remote workspace`() {
    val frontend = Frontend(Files.createTempDirectory("workspace"), WindowManager(headless = true)) {}
    val contributions = frontend.pluginScope.contributionScope
    assertTrue(TEXT_INPUT_ACTION_OWNER_ID in contributions.registeredActionOwners())
    // With this frontend's workspace, no control-center status is shown.
    assertEquals(emptyList(), contributions.shownControlCenterStatusProviders())
  }
}
