/*
 * Creates dialog entities over a window's layout, finds them again by key, and resolves the layout
 * of the window focused last.
 */
package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import fleet.compose.foundation.layout.DialogFocusPolicy

/** Shows over [layout] a dialog of [key] drawn from [entity]. */
fun <T : Entity> ChangeScope.showDialog(
  layout: WindowRootLayoutEntity,
  key: DialogKey<T>,
  entity: T,
  closeOn: Set<CloseOn> = setOf(CloseOn.CANCEL),
  focusPolicy: DialogFocusPolicy = DialogFocusPolicy.MODAL,
  defaultAction: (() -> Unit)? = null,
): DialogEntity<T> {
  // The cast is unchecked because new(DialogEntity) yields DialogEntity<*>; the key and data
  // written below are typed by T.
  @Suppress("UNCHECKED_CAST")
  return new(DialogEntity) {
    it[DialogEntity.keyAttr] = key
    it[DialogEntity.dataAttr] = entity
    it[DialogEntity.layoutAttr] = layout
    it[DialogEntity.closeOnAttr] = closeOn
    it[DialogEntity.focusPolicyAttr] = focusPolicy
    it[DialogEntity.defaultActionAttr] = defaultAction
  } as DialogEntity<T>
}

/** The dialogs of [key] shown over [layout], or over any layout. */
fun <T : Entity> shownDialogs(key: DialogKey<T>, layout: WindowRootLayoutEntity? = null): List<DialogEntity<T>> {
  // Keys match by identity, so two DialogKey objects with the same name find different dialogs.
  @Suppress("UNCHECKED_CAST")
  return DialogEntity.all().filter { it.key === key && (layout == null || it.layout == layout) } as List<DialogEntity<T>>
}

/**
 * Null when no window exists; otherwise the layout with the highest focus counter.
 */
fun lastFocusedWindowLayoutOrNull(): WindowRootLayoutEntity? = lastFocusedWindow()?.layout()

/**
 * Throws instead of returning null when no window is open.
 */
fun lastFocusedWindowLayout(): WindowRootLayoutEntity = lastFocusedWindowLayoutOrNull() ?: error("no window is open")
