package fleet.frontend.actions

import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope
import noria.model.ActionBuilder
import noria.model.ActionContext
import noria.model.ActionToggle
import noria.model.PerformScope
import noria.model.Presenter
import noria.model.PresenterScope
import noria.model.Requirement
import noria.model.ThemeKey

/** The transaction an intent runs in: it changes the DB in the kernel's transaction and reads the action's requirements. */
class PerformChangeScope internal constructor(changeScope: ChangeScope, val performScope: PerformScope) : ChangeScope(changeScope) {
  /**
   * Requirements read here are read through performScope, the scope of the action's run.
   */
  val context: ActionContext get() = performScope.context
  /**
   * The perform scope is itself the coroutine scope.
   */
  val coroutineScope: CoroutineScope get() = performScope

  fun <T> getValue(requirement: Requirement<T>): T = performScope.getValue(requirement)
  /**
   * JvmName is needed because on the JVM this getter would be getValue(Requirement), the same
   * signature as getValue above.
   */
  val <T> Requirement<T>.value: T @JvmName("valueOf") get() = getValue(this)
}

/** A presenter whose action, once enabled with [intentCallback], changes the DB in one transaction of the kernel. */
class IntentPresenterScope internal constructor(private val presenter: PresenterScope) : PresenterScope() {
  /**
   * Every member forwards to the wrapped presenter, so name, icon, toggle and hidden set here
   * change the action's presentation.
   */
  override val context: ActionContext get() = presenter.context
  override var name: String
    get() = presenter.name
    set(value) {
      presenter.name = value
    }
  override var icon: ThemeKey<String>?
    get() = presenter.icon
    set(value) {
      presenter.icon = value
    }
  override var toggle: ActionToggle?
    get() = presenter.toggle
    set(value) {
      presenter.toggle = value
    }
  override var hidden: Boolean
    get() = presenter.hidden
    set(value) {
      presenter.hidden = value
    }

  override fun callback(body: PerformScope.() -> Unit) = presenter.callback(body)

  /** Enables the action: it runs [body] in a transaction of [pluginScope]'s kernel. */
  fun intentCallback(pluginScope: PluginScope, body: PerformChangeScope.() -> Unit) = callback {
    // Captured here because inside changeAsync, this is the change scope.
    val performScope = this
    // The callback returns without waiting; body runs later, in a transaction of the kernel.
    pluginScope.changeAsync { PerformChangeScope(this, performScope).body() }
  }
}

/** A presenter that decides in [body] how the action shows and, with [IntentPresenterScope.intentCallback], what it changes. */
fun ActionBuilder.intentDynamic(body: IntentPresenterScope.() -> Unit): Presenter = dynamic { IntentPresenterScope(this).body() }

/** An action that is always enabled and runs [body] in a transaction of [pluginScope]'s kernel. */
fun ActionBuilder.intentCallback(pluginScope: PluginScope, body: PerformChangeScope.() -> Unit): Presenter =
  intentDynamic { intentCallback(pluginScope, body) }
