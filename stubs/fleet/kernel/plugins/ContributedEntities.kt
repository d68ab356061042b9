// Stand-in for fleet.kernel.plugins' contributed entities: a registration that puts an entity into the kernel.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

/** Creates an entity of [type] in the kernel as part of the registrations (a plugin's renderer entity…). */
fun <E : Entity> ContributionScope.new(type: EntityType<E>, init: ChangeScope.(E) -> Unit) {
  contributorScope.changeAsync { new(type, init) }
}
