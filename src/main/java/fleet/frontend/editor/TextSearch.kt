package fleet.frontend.editor

import andel.editor.Caret
import andel.editor.Editor
import andel.editor.MultiCaret
import andel.intervals.Interval
import andel.intervals.Intervals
import andel.text.Text
import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentChangeScope
import com.jetbrains.rhizomedb.currentQuery
import com.jetbrains.rhizomedb.exists
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.kernel.change
import noria.model.components.TextInputData
import noria.ui.components.TextInputMode
import noria.ui.components.createTextInputData

enum class SearchMode { FIND, REPLACE }

enum class TextSearchStatus { NOT_STARTED, IN_PROGRESS, FINISHED }

/** What a text search looks for; [order] counts the queries of a session, the last one being the greatest. */
data class TextSearchQuery(
  val text: String = "",
  val caseSensitive: Boolean = false,
  val words: Boolean = false,
  val regex: Boolean = false,
  val order: Int = 0,
)

/**
 * A search in a text: the query, the find and replace fields, and the occurrences, found in [searchedText] at each
 * read, so that they follow the text as it changes. Set its properties in a transaction.
 */
interface TextSearchSessionEntity : Entity {
  var mode: SearchMode
    get() = currentQuery().value(eid, modeAttr) as SearchMode? ?: SearchMode.FIND
    set(value) = currentChangeScope().set(this, modeAttr, value)

  var query: TextSearchQuery
    get() = currentQuery().value(eid, queryAttr) as TextSearchQuery? ?: TextSearchQuery()
    set(value) = currentChangeScope().set(this, queryAttr, value)

  /**
   * Until the find field is set, it is built from the current query text and so follows the query.
   * Once set, it no longer does.
   */
  var findInputData: TextInputData
    get() = currentQuery().value(eid, findInputDataAttr) as TextInputData? ?: searchInputData(query.text)
    set(value) = currentChangeScope().set(this, findInputDataAttr, value)

  /**
   * Another name for findInputData: both read and write the same attribute.
   */
  var searchInputData: TextInputData
    get() = findInputData
    set(value) {
      findInputData = value
    }

  var replaceInputData: TextInputData
    get() = currentQuery().value(eid, replaceInputDataAttr) as TextInputData? ?: searchInputData("")
    set(value) = currentChangeScope().set(this, replaceInputDataAttr, value)

  /**
   * Unset reads as FINISHED. The code here only ever writes FINISHED, because occurrences are
   * computed when they are read.
   */
  val searchStatus: TextSearchStatus
    get() = currentQuery().value(eid, searchStatusAttr) as TextSearchStatus? ?: TextSearchStatus.FINISHED

  /** The text searched: the one given when the session was made. */
  fun searchedText(): Text? = currentQuery().value(eid, textAttr) as Text?

  /** The occurrences of the query in [searchedText], by offset; none while the query is empty. */
  val searchIntervals: Intervals<Long, Unit>?
    get() = searchedText()?.let { occurrences(it, query) }

  /**
   * 0 while the query is empty or there is no text to search.
   */
  val totalCount: Long get() = searchIntervals?.size?.toLong() ?: 0L

  companion object {
    /**
     * All attributes are optional, so a session with none set reads the defaults above.
     */
    private fun <T> attr(name: String): Attribute<T?> =
      Attribute("fleet.frontend.editor.TextSearchSessionEntity/$name", required = false, ref = false)

    val modeAttr: Attribute<SearchMode?> = attr("mode")
    val queryAttr: Attribute<TextSearchQuery?> = attr("query")
    val findInputDataAttr: Attribute<TextInputData?> = attr("findInputData")
    /**
     * An alias of the find attribute, not a second attribute.
     */
    val searchInputDataAttr: Attribute<TextInputData?> get() = findInputDataAttr
    val replaceInputDataAttr: Attribute<TextInputData?> = attr("replaceInputData")
    val searchStatusAttr: Attribute<TextSearchStatus?> = attr("searchStatus")
    val textAttr: Attribute<Text?> = attr("text")
  }
}

