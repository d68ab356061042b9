package fleet.frontend.language

import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.common.language.detectMediaType

/** A language a document can be in. */
data class Language(val languageId: LanguageId, val displayName: String)

/**
 * Also the fallback for text media types whose syntax is not listed.
 */
val plainTextLanguage: Language = Language(LanguageId("text"), "Plain Text")

/** The languages a document can be set to. */
val languages: List<Language> = listOf(
  plainTextLanguage,
  Language(LanguageId("kotlin"), "Kotlin"),
  Language(LanguageId("java"), "Java"),
  Language(LanguageId("python"), "Python"),
  Language(LanguageId("javascript"), "JavaScript"),
  Language(LanguageId("typescript"), "TypeScript"),
  Language(LanguageId("json"), "JSON"),
  Language(LanguageId("xml"), "XML"),
  Language(LanguageId("html"), "HTML"),
  Language(LanguageId("css"), "CSS"),
  Language(LanguageId("markdown"), "Markdown"),
  Language(LanguageId("yaml"), "YAML"),
  Language(LanguageId("toml"), "TOML"),
  Language(LanguageId("shell"), "Shell Script"),
  Language(LanguageId("c"), "C"),
  Language(LanguageId("cpp"), "C++"),
  Language(LanguageId("rust"), "Rust"),
  Language(LanguageId("go"), "Go"),
)

/**
 * Null for ids not in languages.
 */
fun languageById(languageId: LanguageId): Language? = languages.firstOrNull { it.languageId == languageId }

/** The language of a file of this name: by its syntax, plain text for text files, none when the name tells nothing. */
fun languageByFileName(fileAddress: FileAddress): Language? {
  // Only the first detected media type counts; with none the file has no language.
  val mediaType = detectMediaType(fileAddress).firstOrNull() ?: return null
  // A syntax missing from languages gives Plain Text for a text media type and null for any other.
  return mediaType.syntax?.let { languageById(LanguageId(it)) } ?: plainTextLanguage.takeIf { mediaType.mainType == "text" }
}

/** The name of the language shown to the user. */
val LanguageId.displayName: String get() = languageById(this)?.displayName ?: id
