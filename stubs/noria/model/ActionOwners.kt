// Stand-in for noria.model's action owners: who owns the actions of a part of the UI, published under a data key.
package noria.model

/** Names the owner of a set of actions; `ActionOwnerId.entity(e)` and the like are written as companion extensions. */
data class ActionOwnerId(val id: String) {
  override fun toString(): String = id

  companion object
}

object CommonDataKeys {
  @JvmField
  val ActionOwner: DataKey<ActionOwnerId> = DataKey("actionOwner")
  val actionOwner: DataKey<ActionOwnerId> get() = ActionOwner
}