/** The search of an editor, shown in its search panel; it searches the editor's document. */
data class TextSearchSessionComponentEntity(override val eid: Int) : TextSearchSessionEntity, EditorComponentEntity {
  /**
   * Searches the live document text rather than textAttr. Null once the editor has been deleted.
   */
  override fun searchedText(): Text? = editor.takeIf { it.exists() }?.document?.text

  companion object : EntityType<TextSearchSessionComponentEntity>(TextSearchSessionComponentEntity::class, ::TextSearchSessionComponentEntity)
}

/** The search of this editor, while its search panel is open. */
val EditorEntity.searchSession: TextSearchSessionComponentEntity?
  get() = TextSearchSessionComponentEntity.all().firstOrNull { it.editor == this }

/** The queries searched for, the last one at the end, and the last replacement typed; one for the program. */
data class TextSearchHistoryEntity(override val eid: Int) : Entity {
  val queries: List<String> get() = currentQuery().value(eid, queriesAttr) as List<String>? ?: emptyList()
  val lastReplacement: String? get() = currentQuery().value(eid, lastReplacementAttr) as String?

  companion object : EntityType<TextSearchHistoryEntity>(TextSearchHistoryEntity::class, ::TextSearchHistoryEntity) {
    val queriesAttr = optionalTransient<List<String>>("queries")
    val lastReplacementAttr = optionalTransient<String>("lastReplacement")
  }
}

private const val MAX_HISTORY = 50

/** The queries searched for, the last one at the end. */
fun textSearchHistory(): List<String> = TextSearchHistoryEntity.singleOrNull()?.queries ?: emptyList()

/**
 * Made on the first write, so reads before any search see an empty history.
 */
private fun ChangeScope.history(): TextSearchHistoryEntity = TextSearchHistoryEntity.singleOrNull() ?: new(TextSearchHistoryEntity)

fun ChangeScope.addToTextSearchHistory(text: String) {
  // Empty queries are never recorded.
  if (text.isEmpty()) return
  val history = history()
  // A repeated query moves to the end instead of being stored twice, and only the newest 50 are
  // kept. Searching "b" with [a, b, c] gives [a, c, b].
  history[TextSearchHistoryEntity.queriesAttr] = ((history.queries - text) + text).takeLast(MAX_HISTORY)
}

/** Remembers [replacement] as the text the next replace field starts with. */
fun ChangeScope.updateLastReplacement(replacement: String) {
  history()[TextSearchHistoryEntity.lastReplacementAttr] = replacement
}

private fun searchInputData(text: String): TextInputData = createTextInputData(text = text, mode = TextInputMode.MultiLine(maxLines = 1))

// ---- searching ----

/** The pattern of a regular-expression [query], for its groups in replacements; null for a plain query or a malformed one. */
fun pattern(query: TextSearchQuery): Regex? = if (query.regex) searchRegex(query) else null

/**
 * Letters and digits of any script, and underscore, count as word characters in whole-word search.
 */
private val wordChar = "[\\p{L}\\p{N}_]"

private fun searchRegex(query: TextSearchQuery): Regex? {
  if (query.text.isEmpty()) return null
  val body = if (query.regex) query.text else Regex.escape(query.text)
  // Lookarounds on wordChar mark word bounds, so "cat" matches neither in "cats" nor in "_cat".
  // The group keeps an alternation inside them: a|b matches a whole a or a whole b.
  val bounded = if (query.words) "(?<!$wordChar)(?:$body)(?!$wordChar)" else body
  // MULTILINE makes ^ and $ match at every line of the text, not only at its ends.
  val options = (if (query.caseSensitive) emptySet() else setOf(RegexOption.IGNORE_CASE)) + RegexOption.MULTILINE
  // A malformed pattern gives null, which occurrences turns into no matches.
  return runCatching { Regex(bounded, options) }.getOrNull()
}

