package fleet.frontend.layout

import com.jetbrains.rhizomedb.Entity

/** The entity the dialog shows. */
val <T : Entity> DialogEntity<T>.userEntity: T get() = data
