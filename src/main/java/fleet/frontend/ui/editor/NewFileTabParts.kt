package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.Attribute

import fleet.frontend.layout.TabEntity

import noria.model.ActionId

/** The actions of the new-file tab. */
enum class NewFileTabActionIds(val id: ActionId) {
  /**
   * The string is the key the action is known by. Changing it changes that key.
   */
  ReplaceWithScratch(ActionId("editor.newFile.replaceWithScratch")),
}

/**
 * Optional and not a reference, so a tab that never had it set reads null.
 */
private val headerFocused: Attribute<Boolean?> = Attribute("fleet.frontend.layout.TabEntity/headerFocused", required = false, ref = false)

/** Whether the header of the tab holds the focus (the new-file tab's name field is in it). */
val TabEntity.Companion.headerFocusedAttr: Attribute<Boolean?> get() = headerFocused
