/*
 * The backend stand-in's User.* methods: sign-in, session and account data.
 */
package backend;

import backend.BackendServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Random;

/**
 * Registers the User.* handlers on the server; each takes the calling client and the request
 * object, reads or changes the shared State, and answers a JSON object or null, or throws a
 * Refusal carrying its message. Login, Session and Passport all end in signIn, which stores the
 * user's ID on the client and answers a chosen subset of the profile with a token. Pauth stores a
 * six-digit code for each phone, so Register and a type 1 Cpwd must come after it: checkCode
 * refuses any code that does not match the stored one.
 */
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
            JsonObject user = state.signedIn(client);
            CoinMethods.settle(state, user);
            JsonObject data = new JsonObject();
            data.addProperty("mcoin", String.valueOf(user.get("mcoin").getAsInt()));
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

        // The SMS service is not rebuilt: the code is kept in the state and printed to the log.
        server.on("User.Post.Pauth", (client, v) -> {
            String phone = v.get("phone").getAsString();
            JsonObject user = state.find("users", "phone", phone);
            if (v.get("type").getAsInt() == 0 && user != null) {
                throw new Refusal("该手机号已注册");
            }
            if (v.get("type").getAsInt() == 1 && user == null) {
                throw new Refusal("该手机号尚未注册");
            }
            String code = String.format("%06d", new Random().nextInt(1000000));
            state.smsCodes.put(phone, code);
            System.out.println("backend: SMS code for " + phone + ": " + code);
            return null;
        });

        server.on("User.Post.Register", (client, v) -> {
            String phone = v.get("phone").getAsString();
            if (state.find("users", "phone", phone) != null) {
                throw new Refusal("该手机号已注册");
            }
            checkCode(state, phone, v.get("scode").getAsString());
            JsonObject user = newUser(state, v.get("nick").getAsString(), 0, "");
            user.addProperty("phone", phone);
            user.addProperty("pwd", v.get("pass").getAsString());
            return null;
        });

        server.on("User.Post.Cpwd", (client, v) -> {
            JsonObject user;
            if (v.get("type").getAsInt() == 1) {
                user = state.find("users", "phone", v.get("phone").getAsString());
                if (user == null) {
                    throw new Refusal("该手机号尚未注册");
                }
                checkCode(state, v.get("phone").getAsString(), v.get("opwd").getAsString());
            } else {
                user = state.signedIn(client);
                if (!user.get("pwd").getAsString().equalsIgnoreCase(v.get("opwd").getAsString())) {
                    throw new Refusal("原密码错误");
                }
            }
            user.addProperty("pwd", v.get("npwd").getAsString());
            return null;
        });

        // A WeChat user is known by unionid, a Weibo user by uid; the first login creates the user.
        server.on("User.Post.Passport", (client, v) -> {
            String id = v.has("unionid") ? v.get("unionid").getAsString() : v.has("uid") ? v.get("uid").getAsString() : "";
            if (!v.has("token") || id.isEmpty()) {
                throw new Refusal("授权失败");
            }
            String passport = v.get("from").getAsString() + ":" + id;
            JsonObject user = state.find("users", "passport", passport);
            if (user == null) {
                user = newUser(state, v.get("nickname").getAsString(), v.has("sex") && "1".equals(v.get("sex").getAsString()) ? 1 : 2,
                        v.has("headimgurl") ? v.get("headimgurl").getAsString() : "");
                user.addProperty("passport", passport);
            }
            return signIn(state, client, user, state.issueToken(user.get("uID").getAsInt()));
        });
    }

    /** Refuses a code other than the last one sent to the phone; a code serves once. */
    static void checkCode(State state, String phone, String code) throws Refusal {
        if (!code.equals(state.smsCodes.get(phone))) {
            throw new Refusal("验证码错误");
        }
        state.smsCodes.remove(phone);
    }

    /** Adds a listener with the given profile and no coins or follows. */
    static JsonObject newUser(State state, String nick, int gender, String userpic) {
        JsonObject user = new JsonObject();
        user.addProperty("uID", state.newId());
        user.addProperty("nick", nick);
        user.addProperty("gender", gender);
        user.addProperty("role", 1);
        user.addProperty("userpic", userpic);
        user.addProperty("bio", "");
        user.addProperty("coverUrl", "");
        user.addProperty("mcoin", 0);
        user.add("follows", new JsonArray());
        state.list("users").add(user);
        return user;
    }

    /** Binds the app to the user and answers the user's profile with the session token. */
    static JsonObject signIn(State state, BackendServer.Client client, JsonObject user, String token) {
        client.uid = user.get("uID").getAsInt();
        JsonObject data = State.pick(user, "uID", "nick", "gender", "userpic", "role", "bio", "coverUrl", "liveCoverUrl");
        data.addProperty("token", token);
        return data;
    }
}
