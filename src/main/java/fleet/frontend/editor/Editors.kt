package fleet.frontend.editor

import andel.editor.CaretPosition
import andel.editor.Editor
import andel.editor.EditorFocusPlace
import andel.editor.MetaKey
import andel.editor.MultiCaret
import andel.editor.MutableEditor
import andel.intervals.Interval
import andel.intervals.Intervals
import andel.intervals.IntervalsQuery
import andel.lines.Fold
import andel.lines.Inlay
import andel.lines.Interline
import andel.lines.LinesCache
import andel.lines.Postline
import andel.lines.layoutLines
import andel.text.Text
import andel.text.TextRange
import andel.undo.UndoHistory
import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentQuery
import fleet.common.document.DbMutableDocument
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.MultiCaretEntity
import fleet.common.document.documentTextListeners
import fleet.common.document.editors
import fleet.common.document.multiCaretEntity
import fleet.common.user.UserEntity
import fleet.common.user.localUser
import fleet.frontend.LocalPluginScope
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.settings.queryFrontendSettings
import fleet.kernel.plugins.ContributionScope
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.model.components.editor.EditorSettingsDomain
import noria.model.components.editor.MarkupData
import noria.ui.components.editor.CaretStyle

/** How an editor is shown in a view: its lines' layout, its own settings, markup, focus place and scroll request. */
data class EditorLayoutEntity(override val eid: Int) : Entity {
  val editor: EditorEntity by editorAttr
  val editorSettings: BoundedOpenMap<EditorSettingsDomain, Any>? by editorSettingsAttr
  val linesCache: LinesCache? by linesCacheAttr
  val editorMarkup: EditorMarkup? by editorMarkupAttr
  /** The last scroll the editor was asked to make (e.g. to reveal the caret), for the view to perform. */
  val scrollCommand: Any? by scrollCommandAttr
  val editorFocusPlace: EditorFocusPlace? by editorFocusPlaceAttr

  companion object : EntityType<EditorLayoutEntity>(EditorLayoutEntity::class, ::EditorLayoutEntity) {
    val editorAttr = requiredRef<EditorEntity>("editor")
    val editorSettingsAttr = optionalTransient<BoundedOpenMap<EditorSettingsDomain, Any>>("editorSettings")
    val linesCacheAttr = optionalTransient<LinesCache>("linesCache")
    val editorMarkupAttr = optionalTransient<EditorMarkup>("editorMarkup")
    val scrollCommandAttr = optionalTransient<Any>("scrollCommand")
    val editorFocusPlaceAttr = optionalTransient<EditorFocusPlace>("editorFocusPlace")
    val slicesAttr = optionalTransient<List<TextRange>>("slices")
    val layoutFocusPlaceAttr = optionalTransient<EditorLayoutFocusPlace>("layoutFocusPlace")
  }
}

/** The part of the editor's view that holds (or is to take) the focus. */
val EditorLayoutEntity.layoutFocusPlace: EditorLayoutFocusPlace?
  get() = currentQuery().value(eid, EditorLayoutEntity.layoutFocusPlaceAttr) as EditorLayoutFocusPlace?

/** The markup of one editor layout: its folds and highlighted ranges. */
data class EditorMarkup(
  val folds: Intervals<Long, Fold> = Intervals.droppingCollapsed().empty(),
  val intervals: IntervalsQuery<Long, MarkupData> = IntervalsQuery.empty(),
)

/** A scroll the editor is asked to make: to show [offset] (the primary caret when null). */
data class ScrollToOffset(val offset: Long?, val timestamp: Long = System.nanoTime())

/** The parts of an editor's view that take the focus. */
enum class EditorLayoutFocusPlace { Editor, StatusBar, SearchPanel, DebugPanel }

/** Only these ranges of the text are shown (a preview of some lines). */
val EditorLayoutEntity.slices: List<TextRange>? get() = currentQuery().value(eid, EditorLayoutEntity.slicesAttr) as List<TextRange>?

