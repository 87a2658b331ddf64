/*
 * Sends one blocking request per run on its own client, which has a 60-second read timeout. It
 * writes into the shared ChatMessage pair and always ends by sending exactly one Message to
 * chatHandler, whatever path it took.
 */
package answering;

import android.os.Message;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.garrora.step.ai.ChatActivity;

import actions.ChatMessage;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Asks the AI chat service the question that ChatActivity has just appended to its history
 * (as "**question**\n\n"): POST {step.ai}/v1/chat/completions with
 * {"messages":[{"role":"user","content":question}]}, answer in choices[0].message.content
 * (Markdown). The first part gets the question, the second the answer; the result goes to the
 * activity's chatHandler: what 0 with the answer, 1 with the service's error, 2 on a network error.
 */
public final class AnswerTask implements Runnable {
    /**
     * The property is read once, when the class loads, so changing step.ai later has no effect.
     */
    public static final String AI_URL = System.getProperty("step.ai", "https://ai-chat.example") + "/v1/chat/completions";

    public final ChatActivity activity;
    public final List<ChatMessage> parts;

    public AnswerTask(ChatActivity activity, List<ChatMessage> parts) {
        this.activity = activity;
        this.parts = parts;
    }

    /** The last question of the history: it ends with "**question**\n\n". */
    public static String lastQuestion(String history) {
        // Trace: "**Hi**\n\n**Yo**\n\n" loses its last four characters to become "**Hi**\n\n**Yo".
        // The last "\n\n**" sits just before Yo, so "Yo" is returned. A lone "**Yo**\n\n" takes
        // the startsWith branch instead.
        String text = history.endsWith("**\n\n") ? history.substring(0, history.length() - 4) : history.trim();
        int start = text.lastIndexOf("\n\n**");
        return start >= 0 ? text.substring(start + 4) : (text.startsWith("**") ? text.substring(2) : text);
    }

    @Override
    public void run() {
        // parts needs at least two messages; the first two are filled in place, which is how the
        // caller receives the question and answer.
        ChatMessage question = this.parts.get(0);
        ChatMessage answer = this.parts.get(1);
        question.role = "user";
        question.content = lastQuestion(this.activity.chatHistory);
        answer.role = "assistant";

        JSONObject message = new JSONObject();
        message.put("role", question.role);
        message.put("content", question.content);
        JSONArray messages = new JSONArray();
        messages.add(message);
        JSONObject body = new JSONObject();
        body.put("messages", messages);

        Message result = new Message();
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(AI_URL)
                .post(RequestBody.create(body.toJSONString(), MediaType.get("application/json; charset=utf-8")))
                .build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body().string();
            // A non-2xx reply is not parsed, so the error text becomes "HTTP " plus the status,
            // for example "HTTP 500".
            JSONObject json = response.isSuccessful() ? JSON.parseObject(text) : null;
            JSONArray choices = json == null ? null : json.getJSONArray("choices");
            if (choices == null || choices.isEmpty()) {
                result.what = 1;
                result.obj = response.isSuccessful() ? text : ("HTTP " + response.code());
            } else {
                // A choice without a message object makes getJSONObject return null and the next
                // call throw, which the RuntimeException branch reports as what 1.
                answer.content = choices.getJSONObject(0).getJSONObject("message").getString("content");
                result.what = 0;
                result.obj = answer.content;
            }
        } catch (IOException e) {
            // obj stays null here, so the receiver gets only the what code.
            result.what = 2;
        } catch (RuntimeException e) {
            // A reply that is not the expected JSON.
            result.what = 1;
            result.obj = e.getMessage();
        }
        this.activity.chatHandler.sendMessage(result);
    }
}
