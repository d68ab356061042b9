/*
 * Holds the front end's own entity in the kernel DB, fixed answers about where it runs, the styles
 * of the islands layout, and a registry of entity renderers. Entity renderers are contributed as
 * (type, renderer) pairs under one private key; renderEntity reads an entity's type from the
 * current DB query, then takes the latest pair whose type is that very object. It draws nothing
 * when either lookup fails. The composition locals give their defaults to any UI that nothing else
 * provides for.
 */
package fleet.frontend

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentQuery
import fleet.dock.api.DockExit
import fleet.dock.api.ShipId
import fleet.frontend.navigation.RenderLocation
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.currentCoroutineContext
import noria.NoriaContext
import noria.composable
import noria.noriaContext
import noria.ui.components.ScrollbarStyle
import noria.ui.components.TabsStyle

/** The front end of this program, one per DB. */
data class FrontendEntity(override val eid: Int) : Entity {
  val productName: String by ProductNameAttr
  val shipId: ShipId? by ShipIdAttr

  companion object : EntityType<FrontendEntity>(FrontendEntity::class, ::FrontendEntity) {
    /**
     * Main sets this to the product name in the same call that creates the entity.
     */
    val ProductNameAttr = requiredTransient<String>("productName")
    val ShipIdAttr = optionalTransient<ShipId>("shipId")
  }
}

/** The host this front end runs on. */
object application {
  /**
   * isOnLocalMachine compares a file address's host id with this value, so only addresses whose
   * host id is "local" count as local.
   */
  val hostId: String = "local"
}

/** This front end opens a workspace itself; it does not supervise others. */
fun isSupervisor(): Boolean = false

fun currentWorkspaceIsLocal(): Boolean = true

/** Ends the program. */
suspend fun closeFrontend() {
  // Does nothing when the coroutine context carries no DockExit; in the plugin scope that Frontend
  // builds, the DockExit wraps its onQuit callback.
  currentCoroutineContext()[DockExit]?.quit(0)
}

enum class PanelsStyle { Rounded, Rectangular }

enum class SplitterWidth { Regular, Large }

object IslandsLayoutKey {
  val islandsEnabled: Boolean get() = true
}

object IslandsLayoutKeys {
  /**
   * Static locals: only islandsLayoutCompositionLocalSettingsProvider provides one of them, with
   * the same value as its default, so every other one keeps the default shown here.
   */
  val panelsStyleKey: ProvidableCompositionLocal<PanelsStyle> = staticCompositionLocalOf { PanelsStyle.Rounded }
  val panelsPreserveSplitterKey: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
  val panelsSplitterWidthKey: ProvidableCompositionLocal<SplitterWidth> = staticCompositionLocalOf { SplitterWidth.Regular }
  val tabsStyleKey: ProvidableCompositionLocal<TabsStyle> = staticCompositionLocalOf { TabsStyle.NewDynamic }
  val scrollbarStyleKey: ProvidableCompositionLocal<ScrollbarStyle> = staticCompositionLocalOf { ScrollbarStyle.Rectangular }
  val editorEmptyState: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
  val intelinesStyleKey: ProvidableCompositionLocal<IntelinesStyle> = staticCompositionLocalOf { IntelinesStyle.New }
}

/** Provides the islands layout's settings to [content]. */
fun islandsLayoutCompositionLocalSettingsProvider(context: NoriaContext, content: (NoriaContext) -> Unit) = context.composable {
  CompositionLocalProvider(IslandsLayoutKeys.panelsStyleKey provides PanelsStyle.Rounded) { content(noriaContext()) }
}

/**
 * The key under which every entity renderer is contributed, so lookups see only those pairs.
 */
private object EntityRenderers

/** Registers how entities of [type] are drawn. */
fun <E : Entity> ContributionScope.entityRenderer(type: EntityType<E>, renderer: NoriaContext.(E, RenderLocation) -> Unit) =
  contribute(EntityRenderers, type to renderer)

/** Draws [entity] with the renderer registered for its type. */
@Suppress("UNCHECKED_CAST")
fun NoriaContext.renderEntity(entity: Entity, location: RenderLocation) {
  // Returns without drawing when the entity has no type in the current snapshot.
  val type = currentQuery().value(entity.eid, Entity.type) ?: return
  // lastOrNull makes the latest registration win when several renderers were contributed for one
  // type; types are matched by identity.
  val renderer = getCurrent(LocalPluginScope).contributionScope.get<Pair<EntityType<*>, NoriaContext.(Entity, RenderLocation) -> Unit>>(EntityRenderers)
    .lastOrNull { it.first === type }?.second ?: return
  renderer(entity, location)
}