/**
 * At most this many matches are kept, which bounds memory for queries that match almost
 * everywhere.
 */
private const val MAX_OCCURRENCES = 100_000

private data class SearchKey(val text: Text, val query: TextSearchQuery)

/**
 * An LRU cache of 16 entries: the third argument turns on access order, and the eldest entry goes
 * once a 17th is added. Every use locks on the map.
 */
private val searchCache = object : LinkedHashMap<SearchKey, Intervals<Long, Unit>>(16, 0.75f, true) {
  override fun removeEldestEntry(eldest: MutableMap.MutableEntry<SearchKey, Intervals<Long, Unit>>?): Boolean = size > 16
}

/** The non-empty matches of [query] in [text], as intervals [from, to) of the text; null for an empty query. */
fun occurrences(text: Text, query: TextSearchQuery): Intervals<Long, Unit>? {
  if (query.text.isEmpty()) return null
  // order is zeroed, so queries that differ only in order share one entry.
  val key = SearchKey(text, query.copy(order = 0))
  // Lookup and store are locked separately. Two threads may compute the same result, and the later
  // store wins.
  synchronized(searchCache) { searchCache[key] }?.let { return it }
  val regex = searchRegex(query)
  // Empty matches, such as those of "a*", are dropped. Ids are the match index, and intervals are
  // end-exclusive: a match over 4..6 gives [4, 7).
  val found = if (regex == null) emptyList()
  else regex.findAll(text.view().string())
    .filter { !it.range.isEmpty() }
    .take(MAX_OCCURRENCES)
    .mapIndexed { i, match -> Interval(i.toLong(), match.range.first.toLong(), match.range.last + 1L, Unit) }
    .toList()
  val intervals = Intervals.keepingCollapsed().fromIntervals(found)
  synchronized(searchCache) { searchCache[key] = intervals }
  return intervals
}

/** An editor as the search sees it: its carets when it was read, its document as it is now (edit it in a transaction). */
class TextSearchEditor(val editorEntity: EditorEntity, editor: Editor) : Editor by editor {
  constructor(editorEntity: EditorEntity) : this(editorEntity, editorEntity.asEditor(false))

  override val document: DocumentEntity = editorEntity.document
}

/**
 * Built as Caret(to, from, to): [4, 7) gives Caret(7, 4, 7).
 */
private fun occurrenceCaret(occurrence: Interval<Long, Unit>): Caret = Caret(occurrence.to, occurrence.from, occurrence.to)

private fun ChangeScope.setCarets(editor: EditorEntity, f: (MultiCaret) -> MultiCaret) {
  // Goes through mutateNoCommand, so the carets are clamped and a scroll to the primary caret is
  // requested.
  editor.mutateNoCommand(this) { mutable -> mutable.multiCaret = f(mutable.multiCaret) }
}

/**
 * Runs the search of [session] anew for [query]. With [selectNearest], the editor selects the first occurrence from
 * its selection on (from its caret when nothing is selected), as the user types the query.
 */
fun researchAll(scope: ChangeScope, session: TextSearchSessionEntity, editor: TextSearchEditor, query: TextSearchQuery, selectNearest: Boolean) =
  research(scope, session, editor.editorEntity, query, selectNearest)

/**
 * The editor is taken from the session only when the session is an editor component; any other
 * session just gets the query set.
 */
fun researchAll(scope: ChangeScope, session: TextSearchSessionEntity, query: TextSearchQuery, selectNearest: Boolean) =
  research(scope, session, (session as? EditorComponentEntity)?.editor, query, selectNearest)

