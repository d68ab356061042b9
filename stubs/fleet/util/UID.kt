// Stand-in for fleet.util's unique ids: random, printable, compared by value.
package fleet.util

import java.util.UUID

data class UID(val id: String) {
  override fun toString(): String = id

  companion object {
    fun random(): UID = UID(UUID.randomUUID().toString())
  }
}
