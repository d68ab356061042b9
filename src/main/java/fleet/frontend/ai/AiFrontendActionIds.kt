package fleet.frontend.ai

import noria.model.ActionId

/** Ids of the AI assistant's actions that the editor offers in its menus; the assistant registers the actions. */
@Suppress("EnumEntryName")
enum class AiFrontendActionIds(val id: ActionId) {
  /**
   * These ids must match the ones the assistant registers; an id with no registered action offers
   * nothing.
   */
  loginOrRegister(ActionId("ai.loginOrRegister")),
  toggleInlineAiPrompt(ActionId("ai.toggleInlinePrompt")),
  generateDocumentation(ActionId("ai.generateDocumentation")),
  generateUnitTests(ActionId("ai.generateUnitTests")),
  attachCode(ActionId("ai.attachCode")),
  explainSelectedCode(ActionId("ai.explainSelectedCode")),
  findError(ActionId("ai.findError")),
  toggleAiCompletion(ActionId("ai.toggleAiCompletion")),
}
