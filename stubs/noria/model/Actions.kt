// Stand-in for noria.model's actions: an action is an id, the data keys it requires, a presentation, the triggers that
// start it and what it does. buildAction makes one from a builder whose presenter decides, in each context, how the
// action shows and whether it has a callback; performAction runs the first action of a context that a trigger starts.
package noria.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Whether the search for an action to run stops at the one that ran. */
enum class Propagate { STOP, CONTINUE }

data class ActionTag(val name: String)

enum class ActionToggle {
  ON, OFF;

  companion object {
    fun fromBoolean(on: Boolean): ActionToggle = if (on) ON else OFF
  }
}

data class ActionPresentation(
  val name: String,
  val nameAliases: List<String> = emptyList(),
  val tags: List<ActionTag> = emptyList(),
  val icon: ThemeKey<String>? = null,
  val toggle: ActionToggle? = null,
  val enabled: Boolean = true,
)

/**
 * An action: it is available where the context holds every key of [requirements]; [presenter] gives its presentation
 * there (null: hidden); [perform] runs it and tells whether the search for an action stops.
 */
class Action(
  val id: ActionId,
  val requirements: Set<DataKey<*>> = emptySet(),
  val presentation: ActionPresentation,
  val presenter: ((ActionContext, ActionPresentation) -> ActionPresentation?)? = null,
  val triggers: Set<Trigger> = emptySet(),
  val perform: (ActionContext) -> Propagate,
) {
  fun isStartedBy(trigger: Trigger): Boolean = trigger == id || trigger in triggers

  /** How the action shows in [context]; null where it is not available or hidden. */
  fun presentation(context: ActionContext): ActionPresentation? {
    if (!requirements.all { context.has(it) }) return null
    val presenter = presenter ?: return presentation
    return presenter(context, presentation)
  }

  override fun toString(): String = "Action($id)"
}

/** A data key that an action reads; a required one must be in the context for the action to be available. */
class Requirement<T> internal constructor(val key: DataKey<*>, val required: Boolean) {
  @Suppress("UNCHECKED_CAST")
  fun valueIn(context: ActionContext): T {
    val value = context[key]
    check(value != null || !required) { "$key is not in the action context" }
    return value as T
  }
}

/** Decides, in a context, how an action shows and what it does; made by [ActionBuilder.dynamic] or [ActionBuilder.callback]. */
class Presenter internal constructor(internal val present: PresenterScope.() -> Unit)

abstract class PresenterScope {
  abstract val context: ActionContext
  abstract var name: String
  abstract var icon: ThemeKey<String>?
  abstract var toggle: ActionToggle?
  abstract var hidden: Boolean

  /** Enables the action: [body] is what it does. */
  abstract fun callback(body: PerformScope.() -> Unit)

  /** Enables the action: it launches [body]. */
  fun perform(body: suspend PerformScope.() -> Unit) = callback { launch { body() } }

  fun <T> getValue(requirement: Requirement<T>): T = requirement.valueIn(context)
  val <T> Requirement<T>.value: T @JvmName("valueOf") get() = getValue(this)
}

/** Where an action's callback runs: its context, and the coroutine scope of the actions that the context offers. */
abstract class PerformScope : CoroutineScope {
  abstract val context: ActionContext
  val coroutineScope: CoroutineScope get() = this

  fun <T> getValue(requirement: Requirement<T>): T = requirement.valueIn(context)
  val <T> Requirement<T>.value: T @JvmName("valueOf") get() = getValue(this)
}

private class PerformScopeImpl(override val context: ActionContext, scope: CoroutineScope) : PerformScope() {
  override val coroutineContext: CoroutineContext = scope.coroutineContext
}

private class PresenterScopeImpl(override val context: ActionContext, default: ActionPresentation) : PresenterScope() {
  override var name: String = default.name
  override var icon: ThemeKey<String>? = default.icon
  override var toggle: ActionToggle? = default.toggle
  override var hidden: Boolean = false
  var callback: (PerformScope.() -> Unit)? = null

  override fun callback(body: PerformScope.() -> Unit) {
    callback = body
  }
}

