/*
 * Database entity that links a LanguageId to breakpoint support; the companion declares the
 * required, indexed languageId attribute that the property reads.
 */
package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.requiredValue

import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId

data class LanguageBreakpointSupport(override val eid: Int) : Entity {
  val languageId: LanguageId by LanguageIdAttr

  /**
   * Ignores fileAddress and returns true for every input, null included.
   */
  fun isEnabled(fileAddress: FileAddress?): Boolean = true

  companion object : EntityType<LanguageBreakpointSupport>(LanguageBreakpointSupport::class, ::LanguageBreakpointSupport) {
    val LanguageIdAttr = requiredValue("languageId", LanguageId.serializer(), Indexing.INDEXED)
  }
}
