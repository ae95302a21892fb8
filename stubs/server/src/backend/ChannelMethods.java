/*
 * The backend stand-in's Channel.* methods: the home screen's cards; and the host's own room as the
 * home screen handles it: the live to resume, its closing and the live cover.
 */
package backend;

import backend.BackendServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Home-screen and host-room handlers. They read the rooms, users, playlists, albums and videos
 * lists, and count live viewers through the server's connected clients.
 */
class ChannelMethods {

    static void register(BackendServer server) {
        State state = server.state;

        server.on("Channel.Get.Live", (client, v) -> {
            state.signedIn(client);
            JsonArray live = new JsonArray();
            for (JsonElement e : state.list("rooms")) {
                JsonObject room = e.getAsJsonObject();
                // Only rooms with live 1 are listed. Post.Create leaves a room at 0 until
                // Put.Title sets 1, and Post.Close sets it back to 0.
                if (room.get("live").getAsInt() == 1) {
                    JsonObject card = card(state.user(room.get("uID").getAsInt()));
                    card.add("title", room.get("title"));
                    card.add("coverUrl", room.get("coverUrl"));
                    card.addProperty("roomID", room.get("roomID").getAsInt());
                    // horizontal falls back to 0 when the room has no such key.
                    card.addProperty("horizontal", room.has("horizontal") ? room.get("horizontal").getAsInt() : 0);
                    // onlineCnt counts the distinct signed-in users of the apps connected to that
                    // room right now. It is not the room's stored viewCnt.
                    card.addProperty("onlineCnt", server.usersIn(room.get("roomID").getAsInt()).size());
                    live.add(card);
                }
            }
            JsonObject data = new JsonObject();
            data.add("live", live);
            return data;
        });

        server.on("Channel.Get.Playlist", (client, v) -> {
            state.signedIn(client);
            JsonArray playlists = new JsonArray();
            for (JsonElement e : state.list("playlists")) {
                JsonObject playlist = e.getAsJsonObject();
                JsonObject card = State.pick(playlist, "coverUrl", "title", "subtitle1", "subtitle2", "bgcolor");
                // getAsString sends the playlistID as a string even when it is stored as a number.
                card.addProperty("playlistID", playlist.get("playlistID").getAsString());
                // musician carries only the nick of the playlist's musicianID user.
                card.add("musician", state.user(playlist.get("musicianID").getAsInt()).get("nick"));
                playlists.add(card);
            }
            JsonObject data = new JsonObject();
            data.add("playlists", playlists);
            return data;
        });

        server.on("Channel.Get.Artists", (client, v) -> {
            state.signedIn(client);
            JsonArray musicians = new JsonArray();
            for (JsonElement e : state.list("users")) {
                JsonObject user = e.getAsJsonObject();
                // Only users with role 2 are listed, the same role Live.Room.Post.Create requires.
                if (user.get("role").getAsInt() == 2) {
                    JsonObject card = card(user);
                    JsonObject room = liveRoom(state, user.get("uID").getAsInt());
                    // Overrides the live 1 that card() always sets. A musician who is not live
                    // gets live 0 and roomID 0.
                    card.addProperty("live", room == null ? 0 : 1);
                    card.addProperty("roomID", room == null ? 0 : room.get("roomID").getAsInt());
                    // Both flags are 1 when the musician has at least one album or video at all;
                    // recency is not checked.
                    card.addProperty("albumUpdated", state.find("albums", "uID", user.get("uID")) == null ? 0 : 1);
                    card.addProperty("videoUpdated", state.find("videos", "uID", user.get("uID")) == null ? 0 : 1);
                    musicians.add(card);
                }
            }
            JsonObject data = new JsonObject();
            data.add("musician", musicians);
            return data;
        });

        server.on("Live.Room.Get.Live", (client, v) -> {
            JsonObject user = state.signedIn(client);
            // Only the caller's own room is searched, so the host can resume their broadcast. If
            // several of their rooms are live, the first one in list order is used.
            JsonObject room = liveRoom(state, client.uid);
            if (room == null) {
                throw new Refusal("当前没有进行中的直播");
            }
            JsonObject data = State.pick(room, "roomID", "title", "streamAlias", "streamID", "channelID", "horizontal");
            data.add("nick", user.get("nick"));
            data.add("userpic", user.get("userpic"));
            data.addProperty("uID", client.uid);
            data.addProperty("onlineCnt", server.usersIn(room.get("roomID").getAsInt()).size());
            // The album is added only if the room still names one and that album exists. Put.Album
            // with "0" removes the key.
            if (room.has("albumID") && state.find("albums", "id", room.get("albumID")) != null) {
                data.add("album", RoomMethods.album(state, room.get("albumID").getAsString()));
            }
            return data;
        });

        server.on("Live.Room.Post.Close", (client, v) -> {
            // own refuses anyone but the room's host.
            JsonObject room = BroadcastMethods.own(state, client, v);
            // The room stays in the list with live 0, so it drops out of the home lists and
            // liveRoom, while Live.Room.Get.Stat can still read it.
            room.addProperty("live", 0);
            JsonObject data = new JsonObject();
            data.addProperty("roomID", room.get("roomID").getAsInt());
            // Rooms.Push.Close goes to every other app in the room, not to the host's own.
            server.push(room.get("roomID").getAsInt(), "Rooms.Push.Close", data, client);
            return null;
        });

        server.on("Live.Room.Put.Cover", (client, v) -> {
            JsonObject user = state.signedIn(client);
            // uploadedUrl gives null while the cover has not been uploaded, and the request is
            // then refused.
            String url = state.uploadedUrl(v.get("coverID").getAsString(), server.http);
            if (url == null) {
                throw new Refusal("封面还没有上传");
            }
            // Kept on the user, so the next Post.Create takes it as the room cover ahead of
            // coverUrl. A room that is live now gets it at once.
            user.addProperty("liveCoverUrl", url);
            JsonObject room = liveRoom(state, client.uid);
            if (room != null) {
                room.addProperty("coverUrl", url);
            }
            return null;
        });
    }

    /** A musician as a home card names them: uID, nick, cover and card colour. */
    private static JsonObject card(JsonObject user) {
        JsonObject card = State.pick(user, "uID", "nick", "coverUrl", "coverColor");
        // card() always sets live 1. Channel.Get.Artists overwrites it with the real state.
        card.addProperty("live", 1);
        return card;
    }

    /** The musician's room that is live now, or null. */
    static JsonObject liveRoom(State state, int uid) {
        // Returns the first room in list order that belongs to uid and has live 1.
        for (JsonElement e : state.list("rooms")) {
            JsonObject room = e.getAsJsonObject();
            if (room.get("uID").getAsInt() == uid && room.get("live").getAsInt() == 1) {
                return room;
            }
        }
        return null;
    }
}
