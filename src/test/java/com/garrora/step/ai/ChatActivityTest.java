/*
 * Drives ChatActivity against the local server. Before each test the cached preferences are
 * rebuilt with a city, a step target and the agreement flag. The tests send a typed question and
 * then a suggestion, polling the main looper until the progress bar hides. They check that the
 * shown text renders markdown as spans while chatHistory keeps the raw markdown. They also check
 * that empty input and a second question during an answer are refused.
 */
package com.garrora.step.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;

import com.garrora.step.R;
import com.garrora.step.TestServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.media.AppPreferences;
import io.noties.markwon.core.spans.StrongEmphasisSpan;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void setUp() {
        // Clearing the cached singleton makes getInstance build a fresh one; the fields set after
        // it carry into the activity, and the target of 8000 reappears in the suggestion text
        // checked below.
        AppPreferences.instance = null;
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.city = "杭州市";
        prefs.targetStep = 8000;
        prefs.startProtoFlag = true;
    }

    /**
     * Polls every 50 ms for up to 10 s. The body runs at least once, so the looper is idled even
     * if the bar is already hidden. On timeout the sendButton assertion fails.
     */
    private static void waitForAnswer(ChatActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (activity.progressBar.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
        assertTrue(activity.sendButton.isClickable());
    }

    @Test
    public void answersATypedQuestionAndASuggestionAsMarkdown() throws Exception {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        activity.inputEditText.setText("杭州市有什么地方适合徒步");
        activity.findViewById(R.id.send_message).performClick();
        // The suggestion list is hidden as soon as a question is sent, before any answer arrives.
        assertEquals(View.GONE, activity.suggestionList.getVisibility());
        waitForAnswer(activity);
        String shown = activity.responseView.getText().toString();
        assertTrue(shown, shown.startsWith("杭州市有什么地方适合徒步\n"));
        assertTrue(shown, shown.contains("城区公园和滨水绿道"));
        assertFalse(shown, shown.contains("**") || shown.contains("####"));
        Spanned rendered = (Spanned) activity.responseView.getText();
        // The shown text starts with the question, so a strong-emphasis span at offset 0 means the
        // question itself was rendered bold.
        assertEquals(1, rendered.getSpans(0, 1, StrongEmphasisSpan.class).length);

        ListView suggestions = activity.findViewById(R.id.user_suggestion);
        // A null view and position 0 select the first suggestion.
        suggestions.performItemClick(null, 0, 0);
        waitForAnswer(activity);
        // The history holds the raw markdown, with the question in bold and again as a heading.
        assertTrue(activity.chatHistory, activity.chatHistory.contains("**每天平均徒8000步合适吗**\n\n#### 每天平均徒8000步合适吗"));
        assertTrue(activity.responseView.getText().toString().contains("每天8000步合适"));
    }

    @Test
    public void refusesAnEmptyQuestionAndASecondOneWhileAnswering() throws Exception {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        activity.findViewById(R.id.send_message).performClick();
        assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
        // A refused empty question leaves the history as the empty string.
        assertEquals("", activity.chatHistory);

        activity.inputEditText.setText("杭州市有什么美食");
        activity.findViewById(R.id.send_message).performClick();
        // This send happens while the first answer is still pending, so it is refused, and its
        // text must never reach the history.
        activity.inputEditText.setText("再来一个");
        activity.findViewById(R.id.send_message).performClick();
        assertEquals("正在回答中，请稍后", ShadowToast.getTextOfLatestToast());
        waitForAnswer(activity);
        assertFalse(activity.chatHistory.contains("再来一个"));
    }
}
