package fleet.frontend.navigation

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.compose.foundation.FocusDataContext
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.reporting.PerformanceReports
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import noria.NoriaContext
import noria.model.ThemeKey
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** Names a kind of view (editor, new file…); its views show locations of one class. */
data class ViewTypeId(val id: String) {
  /**
   * The id alone, as used when the type is written out or logged.
   */
  override fun toString(): String = id
}

/** How a view is drawn: where ([location]). */
data class RenderOptions(val location: RenderLocation)

/** Draws a view's tab header: (context, state, is preview, closing policy). */
class ViewHeaderRenderer(val headerRenderer: (NoriaContext, ViewHeaderState, Boolean, ViewClosingPolicy) -> Unit)

/** What a view's tab header shows; a [renderer] draws it all itself. */
class ViewHeader(
  val displayName: String,
  val icon: ThemeKey<String>?,
  val tooltipText: String?,
  val renderer: ViewHeaderRenderer?,
)

class ViewStatusBarRenderer(val statusBarRenderer: (NoriaContext) -> Unit)

/** What a view shows in the window's status bar; without a renderer, the plain status bar of its file. */
class ViewStatusBar(val renderer: ViewStatusBarRenderer?)

/** Gives a part of a view as of the snapshot read when called (reactive in a composition). */
class ViewDescriptor<T>(val provider: () -> T)

/** The header of a view, as its type's `header {}` builds it. */
class ViewHeaderBuilder(var displayName: String, var icon: ThemeKey<String>?, var tooltipText: String?) {
  /**
   * Null: the header is drawn from displayName, icon and tooltipText.
   */
  var renderer: ViewHeaderRenderer? = null

  /** The header is drawn by [renderer] (context, state, is preview, closing policy). */
  fun render(renderer: (NoriaContext, ViewHeaderState, Boolean, ViewClosingPolicy) -> Unit) {
    this.renderer = ViewHeaderRenderer(renderer)
  }

  @JvmName("setIconKey")
  fun setIcon(icon: ThemeKey<String>?) {
    this.icon = icon
  }

  fun build(): ViewHeader = ViewHeader(displayName, icon, tooltipText, renderer)
}

/** Declares a view type: its default name and icon, and what opening one of its views does ([Open]). */
class ViewTypeBuilder<T : Any>(val typeId: ViewTypeId) {
  var displayName: String = ""
  var icon: ThemeKey<String>? = null
  /**
   * Null: setUpView returns false and the view gets no header, status bar or renderer from this
   * type.
   */
  internal var open: ((ViewBuilder<T>) -> Unit)? = null

  @JvmName("setIconKey")
  fun setIcon(icon: ThemeKey<String>?) {
    this.icon = icon
  }

  /** [handler] sets up a view of this type as it opens, in the transaction that creates it. */
  fun Open(handler: ViewBuilder<T>.() -> Unit) {
    open = handler
  }
}

/**
 * A view of [location] being opened, in the transaction that opens it: what it shows ([userEntity]), its header,
 * status bar, focus data and how it renders.
 */
class ViewBuilder<T : Any> internal constructor(
  scope: ChangeScope,
  val viewEntity: ViewEntity<T>,
  val location: T,
  type: ViewTypeBuilder<T>,
) : ChangeScope(scope) {
  /**
   * Defaults copied from the type when the view opens; the handler may change them for this view
   * only.
   */
  var displayName: String = type.displayName
  var icon: ThemeKey<String>? = type.icon
  var tooltipText: String? = null
  /** The entity the view shows (an editor layout…). */
  var userEntity: Entity? = null
  internal var headerBlock: (ViewHeaderBuilder.() -> Unit)? = null
  internal var statusBarRenderer: ((NoriaContext) -> Unit)? = null
  internal var focusDataProvider: ((FocusDataContext) -> Unit)? = null
  internal var renderer: ((NoriaContext, RenderOptions) -> Unit)? = null
  internal var onClose: (ChangeScope.() -> Unit)? = null

  fun header(block: ViewHeaderBuilder.() -> Unit) {
    headerBlock = block
  }

  fun statusBar(renderer: (NoriaContext) -> Unit) {
    statusBarRenderer = renderer
  }

  fun focusData(provider: (FocusDataContext) -> Unit) {
    focusDataProvider = provider
  }

  fun render(renderer: (NoriaContext, RenderOptions) -> Unit) {
    this.renderer = renderer
  }

  /** Runs when the view is deleted (its tab closed), in that transaction. */
  fun onClose(f: ChangeScope.() -> Unit) {
    onClose = f
  }
}

@PublishedApi
internal class ViewTypeDefinition<T : Any>(val builder: ViewTypeBuilder<T>, val serializer: KSerializer<T>, val locationClass: KClass<T>)

/**
 * Keyed by id; read and written without a lock.
 */
private val viewTypes = ConcurrentHashMap<ViewTypeId, ViewTypeDefinition<*>>()

