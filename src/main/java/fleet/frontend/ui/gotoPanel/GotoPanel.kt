/*
 * Holds one goto panel's state as a database entity. Its scopes list works as a stack, where the
 * last element is the active scope and the first is the base scope. Query, history and action
 * context are transient attributes, while viewState is a required reference to another entity.
 */
package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

import noria.model.ActionContext

data class GotoPanel(override val eid: EID) : Entity {
  val actionContext: ActionContext? by actionContextAttr
  val scopes: List<GotoProviderFactory<*>> by scopesAttr
  val currentQuery: String? by currentQueryAttr
  val currentQueryInHistoryMap: Map<String, String?>? by currentQueryInHistoryMapAttr
  val viewState: GotoPanelViewState by viewStateAttr

  /**
   * Both accessors throw on an empty scopes list, because being a required attribute does not make
   * the list non-empty.
   */
  fun activeScope(): GotoProviderFactory<*> = scopes.last()
  fun baseScope(): GotoProviderFactory<*> = scopes.first()

  companion object : EntityType<GotoPanel>(GotoPanel::class, ::GotoPanel) {
    val actionContextAttr =
      optionalTransient<ActionContext>("actionContext")
    val scopesAttr =
      requiredTransient<List<GotoProviderFactory<*>>>("scopes")
    val currentQueryAttr =
      optionalTransient<String>("currentQuery")
    val currentQueryInHistoryMapAttr =
      optionalTransient<Map<String, String?>>("currentQueryInHistoryMap")
    val viewStateAttr =
      requiredRef<GotoPanelViewState>("viewState")
  }
}
