package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's server, for tests and for running the app on this machine. It serves
 * each path that a request class of the app names, working on the question bank in bank.json
 * beside it, and keeps what it is sent in memory.
 * Run alone: see README.md.
 */
public class StubServer {
    private final HttpServer server;
    private final JsonObject bank;
    public final List<JsonObject> pushes = new ArrayList<>();
    public final List<String> askedQids = new ArrayList<>();
    public final List<JsonObject> reports = new ArrayList<>();
    public final List<JsonObject> submissions = new ArrayList<>();
    private final JsonArray exercises = new JsonArray();

    public StubServer(int port) throws IOException {
        bank = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("bank.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The qids of the user's wrong questions, in order.
     */
    public synchronized List<String> wrong() {
        List<String> wrong = new ArrayList<>();
        for (JsonElement qid : bank.getAsJsonArray("wrong")) {
            wrong.add(qid.getAsString());
        }
        return wrong;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject params = params(exchange);
        JsonObject answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), params);
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JsonObject answer(String path, JsonObject params) {
        switch (path) {
            case "/q/pushEnglishSubject":
                pushes.add(params);
                return status(0, "ok");
            case "/q/checkAnswer":
                return checkAnswer(JsonParser.parseString(params.get("answers").getAsString()).getAsJsonArray());
            case "/mistake/questionsByQids":
                // No qids: all of the user's wrong questions.
                return questionsByQids(params.has("qids") ? params.get("qids").getAsString().split(",")
                        : new Gson().fromJson(bank.getAsJsonArray("wrong"), String[].class));
            case "/mistake/deleteQuestion":
                return bank.getAsJsonArray("wrong").remove(new JsonPrimitive(params.get("questionId").getAsString()))
                        ? status(0, "ok") : status(1, "not a wrong question: " + params.get("questionId").getAsString());
            case "/mistake/finishReDoWork":
                for (String qid : params.get("deleteWqidList").getAsString().split(",")) {
                    bank.getAsJsonArray("wrong").remove(new JsonPrimitive(qid));
                }
                return status(0, "ok");
            case "/q/answerError":
                if (question(params.get("qid").getAsString()) == null) {
                    return status(1, "no question " + params.get("qid").getAsString());
                }
                reports.add(params);
                return status(0, "Thank you, the report is recorded.");
            case "/exercise/genQues":
                return genQues(params.get("count").getAsInt());
            case "/q/submitPaper":
                return submitPaper(params);
            default:
                return null;
        }
    }

    /**
     * A new exercise paper of the first count questions of the bank's papers.
     */
    private JsonObject genQues(int count) {
        JsonObject paper = new JsonObject();
        String id = "e" + (exercises.size() + 1);
        paper.addProperty("id", id);
        paper.addProperty("name", "Exercise " + (exercises.size() + 1));
        JsonArray tests = new JsonArray();
        for (JsonElement bankPaper : bank.getAsJsonArray("papers")) {
            for (JsonElement test : bankPaper.getAsJsonObject().getAsJsonArray("paperTest")) {
                if (tests.size() < count) {
                    JsonObject copy = test.getAsJsonObject().deepCopy();
                    copy.addProperty("pid", id);
                    tests.add(copy);
                }
            }
        }
        paper.add("paperTest", tests);
        exercises.add(paper);
        JsonObject result = status(0, "ok");
        JsonArray data = new JsonArray();
        data.add(paper);
        result.add("data", data);
        return result;
    }

    /**
     * Grades a submitted paper (a bank paper or an exercise) against the bank's answers and keeps
     * the submission with its score.
     */
    private JsonObject submitPaper(JsonObject params) {
        String paperId = params.get("paperId").getAsString();
        if (paper(paperId) == null) {
            return status(1, "no paper " + paperId);
        }
        int right = 0;
        JsonArray answers = JsonParser.parseString(params.get("answers").getAsString()).getAsJsonArray();
        for (JsonElement element : answers) {
            JsonObject bean = question(element.getAsJsonObject().get("qid").getAsString());
            if (bean != null && bean.getAsJsonObject("questions").get("answer").equals(element.getAsJsonObject().get("jsonAnswer"))) {
                right++;
            }
        }
        params.addProperty("score", right);
        submissions.add(params);
        return status(0, right + " of " + answers.size() + " right");
    }

    private JsonObject paper(String id) {
        for (JsonArray papers : new JsonArray[]{bank.getAsJsonArray("papers"), exercises}) {
            for (JsonElement paper : papers) {
                if (paper.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return paper.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The bank's question with this qid, among the papers' questions and their children.
     */
    private JsonObject question(String qid) {
        for (JsonElement paper : bank.getAsJsonArray("papers")) {
            JsonObject found = find(paper.getAsJsonObject().getAsJsonArray("paperTest"), qid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray tests, String qid) {
        for (JsonElement test : tests) {
            JsonObject bean = test.getAsJsonObject();
            if (bean.get("qid").getAsString().equals(qid)) {
                return bean;
            }
            JsonObject questions = bean.getAsJsonObject("questions");
            if (questions.has("children")) {
                JsonObject found = find(questions.getAsJsonArray("children"), qid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The bank's questions with these qids, in the order asked, as one paper.
     */
    private JsonObject questionsByQids(String[] qids) {
        askedQids.add(String.join(",", qids));
        JsonArray tests = new JsonArray();
        for (String qid : qids) {
            JsonObject bean = question(qid);
            if (bean == null) {
                return status(1, "no question " + qid);
            }
            tests.add(bean);
        }
        JsonObject paper = new JsonObject();
        paper.addProperty("id", "wrong");
        paper.add("paperTest", tests);
        JsonArray data = new JsonArray();
        data.add(paper);
        JsonObject result = status(0, "ok");
        result.add("data", data);
        return result;
    }

    /**
     * Grades each {qid, jsonAnswer} against the bank's answer: status 0 and score 100 when they
     * are the same, else status 1 and score 0; the analysis is the bank's.
     */
    private JsonObject checkAnswer(JsonArray answers) {
        JsonArray data = new JsonArray();
        for (JsonElement element : answers) {
            JsonObject answer = element.getAsJsonObject();
            JsonObject bean = question(answer.get("qid").getAsString());
            if (bean == null) {
                return status(1, "no question " + answer.get("qid").getAsString());
            }
            JsonObject questions = bean.getAsJsonObject("questions");
            boolean right = questions.get("answer").equals(answer.get("jsonAnswer"));
            JsonObject item = new JsonObject();
            item.addProperty("status", right ? 0 : 1);
            item.addProperty("objectiveScore", right ? "100" : "0");
            item.addProperty("analysis", questions.has("pad") ? questions.getAsJsonObject("pad").get("analysis").getAsString() : "");
            data.add(item);
        }
        JsonObject result = status(0, "ok");
        result.add("data", data);
        return result;
    }

    private static JsonObject status(int code, String desc) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("desc", desc);
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        return answer;
    }

    /**
     * The JSON body of a POST, or the query of a GET, as one object.
     */
    private static JsonObject params(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String text = body.toString("UTF-8").trim();
        if (!text.isEmpty()) {
            return JsonParser.parseString(text).getAsJsonObject();
        }
        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on http://127.0.0.1:" + server.port());
    }
}
