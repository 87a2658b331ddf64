package com.garrora.step.ai;

import app.dispatch.TaggedDelegate;

import markdown.node.BlockQuoteNode;
import markdown.node.BulletListNode;
import markdown.node.CodeNode;
import markdown.node.EmphasisNode;
import markdown.node.FencedCodeBlockNode;
import markdown.node.HardLineBreakNode;
import markdown.node.HeadingNode;
import markdown.node.ImageNode;
import markdown.node.IndentedCodeBlockNode;
import markdown.node.LinkNode;
import markdown.node.ListItemNode;
import markdown.node.OrderedListNode;
import markdown.node.ParagraphNode;
import markdown.node.SoftLineBreakNode;
import markdown.node.StrongEmphasisNode;
import markdown.node.TextNode;
import markdown.node.ThematicBreakNode;

import markdown.core.MarkdownTheme;
import markdown.core.NodeVisitor;
import markdown.core.NotesNavDirections;
import markdown.core.TextVisitor;

import support.DeviceCache;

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

import com.google.android.material.datepicker.k_2;
import com.garrora.step.R;

import base.HostActivity;
import base.ListItemClickListener;

import app.media.AppPreferences;
import app.media.ClickHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import app.chat.ui.ActivityMessageHandler;
import app.chat.ui.EditorActionHandler;

import registry.ActivityCallback;

import markdown.config.RenderConfig;
import markdown.image.DrawableLoader;
import markdown.loader.EmptyDrawableLoader;

import helpers.DefaultComponent;

import modules.MapLibreModuleProvider;

import data.RecordDao;

import markdown.parser.BlockParsing;
import markdown.parser.InlineParser;

import callbacks.TaggedCallback;

import markdown.span.SpanFactory;

import actions.ReadActionProvider;

import answering.AnswerTask;

/**
 * Chat screen. onCreate builds the Markdown renderer once. Each send appends to chatHistory,
 * renders the whole history, and starts AnswerTask off the main thread.
 */
public class ChatActivity extends HostActivity {

    public ProgressBar progressBar;
    public TextView responseView, sendButton;
    /**
     * This class only appends to it, so the text grows with every send and is re-rendered in full
     * each time.
     */
    public String chatHistory = "";

    public DeviceCache chatController;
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
        findViewById(R.id.back_to_pv).setOnClickListener(new k_2(4, this));

        // 2. 绑定发送逻辑
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 绑定按钮点击
        sendButton.setOnClickListener(new ClickHandler(this, 1, inputMethodManager));

        // 绑定回车键发送
        inputEditText.setOnEditorActionListener(new EditorActionHandler(this, inputMethodManager));

        // 组装 Markdown 渲染插件
        List<NotesNavDirections> list1 = new ArrayList<>(3);
        TextView.BufferType type = TextView.BufferType.SPANNABLE;
        list1.add(new NotesNavDirections());
        com.bumptech.glide.h_2 requestManager = com.bumptech.glide.b_2.b(this).z.b(this);
        ActivityCallback activityCallback = new ActivityCallback(5, requestManager);
        NotesNavDirections notesNavDirections = new NotesNavDirections(activityCallback);
        list1.add(notesNavDirections);
        // At least one plugin is required. The two adds above keep the list non-empty.
        if (list1.isEmpty()) {
            throw new IllegalStateException("No plugins were added to this builder. Use #usePlugin method to add them");
        }

        // 插件排序：核心插件排在最前
        int size = list1.size();
        List<NotesNavDirections> orderedPlugins = new ArrayList<>(size);
        HashSet<NotesNavDirections> visiting = new HashSet<>(3);
        for (NotesNavDirections plugin : list1) {
            if (!orderedPlugins.contains(plugin)) {
                if (visiting.contains(plugin)) {
                    String message = "Cyclic dependency chain found: " + visiting;
                    throw new IllegalStateException(message);
                }
                visiting.add(plugin);
                visiting.remove(plugin);
                if (!orderedPlugins.contains(plugin)) {
                    if (NotesNavDirections.class.isAssignableFrom(plugin.getClass())) {
                        orderedPlugins.add(0, plugin);
                    } else {
                        orderedPlugins.add(plugin);
                    }
                }
            }
        }

        DeviceCache parserBuilder = new DeviceCache(2);

