package com.garrora.step.ai;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garrora.step.R;

import androidx.appcompat.app.AppCompatActivity;
import base.ListItemClickListener;

import app.media.AppPreferences;
import app.media.ClickHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.chat.ui.ActivityMessageHandler;
import app.chat.ui.EditorActionHandler;

import actions.ChatMessage;

import answering.AnswerTask;

import io.noties.markwon.Markwon;
import io.noties.markwon.core.CorePlugin;
import io.noties.markwon.image.glide.GlideImagesPlugin;

/**
 * Chat screen. onCreate builds the Markdown renderer once. Each send appends to chatHistory,
 * renders the whole history, and starts AnswerTask off the main thread.
 */
public class ChatActivity extends AppCompatActivity {

    public ProgressBar progressBar;
    public TextView responseView, sendButton;
    /**
     * This class only appends to it, so the text grows with every send and is re-rendered in full
     * each time.
     */
    public String chatHistory = "";

    public Markwon chatController;
    public EditText inputEditText;

    public AppPreferences userProfile;

    public ListView suggestionList;

    public final ActivityMessageHandler chatHandler = new ActivityMessageHandler(0, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai_chat_view);

        // 初始化 UI
        progressBar = findViewById(R.id.ai_chat_progress);
        responseView = findViewById(R.id.ai_chat_response);
        RecyclerView messagesList = findViewById(R.id.ai_chat_recycler);
        sendButton = findViewById(R.id.send_message);
        inputEditText = findViewById(R.id.user_input);

        // 1. 设置返回键
        findViewById(R.id.back_to_pv).setOnClickListener(v -> finish());

        // 2. 绑定发送逻辑
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 绑定按钮点击
        sendButton.setOnClickListener(new ClickHandler(this, 1, inputMethodManager));

        // 绑定回车键发送
        inputEditText.setOnEditorActionListener(new EditorActionHandler(this, inputMethodManager));

        // 组装 Markdown 渲染插件
        this.chatController = Markwon.builder(this)
                .usePlugin(CorePlugin.create())
                .usePlugin(GlideImagesPlugin.create(this))
                .build();

        userProfile = AppPreferences.getInstance(this);
        suggestionList = findViewById(R.id.user_suggestion);
        // Suggestion texts are built once, from the profile as it is at creation. Later profile
        // changes do not update them.
        String[] values = new String[]{
                "每天平均徒" + userProfile.targetStep + "步合适吗",
                userProfile.city + "有什么地方适合徒步",
                userProfile.city + "有什么美食"
        };

        ArrayAdapter<String> suggestionAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, values);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener(new ListItemClickListener(this, 1, suggestionAdapter));
    }

    /**
     * 发送消息的核心逻辑
     */
    public final void sendMessage() {

        // 1. 如果建议列表可见，先隐藏它
        if (suggestionList.getVisibility() != View.GONE) {
            // This runs before the busy and empty checks, so even a rejected send dismisses the
            // suggestions.
            suggestionList.setVisibility(View.GONE);
        }

        // 2. 防抖与重入检查
        if (!sendButton.isClickable()) {
            Toast.makeText(this, "正在回答中，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is cleared before the input is read, so a second call from the button or the
        // editor action hits the check above. This method restores it only on the empty-input
        // path.
        sendButton.setClickable(false);

        String textPrompt = inputEditText.getText().toString();
        // Only the exact empty string is rejected. Whitespace-only input is sent.
        if (textPrompt.isEmpty()) {
            sendButton.setClickable(true);
            Toast.makeText(this, "输入为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // 3. 更新 UI 状态
        progressBar.setVisibility(View.VISIBLE);
        // The field is cleared only after the prompt has been copied into textPrompt.
        inputEditText.setText("");

        ChatMessage contentReadActionProvider = new ChatMessage(2);
        ChatMessage aiReadActionProvider = new ChatMessage(2);

        // The prompt is appended in bold with a blank line after it, e.g. "hi" adds "**hi**\n\n".
        // The whole history is rendered before the answer starts. Each send creates its own
        // single-thread executor for AnswerTask, shut down once the task is handed to it.
        List<ChatMessage> fromList = List.of(contentReadActionProvider, aiReadActionProvider);

        // 4. 更新历史记录
        // 格式：**User Prompt**\n\n
        chatHistory += ("**" + textPrompt + "**" + "\n\n");

        // 5. UI 上显示用户当前问题
        chatController.setMarkdown(responseView, chatHistory);

        // 6. 执行异步任务
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                new AnswerTask(this, fromList)
        );
        executor.shutdown();
    }

}
