package fleet.frontend.actions

import noria.model.ActionBuilder
import noria.model.PerformScope
import noria.model.Presenter
import noria.model.PresenterScope
import noria.model.Requirement

/** What an editor action's presenter reads: its requirements; [editorCallback] enables it. */
class EditorScope internal constructor(private val presenter: PresenterScope) {
  /**
   * Reads the requirement's value through the presenter this scope wraps.
   */
  val <T> Requirement<T>.value: T @JvmName("valueOf") get() = presenter.getValue(this)

  /** Enables the action: [callback] is what it does. */
  fun editorCallback(callback: PerformScope.() -> Unit) = presenter.callback(callback)
}

/** A presenter that reads the editor in [body] and enables the action with [EditorScope.editorCallback]. */
fun ActionBuilder.readEditorDynamic(body: EditorScope.() -> Unit): Presenter = dynamic { EditorScope(this).body() }
