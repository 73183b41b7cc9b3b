// AiStandIn: a local stand-in for the cloud chat-completions model used by Ai.kt, not the real service.
// It answers OpenAI-compatible chat-completions requests on 127.0.0.1 only. Text requests are split into a
// task by the small rules below; image requests are read by the local OCR engine (tesseract, chi_sim+eng).
// Run: java stubs/AiStandIn.java [port]   (default port 8765; port 0 = any free port)
// Chinese text in string literals is written as Unicode escapes, each such line with a readable
// copy in the comment above it, so the file compiles the same under any locale.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves OpenAI-style chat-completions requests on the loopback address. handle checks the path
 * and method, and answer takes the content of the last user message. If that content holds an
 * image part, tesseract OCR reads it; otherwise keyword and regex rules build one task as JSON
 * text. handle then wraps the result in a single choice. Unlike the OpenAI service, no model runs,
 * so the same prompt always gets the same reply.
 */
public class AiStandIn {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = start(port);
        System.out.println("AiStandIn listening on http://127.0.0.1:" + server.getAddress().getPort()
                + " (POST any path ending in /chat/completions)");
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) and returns the running server. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AiStandIn::handle);
        server.start();
        return server;
    }

    // ================= HTTP =================

    /** Thrown for a request this stand-in cannot answer; carries the HTTP status to send. */
    static class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            // Any path ending in /chat/completions is accepted, whereas the OpenAI API serves it
            // under /v1/chat/completions.
            if (!ex.getRequestURI().getPath().endsWith("/chat/completions")) {
                throw new Failure(404, "unknown path");
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new Failure(405, "use POST");
            }
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Only the messages array is read. The model, sampling options and Authorization
            // header are ignored, while the OpenAI API answers 401 when no valid key is sent.
            String content = answer(body);
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("role", "assistant");
            message.put("content", content);
            Map<String, Object> choice = new LinkedHashMap<>();
            choice.put("index", 0);
            choice.put("message", message);
            choice.put("finish_reason", "stop");
            // The reply holds only object and choices. An OpenAI chat completion also carries id,
            // created, model and usage, so a client reading those fields gets nothing here.
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("object", "chat.completion");
            reply.put("choices", List.of(choice));
            send(ex, 200, reply);
        } catch (Failure f) {
            // The error object carries only message, while OpenAI errors also give type, param and
            // code.
            send(ex, f.status, Map.of("error", Map.of("message", f.getMessage())));
        } catch (RuntimeException e) {
            send(ex, 500, Map.of("error", Map.of("message", "stand-in error: " + e)));
        }
    }

    static void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads the request body and works out the assistant's reply text. */
    static String answer(String body) throws Failure {
        Object parsed;
        try {
            parsed = Json.parse(body);
        } catch (RuntimeException e) {
            throw new Failure(400, "body is not valid JSON: " + e.getMessage());
        }
        if (!(parsed instanceof Map) || !(((Map<?, ?>) parsed).get("messages") instanceof List)) {
            throw new Failure(400, "body needs a messages array");
        }
        Object content = null;
        for (Object m : (List<?>) ((Map<?, ?>) parsed).get("messages")) {
            // Only the last user message counts; system and assistant turns and earlier user turns
            // are dropped, unlike the real service, which reads the whole conversation.
            if (m instanceof Map && "user".equals(((Map<?, ?>) m).get("role"))) {
                content = ((Map<?, ?>) m).get("content");
            }
        }
        if (content instanceof String) {
            return extractTask((String) content);
        }
        if (!(content instanceof List)) {
            throw new Failure(400, "no user message content");
        }
        StringBuilder text = new StringBuilder();
        String imageUrl = null;
        for (Object p : (List<?>) content) {
            if (!(p instanceof Map)) {
                throw new Failure(400, "content part is not an object");
            }
            Map<?, ?> part = (Map<?, ?>) p;
            if ("text".equals(part.get("type")) && part.get("text") instanceof String) {
                text.append(part.get("text"));
            } else if ("image_url".equals(part.get("type"))) {
                Object url = part.get("image_url");
                imageUrl = String.valueOf(url instanceof Map ? ((Map<?, ?>) url).get("url") : url);
            }
        }
        // When any image part is present, the text parts are ignored and only OCR output is
        // returned. A vision model would read the text and the image together.
        if (imageUrl != null) {
            return readImage(imageUrl);
        }
        if (text.length() == 0) {
            throw new Failure(400, "no text or image_url part");
        }
        return extractTask(text.toString());
    }

    // ================= Images: OCR =================

    static final Pattern DATA_URL = Pattern.compile("data:image/[\\w.+-]+;base64,(.*)", Pattern.DOTALL);
    static final String CJK = "\\p{IsHan}\u3000-\u303f\uff00-\uffef";

    /** Decodes a data:image URL and reads its text with tesseract. */
    static String readImage(String url) throws Failure {
        // Only inline base64 data URLs are read, whereas the OpenAI API also accepts an https
        // image URL.
        Matcher m = DATA_URL.matcher(url);
        if (!m.matches()) {
            throw new Failure(400, "image_url must be a data:image/...;base64, URL");
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(m.group(1).trim());
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            throw new Failure(400, "bad base64 image data");
        }
        Path file = null;
        try {
            file = Files.createTempFile("aistandin-", ".img");
            Files.write(file, image);
            Process proc;
            try {
                proc = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "chi_sim+eng")
                        .redirectError(ProcessBuilder.Redirect.DISCARD)
                        .start();
            } catch (IOException e) {
                throw new Failure(500, "tesseract is not installed");
            }
            String out = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!proc.waitFor(60, TimeUnit.SECONDS)) {
                proc.destroyForcibly();
                throw new Failure(500, "tesseract timed out");
            }
            if (proc.exitValue() != 0) {
                throw new Failure(400, "tesseract could not read the image (exit " + proc.exitValue() + ")");
            }
            return cleanOcr(out);
        } catch (IOException e) {
            throw new Failure(500, "ocr failed: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new Failure(500, "ocr interrupted");
        } finally {
            if (file != null) {
                try {
                    Files.deleteIfExists(file);
                } catch (IOException ignored) {
                    // a leftover temp file is harmless
                }
            }
        }
    }

    /** Joins the OCR lines, drops whitespace next to CJK characters, trims, keeps at most 150 chars. */
    static String cleanOcr(String raw) {
        String s = raw.replaceAll("\\s+", " ")
                .replaceAll("(?<=[" + CJK + "]) (?=\\S)|(?<=\\S) (?=[" + CJK + "])", "")
                .trim();
        return s.codePointCount(0, s.length()) <= 150 ? s : s.substring(0, s.offsetByCodePoints(0, 150));
    }

    // ================= Text: split a message into one task =================

    // text: static final String STOP = "，,。.！!？?；;、\n";
    static final String STOP = "\uff0c,\u3002.\uff01!\uff1f?\uff1b;\u3001\n";
    // text: static final String CN_NUM = "[一二两三四五六七八九十]{1,3}";
    static final String CN_NUM = "[\u4e00\u4e8c\u4e24\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341]{1,3}";
    static final String HOUR = "(?:\\d{1,2}|" + CN_NUM + ")";
    static final Pattern CLAUSE_SPLIT = Pattern.compile("[" + STOP + "]+");
    // text: static final Pattern SPEAKER = Pattern.compile("^[^：:\\s\\d]{1,10}[：:]\\s*");
    static final Pattern SPEAKER = Pattern.compile("^[^\uff1a:\\s\\d]{1,10}[\uff1a:]\\s*");
    static final Pattern LEAD_WHEN = Pattern.compile("^(?:"
            // text: + "大后天|后天|明天|明日|明早|明晚|"
            + "\u5927\u540e\u5929|\u540e\u5929|\u660e\u5929|\u660e\u65e5|\u660e\u65e9|\u660e\u665a|"
            // text: + "今天|今日|今早|今晚|"
            + "\u4eca\u5929|\u4eca\u65e5|\u4eca\u65e9|\u4eca\u665a|"
            // text: + "上午|下午|中午|晚上|早上|傍晚|"
            + "\u4e0a\u5348|\u4e0b\u5348|\u4e2d\u5348|\u665a\u4e0a|\u65e9\u4e0a|\u508d\u665a|"
            // text: + "周[一二三四五六日天]|"
            + "\u5468[\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u65e5\u5929]|"
            // text: + "星期[一二三四五六日天]|"
            + "\u661f\u671f[\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u65e5\u5929]|"
            // text: + "\\d{1,2}月\\d{1,2}[日号]|\\d{1,2}[:：]\\d{2}|"
            + "\\d{1,2}\u6708\\d{1,2}[\u65e5\u53f7]|\\d{1,2}[:\uff1a]\\d{2}|"
            // text: + HOUR + "点(?:半|\\d{1,2}分?)?|"
            + HOUR + "\u70b9(?:\u534a|\\d{1,2}\u5206?)?|"
            // text: + "[\\s的])+");
            + "[\\s\u7684])+");
    // text: static final Pattern MONTH_DAY = Pattern.compile("(\\d{1,2})月(\\d{1,2})[日号]");
    static final Pattern MONTH_DAY = Pattern.compile("(\\d{1,2})\u6708(\\d{1,2})[\u65e5\u53f7]");
    // text: static final Pattern TIME = Pattern.compile("(上午|早上|早晨|凌晨|中午|"
    static final Pattern TIME = Pattern.compile("(\u4e0a\u5348|\u65e9\u4e0a|\u65e9\u6668|\u51cc\u6668|\u4e2d\u5348|"
            // text: + "下午|傍晚|晚上|晚)?(" + HOUR + ")(?:[:：](\\d{2})|"
            + "\u4e0b\u5348|\u508d\u665a|\u665a\u4e0a|\u665a)?(" + HOUR + ")(?:[:\uff1a](\\d{2})|"
            // text: + "点(?:(半)|(\\d{1,2})分?)?)");
            + "\u70b9(?:(\u534a)|(\\d{1,2})\u5206?)?)");
    // text: static final Pattern PLACE_AFTER = Pattern.compile("(?:在|到|去|地点[：:]?)"
    static final Pattern PLACE_AFTER = Pattern.compile("(?:\u5728|\u5230|\u53bb|\u5730\u70b9[\uff1a:]?)"
            + "([^" + STOP + "\\s]{1,12})");
    static final Pattern PLACE_END = Pattern.compile("^.*(?:"
            // text: + "门|学校|医院|馆|中心|室|"
            + "\u95e8|\u5b66\u6821|\u533b\u9662|\u9986|\u4e2d\u5fc3|\u5ba4|"
            // text: + "公园|小区|广场|超市|店)");
            + "\u516c\u56ed|\u5c0f\u533a|\u5e7f\u573a|\u8d85\u5e02|\u5e97)");
    static final Pattern PLACE_WORD = Pattern.compile("[\\p{IsHan}A-Za-z0-9]{0,6}?"
            // text: + "(?:门|学校|医院)");
            + "(?:\u95e8|\u5b66\u6821|\u533b\u9662)");
    // text: static final Pattern BRING_FIRM = Pattern.compile("(?:记得带上|记得带好|"
    static final Pattern BRING_FIRM = Pattern.compile("(?:\u8bb0\u5f97\u5e26\u4e0a|\u8bb0\u5f97\u5e26\u597d|"
            // text: + "记得带|带上|带好|准备好|准备)"
            + "\u8bb0\u5f97\u5e26|\u5e26\u4e0a|\u5e26\u597d|\u51c6\u5907\u597d|\u51c6\u5907)"
            + "([^" + STOP + "\\s]{1,12})");
    // text: static final Pattern BRING = Pattern.compile("带([^" + STOP + "\\s]{1,12})");
    static final Pattern BRING = Pattern.compile("\u5e26([^" + STOP + "\\s]{1,12})");
    // text: static final Pattern TODAY = Pattern.compile("今天是\\s*(\\d{4}-\\d{2}-\\d{2})");
    static final Pattern TODAY = Pattern.compile("\u4eca\u5929\u662f\\s*(\\d{4}-\\d{2}-\\d{2})");

    /** Keyword table, checked in order: the first kind with a keyword in the message wins. */
    static final String[][] KINDS = {
            // text: {"PICKUP", "接", "放学"},
            {"PICKUP", "\u63a5", "\u653e\u5b66"},
            // text: {"PAYMENT", "缴费", "交费", "物业费"},
            {"PAYMENT", "\u7f34\u8d39", "\u4ea4\u8d39", "\u7269\u4e1a\u8d39"},
            // text: {"HOUSEHOLD", "打扫", "家务"},
            {"HOUSEHOLD", "\u6253\u626b", "\u5bb6\u52a1"},
            // text: {"MEDICAL", "医院", "看病", "体检", "疫苗"},
            {"MEDICAL", "\u533b\u9662", "\u770b\u75c5", "\u4f53\u68c0", "\u75ab\u82d7"},
            // text: {"SCHOOL", "家长会", "作业", "老师"},
            {"SCHOOL", "\u5bb6\u957f\u4f1a", "\u4f5c\u4e1a", "\u8001\u5e08"},
            // text: {"EVENT", "生日", "聚会", "比赛", "活动"},
            {"EVENT", "\u751f\u65e5", "\u805a\u4f1a", "\u6bd4\u8d5b", "\u6d3b\u52a8"},
            // text: {"SHOPPING", "买", "超市"},
            {"SHOPPING", "\u4e70", "\u8d85\u5e02"},
            // text: {"SOCIAL", "红包", "随礼"},
            {"SOCIAL", "\u7ea2\u5305", "\u968f\u793c"},
    };

    /** Reads a prompt shaped like Ai.textCall's and answers the task as one JSON object. */
    static String extractTask(String prompt) {
        // text: String msg = after(prompt, "消息：", true);
        String msg = after(prompt, "\u6d88\u606f\uff1a", true);
        if (msg == null) {
            msg = prompt;
        }
        msg = msg.trim();
        List<String> family = new ArrayList<>();
        // text: String marker = "只能从这些家人里选：";
        String marker = "\u53ea\u80fd\u4ece\u8fd9\u4e9b\u5bb6\u4eba\u91cc\u9009\uff1a";
        String names = after(prompt, marker, false);
        if (names != null) {
            // text: for (String n : names.split("\n", 2)[0].split("、")) {
            for (String n : names.split("\n", 2)[0].split("\u3001")) {
                // text: if (!n.isBlank() && !n.contains("暂无")) {
                if (!n.isBlank() && !n.contains("\u6682\u65e0")) {
                    family.add(n.trim());
                }
            }
        }
        Matcher t = TODAY.matcher(prompt);
        LocalDate today = t.find() ? LocalDate.parse(t.group(1)) : LocalDate.now();

        Map<String, Object> task = new LinkedHashMap<>();
        task.put("title", title(msg));
        task.put("kind", kind(msg));
        task.put("date", date(msg, today));
        task.put("time", time(msg));
        task.put("place", place(msg));
        String bring = firstGroup(BRING_FIRM, msg);
        if (bring.isEmpty()) {
            bring = firstGroup(BRING, msg);
        }
        task.put("bring", bring);
        String assignee = "";
        for (String n : family) {
            if (msg.contains(n)) {
                assignee = n;
                break;
            }
        }
        task.put("assignee", assignee);
        task.put("load", Math.min(5, 3 + (bring.isEmpty() ? 0 : 1)));
        return Json.write(task);
    }

    /** The text after the first (or last) occurrence of marker, or null when it is absent. */
    static String after(String s, String marker, boolean last) {
        int i = last ? s.lastIndexOf(marker) : s.indexOf(marker);
        return i < 0 ? null : s.substring(i + marker.length());
    }

    static String firstGroup(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group(1) : "";
    }

    /** First clause that is left non-empty after dropping the speaker and leading date/time words. */
    static String title(String msg) {
        for (String clause : CLAUSE_SPLIT.split(SPEAKER.matcher(msg).replaceFirst(""))) {
            String c = LEAD_WHEN.matcher(clause.trim()).replaceFirst("").trim();
            if (!c.isEmpty()) {
                return c.length() <= 14 ? c : c.substring(0, 14);
            }
        }
        return "";
    }

    static String kind(String msg) {
        for (String[] row : KINDS) {
            for (int i = 1; i < row.length; i++) {
                if (msg.contains(row[i])) {
                    return row[0];
                }
            }
        }
        return "OTHER";
    }

    static String date(String msg, LocalDate today) {
        // text: if (msg.contains("大后天")) {
        if (msg.contains("\u5927\u540e\u5929")) {
            return today.plusDays(3).toString();
        }
        // text: if (msg.contains("后天")) {
        if (msg.contains("\u540e\u5929")) {
            return today.plusDays(2).toString();
        }
        // text: if (msg.matches("(?s).*明[天日早晚].*")) {
        if (msg.matches("(?s).*\u660e[\u5929\u65e5\u65e9\u665a].*")) {
            return today.plusDays(1).toString();
        }
        // text: if (msg.matches("(?s).*今[天日早晚].*")) {
        if (msg.matches("(?s).*\u4eca[\u5929\u65e5\u65e9\u665a].*")) {
            return today.toString();
        }
        Matcher m = MONTH_DAY.matcher(msg);
        while (m.find()) {
            try {
                LocalDate d = LocalDate.of(today.getYear(), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
                return (d.isBefore(today) ? d.plusYears(1) : d).toString();
            } catch (RuntimeException e) {
                // not a real day, e.g. 2月30日: try the next one
            }
        }
        return "";
    }

    static String time(String msg) {
        Matcher m = TIME.matcher(msg);
        while (m.find()) {
            int h = number(m.group(2));
            int min = m.group(3) != null ? Integer.parseInt(m.group(3))
                    : m.group(4) != null ? 30
                    : m.group(5) != null ? Integer.parseInt(m.group(5)) : 0;
            String period = m.group(1) == null ? "" : m.group(1);
            // text: boolean pm = period.matches("下午|傍晚|晚上|晚");
            boolean pm = period.matches("\u4e0b\u5348|\u508d\u665a|\u665a\u4e0a|\u665a");
            // text: if (pm && h < 12 || period.equals("中午") && h < 11) {
            if (pm && h < 12 || period.equals("\u4e2d\u5348") && h < 11) {
                h += 12;
            }
            if (h >= 0 && h < 24 && min < 60) {
                return String.format("%02d:%02d", h, min);
            }
        }
        return "";
    }

    /** Arabic digits or a small Chinese number (一 .. 二十四). */
    static int number(String s) {
        if (Character.isDigit(s.charAt(0))) {
            return Integer.parseInt(s);
        }
        // text: String digits = "零一二三四五六七八九";
        String digits = "\u96f6\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d";
        // text: int ten = s.indexOf('十');
        int ten = s.indexOf('\u5341');
        if (ten < 0) {
            // text: return s.equals("两") ? 2 : digits.indexOf(s.charAt(0));
            return s.equals("\u4e24") ? 2 : digits.indexOf(s.charAt(0));
        }
        int tens = ten == 0 ? 1 : digits.indexOf(s.charAt(0));
        int ones = ten == s.length() - 1 ? 0 : digits.indexOf(s.charAt(ten + 1));
        return tens < 0 || ones < 0 ? -1 : tens * 10 + ones;
    }

    /** Text after 在/到/去/地点, cut after its last place word if any; else a word ending in 门/学校/医院. */
    static String place(String msg) {
        String p = firstGroup(PLACE_AFTER, msg);
        if (!p.isEmpty()) {
            Matcher end = PLACE_END.matcher(p);
            return end.find() ? end.group() : p;
        }
        Matcher w = PLACE_WORD.matcher(msg);
        return w.find() ? w.group() : "";
    }

    // ================= Minimal JSON =================

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        /** Parses JSON into Map / List / String / Double / Boolean / null; throws on bad input. */
        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.skipSpace();
            if (p.i != text.length()) {
                throw p.error("trailing characters");
            }
            return v;
        }

        private Object value() {
            skipSpace();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skipSpace();
                if (peek('}')) {
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skipSpace();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    skipSpace();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                return Double.valueOf(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw error("unexpected character");
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) {
                            throw error("bad \\u escape");
                        }
                        try {
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException x) {
                            throw error("bad \\u escape");
                        }
                        i += 4;
                        break;
                    default: b.append(e);
                }
            }
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at offset " + i);
        }

        /** Writes Map / List / String / Number / Boolean / null as JSON text. */
        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c == '\n') {
                        b.append("\\n");
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