@PublishedApi
internal fun <T : Any> registerViewType(typeId: ViewTypeId, serializer: KSerializer<T>, locationClass: KClass<T>, build: ViewTypeBuilder<T>.() -> Unit) {
  /**
   * Registering an id again replaces its earlier definition.
   */
  viewTypes[typeId] = ViewTypeDefinition(ViewTypeBuilder<T>(typeId).apply(build), serializer, locationClass)
}

/** Registers the view type [typeId], whose views show locations of type [T] (written with [serializer]). */
inline fun <reified T : Any> ContributionScope.viewType(typeId: ViewTypeId, serializer: KSerializer<T>, noinline build: ViewTypeBuilder<T>.() -> Unit) {
  // The reified class lets viewTypeOf pick this type for a location when no id is given.
  registerViewType(typeId, serializer, T::class, build)
  contribute(ViewTypeId::class, typeId)
}

/** The view type of views of [location]: the one named, else the one registered for its class. */
internal fun viewTypeOf(location: Any, typeId: ViewTypeId? = null): ViewTypeDefinition<*>? =
  typeId?.let { viewTypes[it] } ?: viewTypes.values.firstOrNull { it.locationClass.isInstance(location) }

/** Sets up [view] of [location] with its type's [ViewTypeBuilder.Open] handler; false when no type shows it. */
@Suppress("UNCHECKED_CAST")
internal fun ChangeScope.setUpView(view: ViewEntity<*>, location: Any, typeId: ViewTypeId? = null): Boolean {
  // When several registered classes take the location, which one viewTypeOf returns is not fixed,
  // since ConcurrentHashMap iteration has no set order.
  val type = viewTypeOf(location, typeId) as ViewTypeDefinition<Any>? ?: return false
  val handler = type.builder.open ?: return false
  val builder = ViewBuilder(this, view as ViewEntity<Any>, location, type.builder)
  // The handler runs while the view has only its location set; anything it builds is read only
  // afterwards.
  handler(builder)
  view[ViewEntity.typeIdAttr] = type.builder.typeId
  view[ViewEntity.userEntityAttr] = builder.userEntity
  // Copied out of the builder, so the descriptor that runs after this transaction keeps the
  // handler's values and holds no reference to the builder or its ChangeScope.
  val headerBlock = builder.headerBlock
  val name = builder.displayName
  val icon = builder.icon
  val tooltip = builder.tooltipText
  view[ViewEntity.headerAttr] = ViewDescriptor {
    // The header block runs on every call of the provider, so a block that reads entities shows
    // their current state.
    ViewHeaderBuilder(name, icon, tooltip).apply { headerBlock?.invoke(this) }.build()
  }
  val statusBar = builder.statusBarRenderer
  // Without a status bar renderer the view gets the plain status bar.
  view[ViewEntity.statusBarAttr] = ViewDescriptor { ViewStatusBar(statusBar?.let(::ViewStatusBarRenderer)) }
  view[ViewEntity.focusDataAttr] = builder.focusDataProvider
  view[ViewEntity.rendererAttr] = builder.renderer
  view[ViewEntity.onCloseAttr] = builder.onClose
  return true
}

/** The string form of locations of type [T], for [viewType]'s serializer argument. */
fun <T> stringSerializer(name: String, write: (T) -> String, read: (String) -> T): KSerializer<T> = object : KSerializer<T> {
  // One string per location. read must undo write, e.g. read(write(x)) == x, or a saved location
  // comes back as another one.
  override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)
  override fun serialize(encoder: Encoder, value: T) = encoder.encodeString(write(value))
  override fun deserialize(decoder: Decoder): T = read(decoder.decodeString())
}

/** How a navigation to a tab started, for the performance reports of its first editor. */
data class NavigationReportContext(
  val recoveryType: PerformanceReports.RecoveryType,
  val startType: PerformanceReports.StartType,
  val runningShipsCount: Int,
)

/** The navigation that opened a tab. */
data class NavigationContext(override val eid: Int) : Entity {
  val tab: TabEntity by tabAttr
  val reportContext: NavigationReportContext? by reportContextAttr

  companion object : EntityType<NavigationContext>(NavigationContext::class, ::NavigationContext) {
    val tabAttr = requiredRef<TabEntity>("tab")
    /**
     * Null when the navigation has no performance report context.
     */
    val reportContextAttr = optionalTransient<NavigationReportContext>("reportContext")
  }
}

/** Runs the `onClose` of each view that is deleted (its tab closed), in a transaction after the one that deleted it. */
@Suppress("UNCHECKED_CAST")
fun ContributionScope.viewLifecycle() {
  val scope = contributorScope
  scope.launch {
    val transactor = scope.transactor
    // A view is deleted when its Entity.type is retracted. Its onClose is read from dbBefore
    // because the attributes are gone in dbAfter. All closes of one change run in one transaction;
    // views deleted by an onClose are handled when that transaction reaches the log.
    transactor.log.collect { change ->
      val closed = change.novelty.filter { !it.added && it.attr == Entity.type && it.value === ViewEntity }
        .mapNotNull { change.dbBefore.value(it.eid, ViewEntity.onCloseAttr) as (ChangeScope.() -> Unit)? }
      if (closed.isNotEmpty()) transactor.changeSync { closed.forEach { it() } }
    }
  }
}
