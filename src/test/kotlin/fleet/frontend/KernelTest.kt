/*
 * Tests the transactor using a note entity with one text attribute. A change produces a new db
 * snapshot, and earlier snapshots keep their contents. A change whose block throws leaves the db
 * as it was. A composition that reads an entity through withKernel is redrawn with the new value
 * after a change.
 */
package fleet.frontend

import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.asOf
import fleet.frontend.ui.db.withKernel
import fleet.kernel.Transactor
import noria.composable
import noria.noriaContext
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

data class NoteEntity(override val eid: Int) : Entity {
  val text: String by TextAttr

  companion object : EntityType<NoteEntity>(NoteEntity::class, ::NoteEntity) {
    val TextAttr = requiredTransient<String>("text")
  }
}

class KernelTest {
  @Test
  fun `a transaction yields a new snapshot that queries see, the old one stays`() {
    val transactor = Transactor()
    // The snapshot is captured before the change so that it can be checked afterwards for
    // isolation.
    val before = transactor.db
    transactor.changeSync { new(NoteEntity) { it[NoteEntity.TextAttr] = "one" } }
    assertEquals(listOf("one"), transactor.db.asOf { NoteEntity.all().map { it.text } })
    // The snapshot taken before the change still has no notes, even though the current db has one.
    assertEquals(emptyList(), before.asOf { NoteEntity.all() })
  }

  @Test
  fun `a failed transaction leaves the snapshot as it was`() {
    val transactor = Transactor()
    transactor.changeSync { new(NoteEntity) { it[NoteEntity.TextAttr] = "one" } }
    val before = transactor.db
    // error() throws IllegalStateException after the set, so the exception must come out of
    // changeSync.
    assertFailsWith<IllegalStateException> {
      transactor.changeSync {
        NoteEntity.single().set(NoteEntity.TextAttr, "two")
        error("fails")
      }
    }
    // The db is equal to the earlier snapshot, so the "two" set inside the failed block was not
    // kept.
    assertEquals(before, transactor.db)
    assertEquals("one", transactor.db.asOf { NoteEntity.single().text })
  }

  @OptIn(ExperimentalTestApi::class)
  @Test
  fun `the UI recomposes on a new snapshot`() = runComposeUiTest {
    val transactor = Transactor()
    // changeSync returns the block's value, here the new note, which the composition reads below.
    val note = transactor.changeSync { new(NoteEntity) { it[NoteEntity.TextAttr] = "first" } }
    setContent {
      noriaContext().withKernel(transactor) {
        // The text is read inside withKernel, and this read is what the later change has to
        // trigger a recomposition through.
        val text = note.text
        composable { BasicText(text) }
      }
    }
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("first")).fetchSemanticsNodes().isNotEmpty() }
    // The change is made outside the composition; the next wait passes only once the UI shows the
    // new text.
    transactor.changeSync { note.set(NoteEntity.TextAttr, "second") }
    waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("second")).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("second").assertExists()
  }
}
