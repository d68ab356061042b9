/*
 * Registers PreviewSplitModeStateEntity as the only entity type this provider lists.
 */
package fleet.frontend.ui.components

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object PreviewSplitEntityTypeProvider : EntityTypeProvider {
  override val entityTypes: List<EntityType<*>>
  get() = listOf(PreviewSplitModeStateEntity)
}