/** An entity that belongs to an editor (search session, popups…). */
interface EditorComponentEntity : DocumentComponentEntity {
  val editor: EditorEntity get() = currentQuery().value(eid, editorAttr) as EditorEntity

  companion object {
    val editorAttr: Attribute<EditorEntity> = Attribute("fleet.frontend.editor.EditorComponentEntity/editor", required = true, ref = true)
  }
}

/** An editor shown on a screen now. */
data class VisibleEditorEntity(override val eid: Int) : Entity {
  val editor: EditorEntity by editorAttr

  companion object : EntityType<VisibleEditorEntity>(VisibleEditorEntity::class, ::VisibleEditorEntity) {
    val editorAttr = requiredRef<EditorEntity>("editor")
  }
}

data class SimpleFold(override val placeholder: String = "...") : Fold
data class SelectableFold(override val placeholder: String = "...") : Fold

/** The user whose carets these are, in the meta of an editor's carets. */
object UserCaretMetaKey : MetaKey<UserEntity>("user")

private val busyAttr: Attribute<Boolean?> = Attribute("fleet.frontend.editor.EditorEntity/busy", required = false, ref = false)

/**
 * Scans all layouts and takes the first match. createEditor makes exactly one layout per editor.
 */
val EditorEntity.layout: EditorLayoutEntity? get() = EditorLayoutEntity.all().firstOrNull { it.editor == this }

/** The carets of the editor, with their user in their meta. */
fun MultiCaretEntity.snapshot(): MultiCaret {
  // An editor with no user gives its carets without the user meta.
  val user = editor?.user
  return if (user != null) multiCaret.withMeta(UserCaretMetaKey, user) else multiCaret
}

val EditorEntity.multiCaret: MultiCaret get() = multiCaretEntity.snapshot()

/** The editor as andel sees it: the document's text with its carets. */
fun EditorEntity.asEditor(oneLine: Boolean): Editor = Editor(document.text, multiCaretEntity.multiCaret, oneLine)

/**
 * Always empty: no inlays, interlines or postlines are laid out here.
 */
val EditorEntity.allInlays: IntervalsQuery<Long, Inlay> get() = IntervalsQuery.empty()
val EditorEntity.allInterlines: IntervalsQuery<Long, Interline> get() = IntervalsQuery.empty()
val EditorEntity.allPostlines: List<Pair<Long, Postline>> get() = emptyList()

/** The back end works on the editor's document (the caret may pulse). */
val EditorEntity.isBusy: Boolean get() = currentQuery().value(eid, busyAttr) == true

/**
 * false is stored as null, which removes the attribute; isBusy reads an absent value as false.
 */
fun ChangeScope.setBusy(editor: EditorEntity, busy: Boolean) = set(editor, busyAttr, busy.takeIf { it })

fun EditorEntity.softWrapEnabled(): Boolean = queryFrontendSettings(EditorSettingsKeys.softWrapEnabled)

/** The caret style of [editor]: as it is, no plugin restyles carets here. */
fun CaretStyle.transformCaretStyle(@Suppress("UNUSED_PARAMETER") editor: EditorEntity): CaretStyle = this

/** What the syntax of an editor's document gives it: no tree nor highlighting here, the foldable regions of its brackets. */
data class SyntaxEditorData(
  val ast: Any? = null,
  val closedSyntaxHighlighter: Any? = null,
  val foldableRegions: Intervals<Long, Fold> = Intervals.droppingCollapsed().empty(),
)

/**
 * Folds come from bracket matching alone. The result is kept for the last text seen (see
 * bracketRegions).
 */
fun syntaxEditorData(editor: EditorEntity): SyntaxEditorData = SyntaxEditorData(foldableRegions = bracketRegions(editor.document.text))

@Volatile
private var lastBracketRegions: Pair<Text, Intervals<Long, Fold>>? = null