class ActionBuilder internal constructor() {
  internal val requirements = LinkedHashSet<DataKey<*>>()
  internal val triggers = LinkedHashSet<Trigger>()
  internal val aliases = ArrayList<String>()
  internal val tags = ArrayList<ActionTag>()

  fun shortcut(trigger: Trigger) {
    triggers.add(trigger)
  }

  fun <T> required(key: DataKey<T>): Requirement<T> {
    requirements.add(key)
    return Requirement(key, required = true)
  }

  fun <T> optional(key: DataKey<T>): Requirement<T?> = Requirement(key, required = false)

  fun nameAliases(vararg names: String) {
    aliases.addAll(names)
  }

  fun tag(tag: ActionTag) {
    tags.add(tag)
  }

  fun dynamic(body: PresenterScope.() -> Unit): Presenter = Presenter(body)

  fun callback(body: PerformScope.() -> Unit): Presenter = Presenter { callback(body) }
}

/** An action named [name] whose requirements, triggers and presenter [build] gives. */
fun buildAction(id: ActionId, name: String, build: ActionBuilder.() -> Presenter): Action {
  val builder = ActionBuilder()
  val presenter = builder.build()
  fun present(context: ActionContext, default: ActionPresentation): PresenterScopeImpl =
    PresenterScopeImpl(context, default).apply { presenter.present(this) }
  val presentation = ActionPresentation(name, builder.aliases.toList(), builder.tags.toList())
  return Action(
    id = id,
    requirements = builder.requirements.toSet(),
    presentation = presentation,
    presenter = { context, default ->
      val scope = present(context, default)
      if (scope.hidden) null else default.copy(name = scope.name, icon = scope.icon, toggle = scope.toggle, enabled = scope.callback != null)
    },
    triggers = builder.triggers.toSet(),
    perform = { context ->
      val callback = present(context, presentation).callback
      if (callback == null) Propagate.CONTINUE
      else {
        PerformScopeImpl(context, context.actionCoroutineScope()).callback()
        Propagate.STOP
      }
    },
  )
}

/** A perform handler that launches [body] in the coroutine scope of the actions of the context. */
fun sagaAction(body: suspend (ActionContext) -> Unit): (ActionContext) -> Propagate = { context ->
  context.actionCoroutineScope().launch { body(context) }
  Propagate.STOP
}

/**
 * The actions that a context offers and the scope their work runs in; the component that collects contexts puts it
 * under [CommonDataKeys.actionRegistry]. [onPerformed] hears of each action that ran.
 */
class ActionRegistry(
  val coroutineScope: CoroutineScope,
  val onPerformed: (Action, ActionContext) -> Unit = { _, _ -> },
  private val registered: () -> List<Action>,
) {
  fun actions(): List<Action> = registered()
}

private fun ActionContext.actionCoroutineScope(): CoroutineScope =
  this[CommonDataKeys.actionRegistry]?.coroutineScope ?: error("no action registry in the action context")

/** The context actions of the focused component and of its parents, the innermost first, then the registered actions. */
fun ActionContext.actions(): List<Action> =
  this[CommonDataKeys.contextActions].orEmpty() + this[CommonDataKeys.actionRegistry]?.actions().orEmpty()

/**
 * Runs, in the order of [actions], the actions that one of [triggers] starts and that are available and enabled in
 * [context], until one stops the search; returns that one.
 */
fun performFirstAction(context: ActionContext, triggers: Collection<Trigger>): Action? {
  for (action in context.actions()) {
    if (triggers.none(action::isStartedBy)) continue
    if (action.presentation(context)?.enabled != true) continue
    if (action.perform(context) == Propagate.STOP) {
      context[CommonDataKeys.actionRegistry]?.onPerformed?.invoke(action, context)
      return action
    }
  }
  return null
}

fun performAction(context: ActionContext, trigger: Trigger): Boolean = performFirstAction(context, listOf(trigger)) != null

@JvmName("performActionIn")
fun ActionContext.performAction(trigger: Trigger): Boolean = performAction(this, trigger)
