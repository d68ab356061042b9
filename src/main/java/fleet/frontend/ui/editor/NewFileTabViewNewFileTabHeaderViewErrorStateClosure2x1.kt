package fleet.frontend.ui.editor

import fleet.frontend.util.ValidationError

/** A new file's name starts without error. */
internal object NewFileTabViewNewFileTabHeaderViewErrorStateClosure2x1 : () -> ValidationError? {
  /**
   * No error until a name clashes or holds a separator.
   */
  override fun invoke(): ValidationError? = null
}
