package fleet.frontend.editor.scratch

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.common.document.ScratchDocumentEntity
import fleet.common.document.createDocument
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.addTab
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.layout
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.createTab
import fleet.frontend.navigation.createView
import fleet.frontend.navigation.editorViewTypeId
import fleet.kernel.change
import java.util.UUID

/** A new empty scratch titled [name], or "Scratch N" (the first N no scratch or tab has) when [name] is blank. */
fun ChangeScope.createScratch(name: String = ""): ScratchDocumentEntity {
  // Tab titles count as taken too, so a generated title never repeats one.
  val taken = (ScratchDocumentEntity.all().map { it.title } + TabEntity.all().map { it.title }).toSet()
  // With Scratch 1 and Scratch 3 taken, the title is Scratch 2. A given name is used even when
  // taken.
  val title = name.ifBlank { generateSequence(1) { it + 1 }.map { "Scratch $it" }.first { it !in taken } }
  val document = createDocument("")
  return new(ScratchDocumentEntity) {
    it[ScratchDocumentEntity.titleAttr] = title
    it[ScratchDocumentEntity.documentAttr] = document
    // Views find the scratch by this random uid, not by its title.
    it[ScratchDocumentEntity.uidAttr] = UUID.randomUUID().toString()
  }
}

/** An editor view of a new scratch titled [name] (see [createScratch]), in no tab yet. */
fun ChangeScope.createScratchView(name: String = ""): ViewEntity<*> =
  createView(EditorLocation(scratchId = createScratch(name).uid), editorViewTypeId)

/** Opens a new scratch in an editor in a new tab of [group], shown as [opts] say. */
fun ChangeScope.openScratchView(group: TabGroupEntity, opts: ShowOpts = ShowOpts(), name: String = ""): ViewEntity<*> {
  val view = createScratchView(name)
  // The new tab must open, whatever opts says.
  group.addTab(this, createTab(view), opts.copy(addTabMustOpen = true))
  return view
}

/**
 * Opens a new scratch titled [name] in an editor, in a new tab of [showOpts]' tab group, else of the last focused
 * group of its window (or of the window focused last); with no group, the view is made without a tab.
 */
suspend fun openScratchEditor(name: String, showOpts: ShowOpts): ViewEntity<*> = change {
  // A group or window that no longer exists is passed over for the next choice.
  val group = showOpts.tabGroup?.takeIf { exists(it) }
              ?: (showOpts.targetWindow?.takeIf { exists(it) } ?: lastFocusedWindow())?.layout()?.lastFocusedTabGroup
  // With no group at all, the view exists without any tab.
  if (group != null) openScratchView(group, showOpts, name) else createScratchView(name)
}