private fun research(scope: ChangeScope, session: TextSearchSessionEntity, editor: EditorEntity?, query: TextSearchQuery, selectNearest: Boolean) {
  with(scope) {
    // A session deleted in the meantime (its panel closed) is left alone.
    if (!session.exists()) return
    session[TextSearchSessionEntity.queryAttr] = query
    // Occurrences are computed on read, so the search is finished as soon as the query is stored.
    session[TextSearchSessionEntity.searchStatusAttr] = TextSearchStatus.FINISHED
    if (!selectNearest || editor == null || !editor.exists()) return
    val found = occurrences(editor.document.text, query)?.asIterable()?.toList().orEmpty()
    if (found.isEmpty()) return
    setCarets(editor) { multiCaret ->
      val primary = multiCaret.primaryCaret
      // Starts from the selection's start, so the occurrence already selected stays selected as
      // the query grows from "fo" to "foo".
      val start = if (primary.hasSelection()) primary.selectionStart else primary.offset
      // Wraps round: with nothing at or after start, the first occurrence in the text is taken.
      val target = found.firstOrNull { it.from >= start } ?: found.first()
      multiCaret.withCarets(listOf(occurrenceCaret(target)))
    }
  }
}

/**
 * Selects the next occurrence after the selection ([forward]) or the previous one before it, going round the text.
 * With [addToSelection] the occurrence gets a caret of its own and the other carets stay.
 */
suspend fun selectNextOccurrence(session: TextSearchSessionEntity, editor: TextSearchEditor, forward: Boolean, addToSelection: Boolean) =
  selectOccurrences(session, editor) { multiCaret, found ->
    if (addToSelection) addOccurrence(multiCaret, found, forward) else nextOccurrence(multiCaret, found, forward)
  }

/** Sets the editor's carets from the occurrences of the session's query, when there are any, and keeps the query in the history. */
private suspend fun selectOccurrences(session: TextSearchSessionEntity, editor: TextSearchEditor,
                                      carets: (MultiCaret, List<Interval<Long, Unit>>) -> MultiCaret) {
  change {
    val dbEditor = editor.editorEntity
    // Either entity may be gone by the time the transaction runs.
    if (!session.exists() || !dbEditor.exists()) return@change
    val query = session.query
    val found = occurrences(dbEditor.document.text, query)?.asIterable()?.toList().orEmpty()
    if (found.isEmpty()) return@change
    // A query is recorded only when it finds something.
    addToTextSearchHistory(query.text)
    setCarets(dbEditor) { multiCaret -> carets(multiCaret, found) }
  }
}

private fun nextOccurrence(multiCaret: MultiCaret, found: List<Interval<Long, Unit>>, forward: Boolean): MultiCaret {
  val primary = multiCaret.primaryCaret
  val target = if (forward) {
    // Starts after the selection, so the current occurrence is skipped; an occurrence that starts
    // right at its end counts.
    val from = if (primary.hasSelection()) primary.selectionEnd else primary.offset
    // Wraps round to the first occurrence in the text.
    found.firstOrNull { it.from >= from } ?: found.first()
  }
  else {
    val to = if (primary.hasSelection()) primary.selectionStart else primary.offset
    // Takes the last occurrence ending at or before the start, wrapping round to the last one in
    // the text.
    found.lastOrNull { it.to <= to } ?: found.last()
  }
  return multiCaret.withCarets(listOf(occurrenceCaret(target)))
}

