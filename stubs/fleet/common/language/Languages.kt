// Stand-in for fleet.common.language: the media type of a file from its name.
package fleet.common.language

import fleet.api.FileAddress
import fleet.api.workspace.document.MediaType

val plainTextMediaType: MediaType = MediaType("text", "plain")

private val byExtension: Map<String, MediaType> = mapOf(
  "kt" to MediaType("text", "x-kotlin", "kotlin"),
  "kts" to MediaType("text", "x-kotlin", "kotlin"),
  "java" to MediaType("text", "x-java", "java"),
  "py" to MediaType("text", "x-python", "python"),
  "js" to MediaType("text", "javascript", "javascript"),
  "ts" to MediaType("text", "typescript", "typescript"),
  "json" to MediaType("application", "json", "json"),
  "xml" to MediaType("application", "xml", "xml"),
  "html" to MediaType("text", "html", "html"),
  "css" to MediaType("text", "css", "css"),
  "md" to MediaType("text", "markdown", "markdown"),
  "yaml" to MediaType("text", "yaml", "yaml"),
  "yml" to MediaType("text", "yaml", "yaml"),
  "toml" to MediaType("text", "toml", "toml"),
  "sh" to MediaType("text", "x-shellscript", "shell"),
  "c" to MediaType("text", "x-c", "c"),
  "h" to MediaType("text", "x-c", "c"),
  "cpp" to MediaType("text", "x-c++", "cpp"),
  "rs" to MediaType("text", "x-rust", "rust"),
  "go" to MediaType("text", "x-go", "go"),
  "txt" to plainTextMediaType,
  "log" to plainTextMediaType,
  "png" to MediaType("image", "png"),
  "jpg" to MediaType("image", "jpeg"),
  "gif" to MediaType("image", "gif"),
  "zip" to MediaType("application", "zip"),
  "jar" to MediaType("application", "java-archive"),
)

/** The media types a file of this name may have, the likeliest first; none when the name tells nothing. */
fun detectMediaType(fileAddress: FileAddress?): List<MediaType> {
  val name = fileAddress?.path?.path?.substringAfterLast('/') ?: return emptyList()
  val extension = name.substringAfterLast('.', "").lowercase()
  return listOfNotNull(byExtension[extension])
}
