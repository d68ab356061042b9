package fleet.frontend.ui.internal.inspector

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import fleet.compose.theme.TestDataReader
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ToggleButton
import fleet.compose.theme.components.UiText
import fleet.compose.theme.testDataReader
import fleet.frontend.actions.actionOwners
import fleet.frontend.clipboard.putToClipboard
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import noria.NoriaColumnScope
import noria.NoriaContext
import noria.NoriaRowScope
import noria.StateCell
import noria.composable
import noria.model.ActionOwnerId
import noria.noriaContext
import noria.state
import noria.ui.components.tree.Tree
import noria.ui.components.tree.TreeItem
import noria.windowManagement.api.WindowManager
import org.jetbrains.skia.impl.Stats
import org.jetbrains.skiko.Version

/** What the UI inspector shows: where the pointer is, the size of the window's content, its frames and renders. */
class UIInspectorModel(
  val pointer: StateCell<Offset?>,
  val rootSize: StateCell<IntSize?>,
  val renders: StateCell<Int>,
  val frames: StateCell<Int>,
)

/** The owner of the inspector's actions. */
val UI_INSPECTOR_ACTION_OWNER_ID: ActionOwnerId = ActionOwnerId("uiInspector")

/** Registers the inspector as an owner of actions. */
fun ContributionScope.registerUiInspectorAsActionOwner() = actionOwners(UIInspectorRegisterUiInspectorAsActionOwnerClosure)

/** A node of the test-data tree: a component by the [pathAcc] of components from the root to it, or one of its data. */
sealed class TestTreeNode {
  data class Data(val testDataKey: String, val value: Any?) : TestTreeNode()
  data class Path(val pathAcc: List<Any>) : TestTreeNode()
}

/**
 * The when below matches these names, so a tab renamed here without changing it there falls
 * through to Test Data.
 */
private val tabs = listOf("Rendering", "Skiko", "Test Data")

/** The window's content, with the inspector's panel over it while [enabled]. */
fun NoriaContext.uiInspectorOverlay(enabled: Boolean, model: UIInspectorModel, content: NoriaContext.() -> Unit) = composable {
  // One reader for the composition's lifetime, shared by the modifier that collects test data and
  // the Test Data tab.
  val reader = remember { TestDataReader() }
  // Pointer moves are tracked only while the inspector is enabled. Otherwise the last position
  // stays.
  Box(Modifier.fillMaxSize().testDataReader(reader).onPointerEvent(PointerEventType.Move) { event ->
    if (enabled) model.pointer.update { event.changes.firstOrNull()?.position }
  }) {
    // The content is drawn first, so the panel lies over it.
    noriaContext().content()
    if (enabled) {
      val ctx = noriaContext()
      // The chosen tab survives recompositions and starts at Rendering.
      val tab = remember { mutableStateOf(tabs[0]) }
      Column(Modifier.align(Alignment.BottomEnd).padding(8.dp).background(Color(0xE0202020)).padding(8.dp)) {
        BasicText("UI Inspector")
        BasicText("pointer: ${ctx.read(model.pointer)}")
        BasicText("window: ${ctx.read(model.rootSize)}")
        BasicText("renders: ${ctx.read(model.renders)}, frames: ${ctx.read(model.frames)}")
        Row { tabs.forEach { t -> ToggleButton(t, isSelected = tab.value == t) { tab.value = t } } }
        when (tab.value) {
          "Rendering" -> UIInspectorRenderingInfoTabClosure(noriaContext())
          "Skiko" -> skikoStatsTab(noriaContext())
          else -> testDataTab(noriaContext(), reader)
        }
      }
    }
  }
}

/** What renders the window: the render API, Skia, the OS and the JVM, the density of the screen. */
internal fun NoriaContext.collectRenderingInfo(): List<List<Pair<String, String?>>> = listOf(
  listOf("Render API" to (System.getProperty("skiko.renderApi") ?: System.getenv("SKIKO_RENDER_API") ?: "default"),
         "Skiko" to Version.skiko, "Skia" to Version.skia),
  listOf("OS" to "${System.getProperty("os.name")} ${System.getProperty("os.arch")}", "Java" to System.getProperty("java.version"),
         "Density" to getCurrent(LocalDensity).density.toString()),
)