        // Values are dp converted to px and rounded to nearest. At density 2.625: 8dp gives 21,
        // 24dp gives 63, 4dp gives 10.5 + 0.5 = 11, and 1dp gives 3.
        float density = getResources().getDisplayMetrics().density;
        MarkdownTheme theme = new MarkdownTheme();
        theme.codeBlockMargin = (int) ((8 * density) + 0.5f);
        theme.blockMargin = (int) ((24 * density) + 0.5f);
        theme.blockQuoteWidth = (int) ((4 * density) + 0.5f);
        // Heading break and bullet stroke share the 1dp value. The thematic break reuses the 4dp
        // block-quote width.
        theme.headingBreakHeight = theme.bulletStrokeWidth = (int) ((1 * density) + 0.5f);
        theme.thematicBreakHeight = theme.blockQuoteWidth;

        RenderConfig configBuilder = new RenderConfig();
        ActivityCallback registry = new ActivityCallback(4);
        TaggedDelegate delegate = new TaggedDelegate(2);

        // 各插件分别配置图片加载、节点访问与 span 工厂
        for (NotesNavDirections plugin : orderedPlugins) {
            switch (plugin.kind) {
                case 1:
                    configBuilder.drawableLoader = (DrawableLoader) plugin.payload;
                    break;
                default:
                    break;
            }
            switch (plugin.kind) {
                case 0:
                    registry.register(TextNode.class, new TextVisitor(plugin));
                    registry.register(StrongEmphasisNode.class, new NodeVisitor(6));
                    registry.register(EmphasisNode.class, new NodeVisitor(7));
                    registry.register(BlockQuoteNode.class, new NodeVisitor(8));
                    registry.register(CodeNode.class, new NodeVisitor(9));
                    registry.register(FencedCodeBlockNode.class, new NodeVisitor(10));
                    registry.register(IndentedCodeBlockNode.class, new NodeVisitor(11));
                    registry.register(ImageNode.class, new NodeVisitor(12));
                    // Bullet and ordered lists share visitor 14. List items use 13.
                    registry.register(BulletListNode.class, new NodeVisitor(14));
                    registry.register(OrderedListNode.class, new NodeVisitor(14));
                    registry.register(ListItemNode.class, new NodeVisitor(13));
                    registry.register(ThematicBreakNode.class, new NodeVisitor(0));
                    registry.register(HeadingNode.class, new NodeVisitor(1));
                    registry.register(SoftLineBreakNode.class, new NodeVisitor(2));
                    registry.register(HardLineBreakNode.class, new NodeVisitor(3));
                    registry.register(ParagraphNode.class, new NodeVisitor(4));
                    registry.register(LinkNode.class, new NodeVisitor(5));
                    break;
                default:
                    break;
            }
            switch (plugin.kind) {
                case 0: {
                    // A single factory instance serves both fenced and indented code blocks.
                    SpanFactory codeBlockFactory = new SpanFactory(1);
                    delegate.put(StrongEmphasisNode.class, new SpanFactory(7));
                    delegate.put(EmphasisNode.class, new SpanFactory(3));
                    delegate.put(BlockQuoteNode.class, new SpanFactory(0));
                    delegate.put(CodeNode.class, new SpanFactory(2));
                    delegate.put(FencedCodeBlockNode.class, codeBlockFactory);
                    delegate.put(IndentedCodeBlockNode.class, codeBlockFactory);
                    delegate.put(ListItemNode.class, new SpanFactory(6));
                    delegate.put(HeadingNode.class, new SpanFactory(4));
                    delegate.put(LinkNode.class, new SpanFactory(5));
                    delegate.put(ThematicBreakNode.class, new SpanFactory(8));
                    break;
                }
                default:
                    delegate.put(ImageNode.class, new SpanFactory(9));
                    break;
            }
        }

        // The config gets its own MarkdownTheme with the same values, not the theme object itself.
        MarkdownTheme settings = new MarkdownTheme();
        settings.blockMargin = theme.blockMargin;
        settings.blockQuoteWidth = theme.blockQuoteWidth;
        settings.bulletStrokeWidth = theme.bulletStrokeWidth;
        settings.codeBlockMargin = theme.codeBlockMargin;
        settings.headingBreakHeight = theme.headingBreakHeight;
        settings.thematicBreakHeight = theme.thematicBreakHeight;

        // unmodifiableMap is a read-only view over delegate.target, not a copy. The cast requires
        // target to be a HashMap.
        Map spanMap = Collections.unmodifiableMap((HashMap) delegate.target);
        TaggedCallback mapFactory = new TaggedCallback(4, spanMap);

        configBuilder.theme = settings;
        configBuilder.spansFactory = mapFactory;

