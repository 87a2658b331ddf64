/*
 * Assembles the chat screen's Markdown setup in one pass: it builds two plugins and orders them,
 * lets each plugin's kind set the image loader, node visitors and span factories, fills in default
 * components, snapshots the render config, builds the parser lists from a parser builder, and
 * stores everything in chatController. The order matters: the theme and span map must be complete
 * before the config snapshot, and chatController is assigned last, only after every part exists.
 */
package com.garrora.step.ai;

/*
 * Out of the build. ChatActivity once built its Markdown renderer by inlining Markwon's builder
 * (plugin ordering, MarkwonConfiguration, the visitor and span registrations, commonmark's parser
 * builder) through classes and fields that Markwon keeps package-private; the screen now calls
 * Markwon.builder(...).usePlugin(...).build(). The inlined lines stand here unchanged, for the record.
 */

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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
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
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

final class InlinedMarkwonBuilder {
    void build(ChatActivity this_) {
        List<NotesNavDirections> list1 = new ArrayList<>(3);
        TextView.BufferType type = TextView.BufferType.SPANNABLE;
        list1.add(new NotesNavDirections());
        // The second plugin wraps an ActivityCallback of kind 5 that holds the object returned by
        // com.bumptech.glide.b_2.b(this).z.b(this).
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
        // contains() skips plugins already placed, so a plugin listed twice in list1 appears only
        // once here.
        List<NotesNavDirections> orderedPlugins = new ArrayList<>(size);
        HashSet<NotesNavDirections> visiting = new HashSet<>(3);
        for (NotesNavDirections plugin : list1) {
            if (!orderedPlugins.contains(plugin)) {
                if (visiting.contains(plugin)) {
                    String message = "Cyclic dependency chain found: " + visiting;
                    throw new IllegalStateException(message);
                }
                // The plugin is added to visiting and removed right away, so the set is empty
                // whenever it is checked above.
                visiting.add(plugin);
                visiting.remove(plugin);
                if (!orderedPlugins.contains(plugin)) {
                    // Every element is a NotesNavDirections, so this test holds for all of them,
                    // and each plugin is inserted at index 0: list1 [first, second] ends up as
                    // [second, first].
                    if (NotesNavDirections.class.isAssignableFrom(plugin.getClass())) {
                        orderedPlugins.add(0, plugin);
                    } else {
                        orderedPlugins.add(plugin);
                    }
                }
            }
        }

        // parserBuilder supplies the parser's lists below: first the custom block factories,
        // second the post-processors, third the list placed in parser.fourth, and fourth the
        // enabled block types.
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

        // configBuilder collects components plugin by plugin; whatever the plugins leave null gets
        // a default after the loop.
        RenderConfig configBuilder = new RenderConfig();
        // registry maps node classes to visitors and goes into RecordDao; delegate maps node
        // classes to span factories and becomes the read-only span map.
        ActivityCallback registry = new ActivityCallback(4);
        TaggedDelegate delegate = new TaggedDelegate(2);

        // 各插件分别配置图片加载、节点访问与 span 工厂
        for (NotesNavDirections plugin : orderedPlugins) {
            // Three separate switches read the same kind. Kind 1 supplies the drawable loader,
            // kind 0 registers the visitors and the span factories, and every kind other than 0
            // adds the image span factory.
            switch (plugin.kind) {
                case 1:
                    // payload must be a DrawableLoader; if more than one plugin has kind 1, the
                    // last one in orderedPlugins sets the loader.
                    configBuilder.drawableLoader = (DrawableLoader) plugin.payload;
                    break;
                default:
                    break;
            }
            switch (plugin.kind) {
                case 0:
                    // Only text gets a visitor built around the plugin itself; every other node
                    // type gets a NodeVisitor told apart only by its int argument.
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
                    // A kind-0 plugin never reaches this branch, so image spans get a factory only
                    // from a plugin of another kind.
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
        // spanMap is a view, so delegate must be complete by now; nothing after this line adds to
        // it. It reaches the config wrapped in TaggedCallback kind 4.
        TaggedCallback mapFactory = new TaggedCallback(4, spanMap);

        // The theme copy and the span factory are set before the defaults so the snapshot below
        // copies them too.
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

        // RecordDao kind 6 joins the visitor registry with the snapshot config and later fills
        // chatController.third.
        RecordDao recordDao = new RecordDao(registry, 6, renderConfig);

        // 构建解析器
        DeviceCache parser = new DeviceCache();
        ArrayList customFactories = (ArrayList) parserBuilder.first;
        // The casts require parserBuilder.first to be an ArrayList and parserBuilder.fourth a
        // LinkedHashSet; any other type throws ClassCastException.
        Set enabledTypes = (LinkedHashSet) parserBuilder.fourth;
        LinkedHashSet coreTypes = BlockParsing.coreBlockTypes;
        // Block factories come in a fixed order: custom ones first, then one per enabled type in
        // the set's insertion order. For example, enabled {heading, fenced code} after two custom
        // factories gives [custom1, custom2, heading factory, fenced factory].
        ArrayList blockFactories = new ArrayList<>();
        blockFactories.addAll(customFactories);
        for (Class nodeType : (Set<Class>) enabledTypes) {
            // Each enabled type is looked up in BlockParsing.nodeFactories, so every type in the
            // set needs an entry there.
            blockFactories.add(BlockParsing.nodeFactories.get(nodeType));
        }
        parser.first = blockFactories;
        parser.third = new MapLibreModuleProvider(4);
        parser.fourth = (ArrayList) parserBuilder.third;
        // parser.second and parser.fourth hold the same list objects as parserBuilder. They are
        // not copied.
        ArrayList postProcessors = (ArrayList) (parser.second = (ArrayList) parserBuilder.second);
        Map emptyMap = Collections.emptyMap();
        // The inline context (RecordDao kind 2) pairs the shared post-processor list with an
        // immutable empty map.
        RecordDao inlineContext = new RecordDao(postProcessors, 2, emptyMap);
        new InlineParser(inlineContext);

        // An unmodifiable view of orderedPlugins keeps its reversed order, and holders of
        // chatController.fourth cannot add or remove plugins through it.
        List pluginList = Collections.unmodifiableList(orderedPlugins);
        // sendMessage calls setMarkdown on this field, so it must be assigned before any send can
        // happen.
        DeviceCache chatController = new DeviceCache();
        // The slots hold, in order, the SPANNABLE buffer type, the parser, the RecordDao built
        // from registry and config, and the plugin list.
        chatController.first = type;
        chatController.second = parser;
        chatController.third = recordDao;
        chatController.fourth = pluginList;

        this.chatController = chatController;
    }
}
