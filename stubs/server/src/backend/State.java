/*
 * The backend stand-in's state: the seed data from data.json, held in memory as JSON objects and
 * changed by the requests. "{http}" in the data stands for the HTTP side's base address.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class State {

    public final JsonObject data;
    public final String httpUrl;
    /** Session tokens handed out at login, to the user id they stand for. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Upload targets handed out by User.Get.Upload, by fileID. */
    public final Map<String, JsonObject> uploads = new HashMap<>();
    /** The last SMS code sent to each phone (User.Post.Pauth), by phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    private int nextId = 10000;

    State(File file, String httpUrl) throws IOException {
        this.httpUrl = httpUrl;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{http}", httpUrl)).getAsJsonObject();
    }

    /** A named list of the data, created empty when the data has none. */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object of a list whose field has the given value, or null. */
    public JsonObject find(String list, String field, Object value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    public JsonObject user(int uid) {
        return find("users", "uID", uid);
    }

    /** The user the app signed in as; refuses an app that hasn't signed in. */
    public JsonObject signedIn(BackendServer.Client client) throws BackendServer.Refusal {
        JsonObject user = user(client.uid);
        if (user == null) {
            throw new BackendServer.Refusal("请先登录");
        }
        return user;
    }

    /** The user as a push item or list entry names a person: uID, nick, userpic. */
    public JsonObject userItem(JsonObject user) {
        return pick(user, "uID", "nick", "userpic");
    }

    /** The item with the nick and avatar of the user it names added. */
    public JsonObject named(JsonObject item, int uid) {
        JsonObject user = user(uid);
        item.add("nick", user.get("nick"));
        item.add("userpic", user.get("userpic"));
        return item;
    }

    public int newId() {
        return nextId++;
    }

    /** The address an uploaded file is served at once its PUT has arrived, or null. */
    public String uploadedUrl(String fileID, HttpSide http) {
        JsonObject upload = uploads.get(fileID);
        if (upload == null || !http.uploads.containsKey(upload.get("fname").getAsString())) {
            return null;
        }
        return httpUrl + "/files/" + upload.get("fname").getAsString();
    }

    public String issueToken(int uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    /** A copy of the object holding only the named fields that it has. */
    public static JsonObject pick(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            if (from.has(f)) {
                o.add(f, from.get(f));
            }
        }
        return o;
    }
}