/** What each pair of matching brackets ({}, [], ()) on different lines holds, folded to a placeholder between them. */
private fun bracketRegions(text: Text): Intervals<Long, Fold> {
  // The text is compared by identity, so an equal text in another object is scanned again.
  lastBracketRegions?.let { (last, regions) -> if (last === text) return regions }
  val string = text.toString()
  val opened = ArrayList<Int>()
  val regions = ArrayList<Interval<Long, Fold>>()
  // Example: in "f(\nx)" the '(' at 1 and the ')' at 4 span a newline. The region gets id 1 (the
  // opener's offset, unique per region) and covers [2, 4), the text between the brackets.
  for ((i, c) in string.withIndex()) {
    val closing = ")]}".indexOf(c)
    // A mismatched closer still pops its opener: in "(]" the '(' is dropped and no region is made.
    // A closer with nothing open is ignored.
    if (c in "([{") opened.add(i)
    else if (closing >= 0 && opened.isNotEmpty()) {
      val start = opened.removeAt(opened.size - 1)
      // indexOf gives the first newline after the opener, or -1 when there is none. Only a newline
      // before i means the pair spans lines.
      if (string[start] == "([{"[closing] && string.indexOf('\n', start) in start until i) {
        regions.add(Interval(start.toLong(), start + 1L, i.toLong(), SimpleFold()))
      }
    }
  }
  return Intervals.droppingCollapsed().fromIntervals(regions).also { lastBracketRegions = text to it }
}

/** An editor of [document] for this front end's user, with its layout, the carets at [carets]. */
fun ChangeScope.createEditor(
  document: DocumentEntity,
  carets: List<CaretPosition> = listOf(CaretPosition(0L)),
  settings: BoundedOpenMap<EditorSettingsDomain, Any>? = null,
): EditorEntity {
  // Reading the lazy value registers relayout as a text listener once, before the first editor
  // could need it.
  relayoutOnEdits
  val length = document.text.charCount
  val multiCaret = new(MultiCaretEntity) {
    // An empty list falls back to one caret at 0. Every caret is clamped to the document's length,
    // so positions from an older text stay in range.
    it[MultiCaretEntity.multiCaretAttr] = MultiCaret.fromPositions(carets.ifEmpty { listOf(CaretPosition(0L)) })
      .let { mc -> mc.withCarets(mc.carets.map { c -> c.coerceIn(length) }) }
  }
  val user = localUser()
  val editor = new(EditorEntity) {
    it[EditorEntity.documentAttr] = document
    it[EditorEntity.userAttr] = user
    it[EditorEntity.multiCaretEntityAttr] = multiCaret
  }
  // The layout is made last so it can refer to the editor. Its lines cache starts from the current
  // text, with empty interval sets.
  new(EditorLayoutEntity) {
    it[EditorLayoutEntity.editorAttr] = editor
    it[EditorLayoutEntity.editorSettingsAttr] = settings
    it[EditorLayoutEntity.linesCacheAttr] = layoutLines(document.text, IntervalsQuery.empty(), IntervalsQuery.empty())
    it[EditorLayoutEntity.editorMarkupAttr] = EditorMarkup()
  }
  return editor
}

/** Deletes [editor] with its carets and layout. */
fun ChangeScope.deleteEditor(editor: EditorEntity) {
  // Read first, because the editor's reference to its carets goes away when the editor is deleted.
  val carets = editor.multiCaretEntity
  editor.layout?.let { delete(it) }
  // Visible entries are removed before the editor, so none is left pointing at a deleted one.
  VisibleEditorEntity.all().filter { it.editor == editor }.forEach { delete(it) }
  delete(editor)
  delete(carets)
}

/**
 * An andel editor over a DB editor inside a transaction: its edits go to [document] (recorded in the document's undo
 * history), its carets are the editor's.
 */
