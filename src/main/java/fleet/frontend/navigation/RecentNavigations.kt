package fleet.frontend.navigation

import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.asOf
import com.jetbrains.rhizomedb.currentQuery
import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.common.document.multiCaretEntity
import fleet.frontend.editor.editorLayouts
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.fileAddress
import fleet.frontend.layout.layout
import fleet.kernel.plugins.ContributionScope
import fleet.util.UID
import kotlinx.coroutines.launch

/** What a recent navigation went to: a file, or a document of no file. */
sealed interface RecentNavigationKey {
  /**
   * Equal by value: recordNavigation finds the one entry for a place by comparing keys with ==, so
   * two navigations to the same file share an entry.
   */
  data class Address(val fileAddress: FileAddress) : RecentNavigationKey
  data class Document(val documentId: UID) : RecentNavigationKey
}

/** Names a parameter of a navigation, whose value is a [T]. */
class NavigationParameterKey<T>(val name: String) {
  /**
   * The class keeps identity equality, so two keys made with the same name are different keys;
   * callers share one instance, as the companion objects below do.
   */
  override fun toString(): String = name
}

/** The values of a navigation's parameters. */
data class NavigationParametersData(private val values: Map<NavigationParameterKey<*>, Any?>) {
  /**
   * The value's type is checked only by the signature of Builder.set, not here; a value stored
   * another way under this key fails when the caller uses it.
   */
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: NavigationParameterKey<T>): T? = values[key] as T?

  fun mut(): Builder = Builder(values.toMutableMap())

  /** A copy with the values [f] sets. */
  fun update(f: Builder.() -> Unit): NavigationParametersData = mut().apply(f).build()

  class Builder(private val values: MutableMap<NavigationParameterKey<*>, Any?>) {
    fun <T> set(key: NavigationParameterKey<T>, value: T) {
      values[key] = value
    }

    // toMap copies, so sets made on this builder after build() do not change the data already
    // built.
    fun build(): NavigationParametersData = NavigationParametersData(values.toMap())
  }
}

/** How a navigation was made. */
data class NavigationParameters(val data: NavigationParametersData) {
  /** The file the navigation goes to. */
  val fileAddress: FileAddress? get() = data[fileAddressKey]

  companion object {
    val fileAddressKey: NavigationParameterKey<FileAddress> = NavigationParameterKey("fileAddress")
    /** The title of the editor the navigation showed. */
    val editorTitle: NavigationParameterKey<String> = NavigationParameterKey("editorTitle")
  }
}

object EditorNavigationParameters {
  /** Where the carets were when the editor was left. */
  val navigationCaretPositions: NavigationParameterKey<List<NavigationCaretPosition>> = NavigationParameterKey("navigationCaretPositions")
}

/** A place the user went to, and how. */
class RecentNavigation(val key: RecentNavigationKey, val title: String, val navigationParameters: NavigationParameters)

/** A place shown in a tab that had the focus; the greater [counter], the more recently. */
data class RecentNavigationEntity(override val eid: Int) : Entity {
  val key: RecentNavigationKey by keyAttr
  val title: String by titleAttr
  val counter: Long by counterAttr
  val caretOffset: Long? by caretOffsetAttr

  companion object : EntityType<RecentNavigationEntity>(RecentNavigationEntity::class, ::RecentNavigationEntity) {
    val keyAttr = requiredTransient<RecentNavigationKey>("key")
    val titleAttr = requiredTransient<String>("title")
    val counterAttr = requiredTransient<Long>("counter")
    val caretOffsetAttr = optionalTransient<Long>("caretOffset")
  }
}

/** When a tab was last the active tab of the focused group of its window; the greater, the more recently. */
val tabUseCounterAttr: Attribute<Long?> = Attribute("fleet.frontend.layout.TabEntity/useCounter", required = false, ref = false)

/**
 * Null for a tab that never became active since the collector in recentNavigations started.
 */
val TabEntity.useCounter: Long? get() = currentQuery().value(eid, tabUseCounterAttr) as Long?

/** What a navigation to this view would be recorded as: its file, or its scratch document. */
fun ViewEntity<*>.recentNavigationKey(): RecentNavigationKey? = when (val location = location) {
  is EditorLocation -> location.fileAddress?.let { RecentNavigationKey.Address(it) }
                       ?: location.scratchId?.let { RecentNavigationKey.Document(UID(it)) }
  is FileLocation -> RecentNavigationKey.Address(location.file)
  else -> null
}

