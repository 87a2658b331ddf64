/*
 * Holds one chat message; kind is fixed at construction, while role and content stay null until a
 * caller sets them.
 */
package actions;

/**
 * One message of the AI chat (kind 2, the only kind the app makes): its role ("user" or
 * "assistant") and its text. AnswerTask fills a pair of them, the question and the answer.
 */
public final class ChatMessage {
    public final int kind;
    public String role;
    public String content;

    public ChatMessage(int kind) {
        this.kind = kind;
    }
}