class DbMutableEditor(
  val entity: EditorEntity,
  override val document: DbMutableDocument,
  override var multiCaret: MultiCaret,
  override val oneLine: Boolean = false,
) : MutableEditor {
  override var undoHistory: UndoHistory?
    get() = document.undoHistory
    set(value) {
      // Setting null stores the empty history instead, so this setter never leaves the document's
      // history null.
      document.undoHistory = value ?: UndoHistory.EMPTY
    }
}

/**
 * Runs [f] on the editor in this transaction: the document's text, this editor's carets (and the other editors' carets,
 * through the edits) and the document's undo history change together; the layouts of the document's editors follow
 * the new text.
 */
fun EditorEntity.mutateNoCommand(scope: ChangeScope, f: (MutableEditor) -> Unit): Unit = with(scope) {
  val editor = this@mutateNoCommand
  val carets = editor.multiCaretEntity
  // Kept to tell afterwards whether f moved the carets.
  val before = carets.multiCaret
  val document = DbMutableDocument(scope, editor.document)
  val mutable = DbMutableEditor(editor, document, before)
  f(mutable)
  val textChanged = document.changed
  document.commit(actingEditor = editor)
  // After text is deleted, carets set by f may point past the new end. They are clamped to the new
  // length and the primary index is kept. A caret at 10 becomes 6 when the text shrinks to 6.
  val after = mutable.multiCaret.let { mc -> mc.withCarets(mc.carets.map { it.coerceIn(document.text.charCount) }, mc.multiCaretData.primaryCaretIndex) }
  // Written only on a change, so an unmoved caret set causes no DB write.
  if (after != before) carets[MultiCaretEntity.multiCaretAttr] = after
  if (textChanged || after != before) {
    editor[EditorEntity.lastUserActionAttr] = System.currentTimeMillis()
    // After any edit or caret move, asks the view to reveal the primary caret (a null offset).
    editor.layout?.let { it[EditorLayoutEntity.scrollCommandAttr] = ScrollToOffset(null) }
  }
}

/** Lays the lines of the editors of [document] out again for its new text. */
private fun relayout(scope: ChangeScope, document: DocumentEntity) = with(scope) {
  for (editor in document.editors) {
    val layout = editor.layout ?: continue
    val cache = layout.linesCache ?: continue
    // Only layouts whose cache holds another text are updated, so a second call for the same text
    // does no work.
    if (cache.text != document.text) layout[EditorLayoutEntity.linesCacheAttr] = cache.update(text = document.text)
  }
}

/**
 * Lazy, so the listener is added once, however many editors are created.
 */
private val relayoutOnEdits: Unit by lazy { documentTextListeners.add(::relayout); Unit }

/** The editors' layouts a view shows: its own, or those of the entity it shows (a new-file tab). */
fun ViewEntity<*>.editorLayouts(): List<EditorLayoutEntity> {
  val owner = userEntity ?: return emptyList()
  if (owner is EditorLayoutEntity) return listOf(owner)
  // For any other owner, the layouts come from the tab relations that name it as owner.
  return EditorTabRelationEntity.all().filter { it.ownerEntity == owner }.map { it.editorLayout }
}

/** The view that shows this layout. */
fun EditorLayoutEntity.ownerViewEntity(): ViewEntity<*>? = ViewEntity.all().firstOrNull { this in it.editorLayouts() }

/**
 * The key followers are contributed and looked up under. It is private, so only the two functions
 * below use it.
 */
private object EditorLayoutVisibleFollowers

/** Registers work that runs on an editor layout while it is shown in a tab. */
fun ContributionScope.editorLayoutVisibleFollower(follower: suspend (EditorLayoutEntity) -> Unit) =
  contribute(EditorLayoutVisibleFollowers, follower)

fun NoriaContext.editorLayoutVisibleFollowers(): List<suspend (EditorLayoutEntity) -> Unit> =
  getCurrent(LocalPluginScope).contributionScope.get(EditorLayoutVisibleFollowers)
