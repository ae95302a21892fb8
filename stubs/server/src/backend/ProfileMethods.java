/*
 * The backend stand-in's User.* methods of the profile and settings: profile, name, sex, signature, avatar, feedback, logout.
 * Also the app log upload on the HTTP side (POST /log): a form whose "content" is Base64(IV + AES/CBC
 * ciphertext) under the app's log key; it is decrypted and kept in the "logs" list.
 */
package backend;

import backend.BackendServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers User.* handlers that take the signed-in user from State and change its fields after
 * checking length, range or nick uniqueness; logout drops every token held by that user. The
 * profile lists the user's follows, each with a live flag, and each album the user has rewarded,
 * listed once. The /log HTTP handler parses the URL-encoded form and Base64-decodes "content". It
 * uses the first 16 bytes as the CBC IV, decrypts the rest with the data's logKey, and answers 400
 * on any failure. Otherwise it stores the entry in "logs" while holding the server's lock.
 */
class ProfileMethods {

    static void register(BackendServer server) {
        State state = server.state;

        server.on("User.Get.Profile", (client, v) -> {
            state.signedIn(client);
            JsonObject user = state.user(v.get("uID").getAsInt());
            if (user == null) {
                throw new Refusal("用户不存在");
            }
            int uid = user.get("uID").getAsInt();
            JsonObject data = State.pick(user, "uID", "nick", "userpic", "bio");
            data.addProperty("gender", user.get("gender").getAsString());
            data.addProperty("live", ChannelMethods.liveRoom(state, uid) != null);
            JsonArray followList = new JsonArray();
            for (JsonElement followed : user.getAsJsonArray("follows")) {
                JsonObject item = new JsonObject();
                item.addProperty("fuID", followed.getAsString());
                item.addProperty("live", ChannelMethods.liveRoom(state, followed.getAsInt()) != null ? "1" : "0");
                followList.add(state.named(item, followed.getAsInt()));
            }
            JsonArray albums = new JsonArray();
            for (JsonElement e : state.list("rewards")) {
                JsonObject reward = e.getAsJsonObject();
                JsonObject album = reward.has("albumID") ? state.find("albums", "id", reward.get("albumID").getAsInt()) : null;
                if (album != null && reward.get("uID").getAsInt() == uid && !albums.contains(album)) {
                    albums.add(album);
                }
            }
            JsonArray musicAlbum = new JsonArray();
            for (JsonElement album : albums) {
                musicAlbum.add(State.pick(album.getAsJsonObject(), "id", "uID", "title", "summary", "coverUrl", "addtime"));
            }
            data.addProperty("fansCnt", String.valueOf(BroadcastMethods.fans(state, uid)));
            data.addProperty("followCnt", String.valueOf(followList.size()));
            data.addProperty("musicAlbumCnt", String.valueOf(musicAlbum.size()));
            data.add("followList", followList);
            data.add("musicAlbum", musicAlbum);
            return data;
        });

        server.on("User.Post.Uploadfinish", (client, v) -> {
            JsonObject user = state.signedIn(client);
            String url = state.uploadedUrl(v.get("fileID").getAsString(), server.http);
            if (url == null) {
                throw new Refusal("文件未上传");
            }
            user.addProperty("userpic", url);
            return null;
        });

        server.on("User.Post.Cnick", (client, v) -> {
            JsonObject user = state.signedIn(client);
            String nick = v.get("nick").getAsString().trim();
            if (nick.isEmpty() || nick.length() > 16) {
                throw new Refusal("昵称须为1到16个字");
            }
            JsonObject other = state.find("users", "nick", nick);
            if (other != null && other != user) {
                throw new Refusal("该昵称已被使用");
            }
            user.addProperty("nick", nick);
            return null;
        });

        server.on("User.Post.Gender", (client, v) -> {
            JsonObject user = state.signedIn(client);
            int gender = v.get("gender").getAsInt();
            if (gender < 0 || gender > 2) {
                throw new Refusal("性别无效");
            }
            user.addProperty("gender", gender);
            return null;
        });

        server.on("User.Post.Bio", (client, v) -> {
            JsonObject user = state.signedIn(client);
            String bio = v.get("bio").getAsString();
            if (bio.trim().isEmpty() || bio.length() > 60) {
                throw new Refusal("签名须为1到60个字");
            }
            user.addProperty("bio", bio);
            return null;
        });

        server.on("User.Post.Feedback", (client, v) -> {
            JsonObject user = state.signedIn(client);
            if (v.get("note").getAsString().trim().isEmpty()) {
                throw new Refusal("请输入反馈内容");
            }
            JsonObject feedback = State.pick(v, "note", "contact", "platform", "osversion");
            feedback.add("uID", user.get("uID"));
            state.list("feedback").add(feedback);
            return null;
        });

        server.on("User.Post.Logout", (client, v) -> {
            state.signedIn(client);
            state.tokens.values().removeIf(uid -> uid == client.uid);
            client.uid = 0;
            return null;
        });

        server.http.on("/log", exchange -> {
            JsonObject log = new JsonObject();
            String form = new String(HttpSide.readBody(exchange), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                log.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            try {
                byte[] sealed = Base64.getDecoder().decode(log.get("content").getAsString());
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE,
                        new SecretKeySpec(state.data.get("logKey").getAsString().getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(Arrays.copyOf(sealed, 16)));
                log.addProperty("content", new String(cipher.doFinal(sealed, 16, sealed.length - 16), StandardCharsets.UTF_8));
            } catch (Exception e) {
                HttpSide.reply(exchange, 400, new byte[0]);
                return;
            }
            synchronized (server) {
                state.list("logs").add(log);
            }
            HttpSide.reply(exchange, 200, "{\"ret\":0}".getBytes());
        });
    }
}
