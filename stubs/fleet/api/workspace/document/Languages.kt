// Stand-in for fleet.api.workspace.document: the ids of languages and the media types of documents.
package fleet.api.workspace.document

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A language, e.g. `kotlin`. */
data class LanguageId(val id: String) {
  override fun toString(): String = id

  companion object {
    private val serializer = object : KSerializer<LanguageId> {
      override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("fleet.api.workspace.document.LanguageId", PrimitiveKind.STRING)
      override fun serialize(encoder: Encoder, value: LanguageId) = encoder.encodeString(value.id)
      override fun deserialize(decoder: Decoder): LanguageId = LanguageId(decoder.decodeString())
    }

    fun serializer(): KSerializer<LanguageId> = serializer
  }
}

/** `mainType/subType` of a document; [syntax] names the syntax its text is highlighted with, when one is known. */
data class MediaType(val mainType: String, val subType: String, val syntax: String? = null) {
  override fun toString(): String = "$mainType/$subType"
}
