package unnamed;

/** Marks a dialog as a prompt: it gets an input field, and confirms with the typed text. */
public final class PromptSettings {
}
