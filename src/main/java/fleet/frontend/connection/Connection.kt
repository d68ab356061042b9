package fleet.frontend.connection

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.dock.connectors.SupervisedShipParams

/** The state of the connection to the workspace. */
data class ConnectionStatusEntity(override val eid: Int) : Entity {
  val status: ConnectionStatus by StatusAttr

  enum class ConnectionStatus { Connecting, Connected, Disconnected }

  companion object : EntityType<ConnectionStatusEntity>(ConnectionStatusEntity::class, ::ConnectionStatusEntity) {
    /**
     * Required: every entity of this type carries a status, and reading it has no default to fall
     * back on.
     */
    val StatusAttr = requiredTransient<ConnectionStatus>("status")
  }
}

/** The ship this front end shows when a supervisor runs it on another host. */
data class SupervisedShipState(val shipParams: SupervisedShipParams?, val hostName: String?)

/**
 * Holds the whole state as one value; both of its fields may be null, so the entity being present
 * does not mean a ship is supervised.
 */
data class SupervisedShipStateEntity(override val eid: Int) : Entity {
  val value: SupervisedShipState by ValueAttr

  companion object : EntityType<SupervisedShipStateEntity>(SupervisedShipStateEntity::class, ::SupervisedShipStateEntity) {
    val ValueAttr = requiredTransient<SupervisedShipState>("value")
  }
}
