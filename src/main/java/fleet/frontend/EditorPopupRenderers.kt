package fleet.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentQuery
import fleet.frontend.editor.components.EditorPopupEntity
import fleet.kernel.plugins.ContributionScope
import java.util.concurrent.ConcurrentHashMap

private object EditorPopupRenderers

/**
 * Shared by every scope and keyed by entity type; a later registration of a type replaces the
 * earlier one.
 */
private val popupRenderers = ConcurrentHashMap<EntityType<*>, (EditorPopupEntity) -> Any?>()

/** Registers how popups of [type] show over their editor: [renderer] makes the editor's popup for one of them. */
@Suppress("UNCHECKED_CAST")
fun <T : EditorPopupEntity> ContributionScope.editorPopupRenderer(type: EntityType<T>, renderer: (T) -> Any?) {
  // The pair is recorded in the scope as well, but factory reads only popupRenderers.
  contribute(EditorPopupRenderers, type to renderer)
  popupRenderers[type] = renderer as (EditorPopupEntity) -> Any?
}

/** What makes the editor's popup for this entity, by the renderer registered for its type; none when there is none. */
val EditorPopupEntity.factory: ((EditorPopupEntity) -> Any?)?
  get() = (currentQuery().value(eid, Entity.type) as EntityType<*>?)?.let { popupRenderers[it] }