/** The places the user went to, the most recent first. */
fun getRecentNavigations(): List<RecentNavigation> =
  RecentNavigationEntity.all().sortedByDescending { it.counter }.map { entry ->
    val caret = entry.caretOffset?.let { listOf<NavigationCaretPosition>(NavigationCaretPosition.Offset(it)) }
    // A null caret is still stored under the key; reading it gives null just as a missing key
    // would.
    val data = NavigationParametersData(mapOf(EditorNavigationParameters.navigationCaretPositions to caret))
    RecentNavigation(entry.key, entry.title, NavigationParameters(data))
  }

private fun TabEntity.view(): ViewEntity<*>? = (content as? TabContent.Realized)?.viewEntity

private fun ViewEntity<*>.caretOffset(): Long? =
  editorLayouts().firstOrNull()?.editor?.takeIf { it.exists() }?.multiCaretEntity?.multiCaret?.primaryCaret?.offset

/** The active tab of the group of each window that had the focus last. */
private fun activeTabs(db: DB): List<TabEntity> = db.asOf {
  // A window with no focused group adds no tab.
  WindowEntity.all().mapNotNull { window -> window.layout().lastFocusedTabGroup?.active }
}

/**
 * Records each tab that becomes the active one of its window's focused group: its use counter goes up, and the place
 * its view shows joins the recent navigations (with where the caret of the tab left was).
 */
fun ContributionScope.recentNavigations() {
  val scope = contributorScope
  scope.launch {
    val transactor = scope.transactor
    // Kept across log changes, and raised in the transaction to above every stored counter, so a
    // newer activation always gets a greater value.
    var counter = 0L
    transactor.log.collect { change ->
      val before = activeTabs(change.dbBefore).toSet()
      val after = activeTabs(change.dbAfter)
      // A tab that was already active but has no use counter yet also counts as fresh. useCounter
      // reads the current query, hence asOf dbAfter.
      val fresh = change.dbAfter.asOf { after.filter { it !in before || it.useCounter == null } }
      // The transaction below shows up in the log too; in it the active tabs are unchanged and all
      // have counters, so returning here stops the collector from feeding itself.
      if (fresh.isEmpty()) return@collect
      transactor.changeSync {
        // Carets of tabs that stopped being active are saved before the fresh tabs are counted.
        // Only an existing entry is updated; a tab that left never creates one.
        for (left in before - after.toSet()) {
          // The change may have deleted the tab it left.
          if (!exists(left)) continue
          val view = left.view() ?: continue
          val key = view.recentNavigationKey() ?: continue
          val offset = view.caretOffset() ?: continue
          RecentNavigationEntity.all().firstOrNull { it.key == key }?.let { it[RecentNavigationEntity.caretOffsetAttr] = offset }
        }
        for (tab in fresh) {
          if (!exists(tab)) continue
          // E.g. local counter 5, greatest navigation counter 7, greatest tab counter 6: this tab
          // and its navigation get 8.
          counter = maxOf(counter, RecentNavigationEntity.all().maxOfOrNull { it.counter } ?: 0L,
                          TabEntity.all().maxOfOrNull { it.useCounter ?: 0L } ?: 0L) + 1
          tab[tabUseCounterAttr] = counter
          val view = tab.view() ?: continue
          val key = view.recentNavigationKey() ?: continue
          // The last segment of the file's path, e.g. "Main.kt" for ".../src/Main.kt"; the tab's
          // title for a scratch document.
          recordNavigation(key, view.fileAddress()?.path?.path?.substringAfterLast('/') ?: tab.title, counter)
        }
      }
    }
  }
}

private fun ChangeScope.recordNavigation(key: RecentNavigationKey, title: String, counter: Long) {
  // One entry per key: a revisit reuses it, so its caretOffset survives, while title and counter
  // are overwritten.
  val entry = RecentNavigationEntity.all().firstOrNull { it.key == key } ?: new(RecentNavigationEntity) {
    it[RecentNavigationEntity.keyAttr] = key
  }
  entry[RecentNavigationEntity.titleAttr] = title
  entry[RecentNavigationEntity.counterAttr] = counter
}
