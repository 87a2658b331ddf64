/*
 * Plain stand-ins of the outside services that the app calls: Seniverse's daily forecast
 * (GET /v3/weather/daily.json), QWeather's life indices (GET /v7/indices/1d) and an AI chat service
 * (POST /v1/chat/completions, OpenAI-style JSON). Weather is made up from the place and the day
 * (the same place and day give the same answer); the chat answers each question in Markdown built
 * from the question.
 */
package stubserver;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OuterApis {
    static final String[][] SKY = {{"0", "晴"}, {"4", "多云"}, {"9", "阴"}, {"13", "小雨"}};
    static final String[] WIND = {"东", "南", "西", "北", "东南", "西北"};
    /** QWeather's 16 indices in type order, each with its categories from best to worst. */
    static final String[] INDICES = ("运动:适宜/较适宜/较不宜,洗车:适宜/较适宜/较不宜/不宜,穿衣:较舒适/舒适/较冷/热,钓鱼:适宜/较适宜/不宜,"
            + "紫外线:最弱/弱/中等/强,旅游:适宜/较适宜/一般/较不宜,花粉过敏:极不易发/不易发/较易发,舒适度:舒适/较舒适/较不舒适,"
            + "感冒:少发/较易发/易发,空气污染扩散条件:良/中/较差,空调开启:较少开启/部分时间开启/长时间开启,太阳镜:不需要/需要/必要,"
            + "化妆:保湿/防晒/去油,晾晒:适宜/基本适宜/不宜,交通:良好/较好/一般,防晒:弱/较弱/中等/强").split(",");
    static final ZoneOffset CHINA = ZoneOffset.ofHours(8);

    static Object call(String path, Map<String, String> p, byte[] body) {
        return switch (path) {
            case "/v3/weather/daily.json" -> weather(p.get("location"), (int) StepApi.num(p.get("start")), (int) StepApi.num(p.getOrDefault("days", "3")));
            case "/v7/indices/1d" -> indices(p.get("location"));
            case "/v1/chat/completions" -> chat(new String(body, StandardCharsets.UTF_8));
            default -> null;
        };
    }

    /**
     * Unlike Seniverse, no key is checked and any non-empty text counts as a place, echoed as its
     * name; each day's figures come from a Random seeded with that text and the date, with days
     * held to 1 to 15.
     */
    static JSONObject weather(String city, int start, int days) {
        if (city == null || city.isEmpty()) {
            return JSONObject.of("status", "The location can not be found.", "status_code", "AP010010");
        }
        JSONArray daily = new JSONArray();
        for (int i = start; i < start + Math.max(1, Math.min(days, 15)); i++) {
            LocalDate day = LocalDate.now(CHINA).plusDays(i);
            Random r = new Random((city + day).hashCode());
            String[] sky = SKY[r.nextInt(SKY.length)];
            int low = 10 + r.nextInt(15), scale = 1 + r.nextInt(4);
            daily.add(JSONObject.of("date", day.toString(), "text_day", sky[1], "code_day", sky[0], "text_night", sky[1],
                    "high", String.valueOf(low + 3 + r.nextInt(9)), "low", String.valueOf(low),
                    "rainfall", sky[0].equals("13") ? "2.5" : "0.0", "wind_direction", WIND[r.nextInt(WIND.length)],
                    "wind_speed", String.valueOf(scale * 5 + r.nextInt(5)), "wind_scale", String.valueOf(scale),
                    "humidity", String.valueOf(40 + r.nextInt(50))));
        }
        return JSONObject.of("results", JSONArray.of(JSONObject.of("location", JSONObject.of("name", city), "daily", daily)));
    }

    /** location is "longitude,latitude". */
    static JSONObject indices(String location) {
        if (location == null || !location.matches("-?[\\d.]+,-?[\\d.]+")) {
            return JSONObject.of("code", "400");
        }
        JSONArray daily = new JSONArray();
        // Unlike QWeather, the type parameter is ignored: all 16 indices come back, without date,
        // type or name fields.
        for (String index : INDICES) {
            String[] categories = index.substring(index.indexOf(':') + 1).split("/");
            String name = index.substring(0, index.indexOf(':'));
            int level = 1 + new Random((location + LocalDate.now(CHINA) + name).hashCode()).nextInt(categories.length);
            String category = categories[level - 1];
            daily.add(JSONObject.of("level", String.valueOf(level), "category", category,
                    "text", name + "指数为" + category + "，" + (level <= 2 ? "适合外出徒步。" : "外出请留意天气变化。")));
        }
        String now = ZonedDateTime.now(CHINA).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmXXX"));
        return JSONObject.of("code", "200", "updateTime", now, "daily", daily);
    }

    /** Takes the last message of an OpenAI-style request ({"messages":[{"role","content"}]}) or a plain-text body. */
    static JSONObject chat(String body) {
        String question = body;
        try {
            JSONArray messages = JSON.parseObject(body).getJSONArray("messages");
            question = messages.getJSONObject(messages.size() - 1).getString("content");
        } catch (RuntimeException e) {
            // not JSON: the body is the question
        }
        JSONObject message = JSONObject.of("role", "assistant", "content", answer(question.trim()));
        // An OpenAI-style reply also carries id, model and usage; here only choices come back, and
        // the model and earlier messages are ignored.
        return JSONObject.of("choices", JSONArray.of(JSONObject.of("index", 0, "message", message, "finish_reason", "stop")));
    }

    static String answer(String q) {
        if (q.isEmpty()) {
            return "请输入问题。";
        }
        StringBuilder a = new StringBuilder("#### ").append(q).append("\n\n");
        Matcher steps = Pattern.compile("(\\d{1,7})\\s*步").matcher(q);
        int at = q.indexOf("有什么");
        String place = at > 0 ? q.substring(0, at) : "附近";
        if (steps.find()) {
            int n = Integer.parseInt(steps.group(1));
            a.append("每天").append(n).append("步")
                    .append(n < 6000 ? "**偏少**，可以逐步增加到6000至10000步。" : n <= 12000 ? "**合适**，在成年人推荐的6000至10000步左右。" : "**偏多**，注意循序渐进，保护膝盖和脚踝。")
                    .append("\n\n- 分几次完成，每次30分钟左右\n- 穿合脚的运动鞋\n- 走前走后做些拉伸");
        } else if (q.contains("美食") || q.contains("吃")) {
            a.append("在**").append(place).append("**可以试试：\n\n1. 老街上的特色小吃\n2. 市场边的家常菜馆\n3. 应季的水果和糖水");
        } else if (q.contains("徒步") || q.contains("走")) {
            a.append("在**").append(place).append("**适合徒步的地方：\n\n1. 城区公园和滨水绿道\n2. 周边山林的登山步道\n3. 郊外的古村与田间小路\n\n> 出发前看看天气，带足饮用水。");
        } else {
            a.append("关于“").append(q).append("”，这是测试用AI服务按问题给出的回答（").append(q.length()).append("个字的问题）。");
        }
        return a.toString();
    }
}