// copies the rendering info to the clipboard, there and then
internal class UIInspectorRenderingInfoTabClosure1x1x1x2(
  private val info: List<List<Pair<String, String?>>>,
  private val pluginScope: PluginScope,
  private val windowManager: WindowManager,
) : () -> Unit {
  override fun invoke() {
    // Groups are separated by a blank line and pairs by a newline, and a null value prints the key
    // alone: [[A to 1, B to null], [C to 2]] gives "A: 1\nB\n\nC: 2".
    val text = info.joinToString("\n\n") { group -> group.joinToString("\n") { (k, v) -> if (v == null) k else "$k: $v" } }
    putToClipboard(windowManager, text)
  }
}

/** The number of live Skia objects by class, the most first. */
private fun skikoStats(): List<Pair<String, Int>> = Stats.allocated.toList().sortedByDescending { it.second }

// Refresh and GC collect the stats anew
internal object UIInspectorSkikoStatsTabClosure1x2x1x1x1 : (List<Pair<String, Int>>) -> List<Pair<String, Int>> {
  /**
   * Both closures ignore the old list and take a new snapshot.
   */
  override fun invoke(old: List<Pair<String, Int>>) = skikoStats()
}

internal object UIInspectorSkikoStatsTabClosure1x2x1x2x1 : (List<Pair<String, Int>>) -> List<Pair<String, Int>> {
  override fun invoke(old: List<Pair<String, Int>>) = skikoStats()
}

private fun skikoStatsTab(context: NoriaContext) = context.composable {
  // Stats are enabled before the first snapshot, and nothing here turns them off.
  Stats.enabled = true
  // The snapshot is taken once into state, and later counts show only when it is replaced.
  val content = context.state { skikoStats() }
  Row { UIInspectorSkikoStatsTabClosure1x2x1(content)(NoriaRowScope(currentComposer, this)) }
  Column { UIInspectorSkikoStatsTabClosure1x2x2x1(content)(NoriaColumnScope(currentComposer, this)) }
}

// the test data of the window as a tree: the components with data, each with its data under it
private fun testDataTab(context: NoriaContext, reader: TestDataReader) = context.composable {
  // Empty until the reader has been read.
  val data = remember { mutableStateOf(emptyList<Pair<List<Int>, Map<String, Any?>>>()) }
  // Keyed on the remembered reader, so the data is read once, and later test data changes are not
  // picked up.
  LaunchedEffect(reader) { data.value = reader.read() }
  fun item(id: Any, node: TestTreeNode, children: List<TreeItem<TestTreeNode>>): TreeItem<TestTreeNode> =
    TreeItem(id, node, children) { path, opts -> TestTreeTreeItemClosure2(node)(noriaContext(), path, opts) }
  // A component's children are its data entries, then the components one level deeper under its
  // path: under [1] come [1, 0] and [1, 3], not [1, 0, 2] or [2, 0].
  fun component(path: List<Int>, of: Map<String, Any?>): TreeItem<TestTreeNode> =
    item(path.lastOrNull() ?: "root", TestTreeNode.Path(path), of.map { (k, v) -> item(k, TestTreeNode.Data(k, v), emptyList()) } +
      data.value.filter { it.first.size == path.size + 1 && it.first.take(path.size) == path }.map { component(it.first, it.second) })
  // The root is the empty path with no data of its own, keyed "root".
  Tree(component(emptyList(), emptyMap()), onSelect = {}, onActivate = {}, Modifier.heightIn(max = 400.dp))
}

// the leading mark of an item
internal object TestTreeTreeItemClosure2x1 : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) = context.composable { BasicText("• ") }
}

internal object TestTreeTreeItemTooltipClosure2x2x1x1 : (Any) -> CharSequence {
  override fun invoke(key: Any): CharSequence = key.toString()
}

// the label of an item
internal class TestTreeTreeItemClosure2x2x2(private val name: String, private val colors: ItemCellColors) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) = context.composable { UiText(name, color = colors.text) }
}
