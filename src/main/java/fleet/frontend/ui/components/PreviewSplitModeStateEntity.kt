/*
 * Defines a durable database entity that stores a preview split mode and a selected flag under an
 * id. The companion declares three required attributes, and the two mutable properties read and
 * write the mode and the flag through delegation.
 */
package fleet.frontend.ui.components

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.setValue
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.serializer

data class PreviewSplitModeStateEntity(override val eid: EID) : Entity {
    var previewSplitMode by PreviewSplitModeAttr
    var selected by SelectedAttr

    companion object : DurableEntityType<PreviewSplitModeStateEntity>(
        PreviewSplitModeStateEntity::class,
        ::PreviewSplitModeStateEntity
    ) {
        /**
         * Unique indexing allows at most one entity per PreviewSplitModeStateId value.
         */
        val IdAttr = requiredValue("id", PreviewSplitModeStateId.serializer(), Indexing.UNIQUE)
        val PreviewSplitModeAttr = requiredValue("previewSplitMode", PreviewSplitMode.serializer())
        val SelectedAttr = requiredValue("selected", Boolean.serializer())
    }
}
