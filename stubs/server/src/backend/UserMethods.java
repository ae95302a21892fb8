/*
 * The backend stand-in's User.* methods: sign-in, session and account data.
 */
package backend;

import backend.BackendServer.Refusal;

import com.google.gson.JsonObject;

class UserMethods {

    static void register(BackendServer server) {
        State state = server.state;

        server.on("User.Get.Update", (client, v) -> state.data.getAsJsonObject("update"));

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
        JsonObject data = State.pick(user, "uID", "nick", "gender", "userpic", "role", "bio", "coverUrl");
        data.addProperty("token", token);
        return data;
    }
}
