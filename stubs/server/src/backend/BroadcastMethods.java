/*
 * The backend stand-in's Live.Room.* methods of the broadcasting musician: create, title, album, stats, mutes and rankings.
 * A created room is in the "rooms" list, not live until its title is set (the host's start) and until it is closed;
 * its "fansAtStart" is the host's fan count when it was created, for the summary's new fans;
 * mutes are the "forbids" list; the rankings and the summary's coins come from the "rewards" list.
 */
package backend;

import backend.BackendServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

class BroadcastMethods {

    static void register(BackendServer server) {
        State state = server.state;

        server.on("Live.Room.Post.Create", (client, v) -> {
            JsonObject user = state.signedIn(client);
            if (user.get("role").getAsInt() != 2) {
                throw new Refusal("只有音乐人可以直播");
            }
            int roomID = state.newId();
            JsonObject room = new JsonObject();
            room.addProperty("roomID", roomID);
            room.addProperty("uID", client.uid);
            room.addProperty("title", "");
            room.add("coverUrl", user.has("liveCoverUrl") ? user.get("liveCoverUrl") : user.get("coverUrl"));
            room.addProperty("live", 0);
            room.addProperty("streamAlias", "stream_" + roomID);
            room.addProperty("streamID", String.valueOf(roomID));
            room.addProperty("channelID", "channel_" + roomID);
            room.addProperty("horizontal", 0);
            room.addProperty("addtime", System.currentTimeMillis() / 1000);
            room.addProperty("fansAtStart", fans(state, client.uid));
            state.list("rooms").add(room);
            // the host's app takes the pushes of its room
            client.roomId = roomID;
            JsonObject data = new JsonObject();
            data.addProperty("roomID", roomID);
            data.addProperty("hardwareAccelerate", 0);
            data.addProperty("shareUrl", state.httpUrl + "/live/" + roomID);
            return data;
        });

        server.on("Live.Room.Put.Horizontal", (client, v) -> {
            own(state, client, v).addProperty("horizontal", v.get("enable").getAsInt());
            return null;
        });

        server.on("Live.Room.Put.Title", (client, v) -> {
            JsonObject room = own(state, client, v);
            room.addProperty("title", v.get("title").getAsString());
            room.addProperty("live", 1);
            JsonObject data = new JsonObject();
            RoomMethods.share(state, data, state.user(client.uid), room);
            return data;
        });

        // albumID "0" takes the album off; push 1 tells the room (the host's screen too) of the new album
        server.on("Live.Room.Put.Album", (client, v) -> {
            JsonObject room = own(state, client, v);
            String albumID = v.get("albumID").getAsString();
            if ("0".equals(albumID)) {
                room.remove("albumID");
                return null;
            }
            JsonObject album = state.find("albums", "id", albumID);
            if (album == null || album.get("uID").getAsInt() != client.uid) {
                throw new Refusal("专辑不存在");
            }
            room.addProperty("albumID", album.get("id").getAsInt());
            if (v.get("push").getAsInt() == 1) {
                server.pushMessage(room.get("roomID").getAsInt(), 6, RoomMethods.album(state, albumID), null);
            }
            return null;
        });

        // the host's app went to the background: the room is told the host will be back
        server.on("Live.Room.Post.Backend", (client, v) -> {
            JsonObject room = own(state, client, v);
            server.pushMessage(room.get("roomID").getAsInt(), 7, new JsonObject(), client);
            return null;
        });

        server.on("Live.Room.Get.Stat", (client, v) -> {
            JsonObject room = own(state, client, v);
            int mcoin = 0;
            int roomID = room.get("roomID").getAsInt();
            for (JsonObject r : MusicianMethods.filter(state.list("rewards"), r -> r.get("roomID").getAsInt() == roomID)) {
                mcoin += r.get("mcoin").getAsInt();
            }
            JsonObject data = new JsonObject();
            data.addProperty("viewCnt", String.valueOf(room.has("viewCnt") ? room.get("viewCnt").getAsInt() : 0));
            data.addProperty("newFansCnt", String.valueOf(Math.max(0, fans(state, client.uid) - room.get("fansAtStart").getAsInt())));
            data.addProperty("newMcoinsCnt", String.valueOf(mcoin));
            return data;
        });

        // mutes the viewer in the room, or lifts the mute when there is one
        server.on("Live.Room.Post.Forbid", (client, v) -> {
            JsonObject room = own(state, client, v);
            int uid = v.get("uID").getAsInt();
            JsonObject forbid = forbid(state, room.get("roomID").getAsInt(), uid);
            if (forbid != null) {
                state.list("forbids").remove(forbid);
            } else if (state.user(uid) == null || uid == client.uid) {
                throw new Refusal("不能禁言该用户");
            } else {
                forbid = new JsonObject();
                forbid.addProperty("id", state.newId());
                forbid.addProperty("uID", client.uid);
                forbid.addProperty("forbidUser", uid);
                forbid.add("roomID", room.get("roomID"));
                state.list("forbids").add(forbid);
            }
            return null;
        });

        server.on("Live.Room.Get.Blacklist", (client, v) -> {
            JsonObject room = own(state, client, v);
            JsonArray list = new JsonArray();
            for (JsonElement e : state.list("forbids")) {
                JsonObject forbid = e.getAsJsonObject();
                if (forbid.get("roomID").equals(room.get("roomID"))) {
                    list.add(state.named(forbid.deepCopy(), forbid.get("forbidUser").getAsInt()));
                }
            }
            return list;
        });

        server.on("Live.Room.Top.Album", (client, v) -> top(state, 1, v.get("roomID").getAsInt()));

        server.on("Live.Room.Top.Gift", (client, v) -> top(state, 2, v.get("roomID").getAsInt()));

        server.on("User.Get.Bio", (client, v) -> {
            state.signedIn(client);
            JsonObject user = state.user(v.get("uID").getAsInt());
            if (user == null) {
                throw new Refusal("用户不存在");
            }
            return State.pick(user, "bio");
        });

        server.on("Musician.Get.Albumlist", (client, v) -> {
            int start = v.get("start").getAsInt();
            int limit = v.get("limit").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonElement e : state.list("albums")) {
                JsonObject album = e.getAsJsonObject();
                if (album.get("uID").getAsInt() == v.get("uID").getAsInt() && start-- <= 0 && list.size() < limit) {
                    list.add(State.pick(album, "id", "title", "summary", "coverUrl", "uID"));
                }
            }
            return list;
        });
    }

    /** The mute of the user in the room, or null: a muted user's comments are refused. */
    static JsonObject forbid(State state, int roomID, int uid) {
        for (JsonElement e : state.list("forbids")) {
            JsonObject forbid = e.getAsJsonObject();
            if (forbid.get("roomID").getAsInt() == roomID && forbid.get("forbidUser").getAsInt() == uid) {
                return forbid;
            }
        }
        return null;
    }

    /** The request's room, refused unless the app's user is its host. */
    static JsonObject own(State state, BackendServer.Client client, JsonObject v) throws Refusal {
        state.signedIn(client);
        JsonObject room = state.find("rooms", "roomID", v.get("roomID").getAsInt());
        if (room == null || room.get("uID").getAsInt() != client.uid) {
            throw new Refusal("不是你的直播间");
        }
        return room;
    }

    /** How many users follow the musician. */
    static int fans(State state, int uid) {
        int n = 0;
        for (JsonElement e : state.list("users")) {
            JsonArray follows = e.getAsJsonObject().getAsJsonArray("follows");
            if (follows != null && follows.contains(new JsonPrimitive(uid))) {
                n++;
            }
        }
        return n;
    }

    /** The senders of the item type in the room, by the coins they gave, most first. */
    private static JsonArray top(State state, int itemType, int roomID) {
        Map<Integer, Integer> coins = new LinkedHashMap<>();
        for (JsonObject r : MusicianMethods.filter(state.list("rewards"),
                r -> r.get("itemType").getAsInt() == itemType && r.get("roomID").getAsInt() == roomID)) {
            coins.merge(r.get("uID").getAsInt(), r.get("mcoin").getAsInt(), Integer::sum);
        }
        JsonArray list = new JsonArray();
        coins.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
            JsonObject item = state.userItem(state.user(e.getKey()));
            item.addProperty("roomID", roomID);
            item.addProperty("mcoin", String.valueOf(e.getValue()));
            list.add(item);
        });
        return list;
    }
}