private fun addOccurrence(multiCaret: MultiCaret, found: List<Interval<Long, Unit>>, forward: Boolean): MultiCaret {
  val carets = multiCaret.carets
  // With one caret and no selection there is nothing to add to, so this acts as a plain next.
  if (carets.size == 1 && !carets[0].hasSelection()) return nextOccurrence(multiCaret, found, forward)
  // An occurrence that some caret already selects exactly is not added again.
  fun covered(o: Interval<Long, Unit>) = carets.any { it.selectionStart == o.from && it.selectionEnd == o.to }
  val target = if (forward) {
    // Searches from the furthest selection end or caret: selections 2..5 and 10..13 search from
    // 13.
    val from = carets.maxOf { maxOf(it.selectionEnd, it.offset) }
    // Wraps round to the first uncovered occurrence. When every occurrence is covered, target is
    // null and the carets stay as they are.
    found.firstOrNull { it.from >= from && !covered(it) } ?: found.firstOrNull { !covered(it) }
  }
  else {
    val to = carets.minOf { minOf(it.selectionStart, it.offset) }
    found.lastOrNull { it.to <= to && !covered(it) } ?: found.lastOrNull { !covered(it) }
  }
  return if (target == null) multiCaret else multiCaret.withCarets(carets + occurrenceCaret(target))
}

/** Gives every occurrence a caret selecting it; the primary caret is on the first occurrence from the old one on. */
suspend fun selectAllOccurrences(session: TextSearchSessionEntity, editor: TextSearchEditor) =
  selectOccurrences(session, editor) { multiCaret, found ->
    val primary = multiCaret.primaryCaret
    val start = if (primary.hasSelection()) primary.selectionStart else primary.offset
    // When no occurrence starts at or after the caret, the first occurrence becomes primary.
    val primaryIndex = found.indexOfFirst { it.from >= start }.takeIf { it >= 0 } ?: 0
    multiCaret.withCarets(found.map(::occurrenceCaret), primaryIndex)
  }

// ---- opening ----

/**
 * Opens the search panel of [editor] in [mode], or switches the open one to it. The query starts from the selected
 * text when it is on one line, else from the last query searched for.
 */
fun ChangeScope.openTextSearch(editor: EditorEntity, mode: SearchMode): TextSearchSessionComponentEntity {
  val text = editor.document.text
  val primary = editor.multiCaret.primaryCaret
  // Only a selection within one line seeds the query; a selection spanning lines is ignored.
  val selected = if (primary.hasSelection()) text.view().string(primary.selectionStart, primary.selectionEnd).takeIf { '\n' !in it } else null
  val existing = editor.searchSession
  val session = existing ?: new(TextSearchSessionComponentEntity) {
    it[EditorComponentEntity.editorAttr] = editor
    it[DocumentComponentEntity.documentAttr] = editor.document
    // A new session's replace field starts from the last replacement typed, or empty.
    it[TextSearchSessionEntity.replaceInputDataAttr] = searchInputData(history().lastReplacement ?: "")
  }
  session[TextSearchSessionEntity.modeAttr] = mode
  editor.layout?.let { it[EditorLayoutEntity.layoutFocusPlaceAttr] = EditorLayoutFocusPlace.SearchPanel }
  // A selection always seeds the query. With none, a new session takes the last query in the
  // history, and an open one keeps its own query.
  val initial = selected ?: if (existing == null) textSearchHistory().lastOrNull().orEmpty() else null
  if (initial != null) {
    session[TextSearchSessionEntity.findInputDataAttr] = searchInputData(initial)
    val query = session.query
    // order goes up by one, so this query counts as the latest. The carets do not move on opening.
    research(this, session, editor, query.copy(text = initial, order = query.order + 1), selectNearest = false)
  }
  else if (existing == null) {
    // A new session with no initial text starts with the empty default query, marked finished.
    session[TextSearchSessionEntity.searchStatusAttr] = TextSearchStatus.FINISHED
  }
  return session
}

/** Closes the search panel of [session]'s editor; the focus goes back to the editor's text. */
fun ChangeScope.closeTextSearch(session: TextSearchSessionEntity) {
  if (!session.exists()) return
  (session as? EditorComponentEntity)?.editor?.takeIf { it.exists() }?.layout?.let {
    // Focus returns to the text only if the editor still exists; the session is deleted either
    // way.
    it[EditorLayoutEntity.layoutFocusPlaceAttr] = EditorLayoutFocusPlace.Editor
  }
  delete(session)
}