        // 未配置的组件使用默认实现
        if (configBuilder.drawableLoader == null) {
            configBuilder.drawableLoader = new EmptyDrawableLoader();
        }
        if (configBuilder.syntaxHighlight == null) {
            configBuilder.syntaxHighlight = new DefaultComponent(16);
        }
        if (configBuilder.linkResolver == null) {
            configBuilder.linkResolver = new DefaultComponent(13);
        }
        if (configBuilder.imageDestinationProcessor == null) {
            configBuilder.imageDestinationProcessor = new MapLibreModuleProvider(14);
        }
        if (configBuilder.imageSizeResolver == null) {
            configBuilder.imageSizeResolver = new MapLibreModuleProvider(13);
        }

        // This is a field-by-field snapshot of configBuilder, taken after the defaults are filled.
        // None of its components is null.
        RenderConfig renderConfig = new RenderConfig();
        renderConfig.theme = configBuilder.theme;
        renderConfig.drawableLoader = configBuilder.drawableLoader;
        renderConfig.syntaxHighlight = configBuilder.syntaxHighlight;
        renderConfig.linkResolver = configBuilder.linkResolver;
        renderConfig.imageDestinationProcessor = configBuilder.imageDestinationProcessor;
        renderConfig.imageSizeResolver = configBuilder.imageSizeResolver;
        renderConfig.spansFactory = configBuilder.spansFactory;

        RecordDao recordDao = new RecordDao(registry, 6, renderConfig);

        // 构建解析器
        DeviceCache parser = new DeviceCache();
        ArrayList customFactories = (ArrayList) parserBuilder.first;
        Set enabledTypes = (LinkedHashSet) parserBuilder.fourth;
        LinkedHashSet coreTypes = BlockParsing.coreBlockTypes;
        ArrayList blockFactories = new ArrayList<>();
        blockFactories.addAll(customFactories);
        for (Class nodeType : (Set<Class>) enabledTypes) {
            blockFactories.add(BlockParsing.nodeFactories.get(nodeType));
        }
        parser.first = blockFactories;
        parser.third = new MapLibreModuleProvider(4);
        parser.fourth = (ArrayList) parserBuilder.third;
        // parser.second and parser.fourth hold the same list objects as parserBuilder. They are
        // not copied.
        ArrayList postProcessors = (ArrayList) (parser.second = (ArrayList) parserBuilder.second);
        Map emptyMap = Collections.emptyMap();
        RecordDao inlineContext = new RecordDao(postProcessors, 2, emptyMap);
        new InlineParser(inlineContext);

        List pluginList = Collections.unmodifiableList(orderedPlugins);
        // sendMessage calls setMarkdown on this field, so it must be assigned before any send can
        // happen.
        DeviceCache chatController = new DeviceCache();
        chatController.first = type;
        chatController.second = parser;
        chatController.third = recordDao;
        chatController.fourth = pluginList;

        this.chatController = chatController;

        userProfile = AppPreferences.getInstance(this);
        suggestionList = findViewById(R.id.user_suggestion);
        // Suggestion texts are built once, from the profile as it is at creation. Later profile
        // changes do not update them.
        String[] values = new String[]{
                "每天平均徒" + userProfile.dailyStepTarget + "步合适吗",
                userProfile.city + "有什么地方适合徒步",
                userProfile.city + "有什么美食"
        };

        ArrayAdapter<String> animeArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, values);
        suggestionList.setAdapter(animeArrayAdapter);
        suggestionList.setOnItemClickListener(new ListItemClickListener(this, 1, animeArrayAdapter));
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

        ReadActionProvider contentReadActionProvider = new ReadActionProvider(2);
        ReadActionProvider aiReadActionProvider = new ReadActionProvider(2);

        // The prompt is appended in bold with a blank line after it, e.g. "hi" adds "**hi**\n\n".
        // The whole history is rendered before the answer starts. Each send creates its own
        // single-thread executor for AnswerTask.
        List<ReadActionProvider> fromList = List.of(contentReadActionProvider, aiReadActionProvider);

        // 4. 更新历史记录
        // 格式：**User Prompt**\n\n
        chatHistory += ("**" + textPrompt + "**" + "\n\n");

        // 5. UI 上显示用户当前问题
        chatController.setMarkdown(responseView, chatHistory);

        // 6. 执行异步任务
        Executors.newSingleThreadExecutor().execute(
                new AnswerTask(this, fromList)
        );
    }

}
