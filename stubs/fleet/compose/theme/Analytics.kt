// Stand-in for fleet.compose.theme's usage statistics of components: what a component reports when it is used.
package fleet.compose.theme

import noria.model.Trigger

object Analytics {
  enum class ComponentType { Button }

  /** What a component says about itself when it is used: its kind and the trigger it starts. */
  data class Metadata(val componentType: ComponentType, val trigger: Trigger?)
}
