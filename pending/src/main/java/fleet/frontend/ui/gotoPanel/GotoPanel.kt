package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

import noria.model.ActionContext

data class GotoPanel(override val eid: EID) : Entity {
  val actionContext: ActionContext? by ActionContextAttr
  val scopes: List<GotoProviderFactory<*>> by ScopesAttr
  val currentQuery: String? by CurrentQueryAttr
  val currentQueryInHistoryMap: Map<String, String?>? by CurrentQueryInHistoryMapAttr
  val viewState: GotoPanelViewState by ViewStateAttr

  fun activeScope(): GotoProviderFactory<*> = scopes.last()
  fun baseScope(): GotoProviderFactory<*> = scopes.first()

  companion object : EntityType<GotoPanel>(GotoPanel::class, ::GotoPanel) {
    val ActionContextAttr: Attributes<GotoPanel>.Optional<ActionContext> =
      optionalTransient<ActionContext>("actionContext")
    val ScopesAttr: Attributes<GotoPanel>.Required<List<GotoProviderFactory<*>>> =
      requiredTransient<List<GotoProviderFactory<*>>>("scopes")
    val CurrentQueryAttr: Attributes<GotoPanel>.Optional<String> =
      optionalValue("currentQuery", String.serializer())
    val CurrentQueryInHistoryMapAttr: Attributes<GotoPanel>.Optional<Map<String, String?>> =
      optionalValue("currentQueryInHistoryMap", MapSerializer(String.serializer(), String.serializer().nullable))
    val ViewStateAttr: Attributes<GotoPanel>.Required<GotoPanelViewState> =
      requiredRef<GotoPanelViewState>("viewState")
  }
}
