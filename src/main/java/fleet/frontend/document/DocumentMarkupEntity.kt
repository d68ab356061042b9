package fleet.frontend.document

import andel.intervals.IntervalsQuery
import andel.lines.GutterWidget
import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.currentQuery
import fleet.common.document.DocumentComponentEntity
import noria.model.components.editor.MarkupData

/**
 * Markup of a document from one source (highlighting, diagnostics…): its ranges and gutter widgets, drawn in the
 * order of [layer]. One that is also an editor component marks only that editor.
 */
interface DocumentMarkupEntity : DocumentComponentEntity {
  /**
   * A source that sets no layer is drawn at layer 0, together with every other source that left it
   * unset.
   */
  val layer: Int get() = currentQuery().value(eid, layerAttr) as Int? ?: 0
  /**
   * Null while the source has set no ranges. The generic cast is unchecked, so a value of another
   * element type fails only where it is used.
   */
  val markup: IntervalsQuery<Long, MarkupData>? get() = currentQuery().value(eid, markupAttr) as IntervalsQuery<Long, MarkupData>?
  val gutterWidgets: IntervalsQuery<Long, GutterWidget>? get() = currentQuery().value(eid, gutterWidgetsAttr) as IntervalsQuery<Long, GutterWidget>?

  companion object {
    // All three are optional, so a source may give ranges, gutter widgets or both. The strings are
    // the attribute names in the DB.
    val layerAttr: Attribute<Int?> = Attribute("fleet.frontend.document.DocumentMarkupEntity/layer", required = false, ref = false)
    val markupAttr: Attribute<IntervalsQuery<Long, MarkupData>?> =
      Attribute("fleet.frontend.document.DocumentMarkupEntity/markup", required = false, ref = false)
    val gutterWidgetsAttr: Attribute<IntervalsQuery<Long, GutterWidget>?> =
      Attribute("fleet.frontend.document.DocumentMarkupEntity/gutterWidgets", required = false, ref = false)
  }
}
