/*
 * The backend stand-in's User.* methods: sign-in, session and account data.
 */
package backend;

import backend.BackendServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class UserMethods {

    static void register(BackendServer server) {
        State state = server.state;

        server.on("User.Get.Update", (client, v) -> state.data.getAsJsonObject("update"));

        server.on("User.Post.Login", (client, v) -> {
            JsonObject user = state.find("users", "phone", v.get("phone").getAsString());
            if (user == null) {
                throw new Refusal("该手机号尚未注册");
            }
            if (!user.get("pwd").getAsString().equalsIgnoreCase(v.get("pwd").getAsString())) {
                throw new Refusal("密码错误");
            }
            return signIn(state, client, user, state.issueToken(user.get("uID").getAsInt()));
        });

        server.on("User.Get.Mcoin", (client, v) -> {
            JsonObject data = new JsonObject();
            data.addProperty("mcoin", String.valueOf(state.signedIn(client).get("mcoin").getAsInt()));
            return data;
        });

        server.on("User.Post.Follow", (client, v) -> {
            JsonObject user = state.signedIn(client);
            int uid = v.get("uID").getAsInt();
            JsonArray follows = user.getAsJsonArray("follows");
            boolean following = follows.contains(new JsonPrimitive(uid));
            if (v.get("type").getAsInt() == 1 && !following) {
                follows.add(uid);
                if (v.has("roomID")) {
                    server.pushMessage(v.get("roomID").getAsInt(), 8, state.userItem(user), client);
                }
            } else if (v.get("type").getAsInt() == 2) {
                follows.remove(new JsonPrimitive(uid));
            }
            return null;
        });

        server.on("User.Get.Upload", (client, v) -> {
            state.signedIn(client);
            int fileID = state.newId();
            String name = "upload_" + fileID + ".jpg";
            JsonObject data = new JsonObject();
            data.addProperty("fileID", String.valueOf(fileID));
            data.addProperty("fname", name);
            data.addProperty("url", state.httpUrl + "/upload/" + name);
            data.addProperty("auth", state.issueToken(client.uid));
            data.addProperty("ctype", "image/jpeg");
            state.uploads.put(String.valueOf(fileID), data);
            return data;
        });

        server.on("User.Post.Session", (client, v) -> {
            Integer uid = state.tokens.get(v.get("token").getAsString());
            if (uid == null || uid != v.get("uID").getAsInt()) {
                throw new Refusal("登录已失效，请重新登录");
            }
            return signIn(state, client, state.user(uid), v.get("token").getAsString());
        });
    }

    /** Binds the app to the user and answers the user's profile with the session token. */
    static JsonObject signIn(State state, BackendServer.Client client, JsonObject user, String token) {
        client.uid = user.get("uID").getAsInt();
        JsonObject data = State.pick(user, "uID", "nick", "gender", "userpic", "role", "bio", "coverUrl", "liveCoverUrl");
        data.addProperty("token", token);
        return data;
    }
}
