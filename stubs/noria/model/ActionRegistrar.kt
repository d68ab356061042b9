// Stand-in for noria.model's action lists built in place: `buildActions { action(id, title) { callback { } } }`.
package noria.model

class ActionRegistrar {
  internal val actions = ArrayList<Action>()

  fun action(id: ActionId, title: String, build: ActionBuilder.() -> Presenter) {
    actions += buildAction(id, title, build)
  }
}

fun buildActions(body: ActionRegistrar.() -> Unit): List<Action> = ActionRegistrar().apply(body).actions
