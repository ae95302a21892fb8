/*
 * The backend stand-in's Musician.* methods: musicians' pages, albums, videos, playlists and replays.
 * Gifts and album rewards are read from the "rewards" list: {uID (giver), musicianID, roomID,
 * albumID (album rewards), mcoin}.
 */
package backend;

import backend.BackendServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Registers musician-facing request handlers on the server, which read and change the shared State
 * lists. A profile is built from the musician's user entry, their playlists, albums, videos and
 * replays, and their live room, and each album's backer count is the number of distinct givers in
 * "rewards". Fan rankings merge one entry per giver, counting rewards and summing mcoin, then sort
 * by coins, highest first. Replay comments and gifts are paged by a two-second window: a request
 * with time 4 returns items timed 4 or 5, answers time 6, and counts later items as remaining.
 */
class MusicianMethods {

    /** Seconds of a replay's comments and gifts that one Musician.Replay.Get.Comment page holds. */
    static final int REPLAY_PAGE_SECONDS = 2;

    static void register(BackendServer server) {
        State state = server.state;

        server.on("Musician.Get.Profile", (client, v) -> {
            int uid = v.get("uID").getAsInt();
            JsonObject user = state.user(uid);
            if (user == null) {
                throw new Refusal("音乐人不存在");
            }
            JsonObject data = State.pick(user, "uID", "nick", "coverUrl", "userpic", "gender", "bio", "coverColor");
            JsonArray playlists = new JsonArray();
            for (JsonObject p : owned(state, "playlists", "musicianID", uid)) {
                JsonObject item = State.pick(p, "title", "coverUrl");
                item.add("id", p.get("playlistID"));
                item.addProperty("videoCnt", p.getAsJsonArray("videos").size());
                playlists.add(item);
            }
            JsonArray albums = new JsonArray();
            for (JsonObject a : owned(state, "albums", "uID", uid)) {
                JsonObject item = State.pick(a, "id", "uID", "title", "summary", "coverUrl", "addtime");
                Set<String> backers = new HashSet<>();
                for (JsonObject r : filter(state.list("rewards"), r -> r.has("albumID") && r.get("albumID").equals(a.get("id")))) {
                    backers.add(r.get("uID").getAsString());
                }
                item.addProperty("backTotal", String.valueOf(backers.size()));
                albums.add(item);
            }
            JsonArray videos = new JsonArray();
            for (JsonObject video : owned(state, "videos", "uID", uid)) {
                JsonObject item = State.pick(video, "id", "title", "coverUrl", "videoUrl", "playCnt");
                share(item, user, video.get("title").getAsString(), video.get("videoUrl").getAsString());
                videos.add(item);
            }
            JsonArray replays = new JsonArray();
            for (JsonObject replay : owned(state, "replays", "uID", uid)) {
                JsonObject item = State.pick(replay, "id", "roomID", "title", "coverUrl", "horizontal", "appHorizontal",
                        "replayUrl", "attendCnt", "replayCnt", "createTime", "closeTime", "duration");
                item.add("nick", user.get("nick"));
                share(item, user, replay.get("title").getAsString(), replay.get("replayUrl").getAsString());
                replays.add(item);
            }
            data.add("playlists", playlists);
            data.add("musicAlbum", albums);
            data.add("video", videos);
            data.add("replay", replays);
            data.addProperty("videoCnt", String.valueOf(videos.size()));
            data.addProperty("musicAlbumCnt", String.valueOf(albums.size()));
            data.addProperty("replayCnt", String.valueOf(replays.size()));
            data.addProperty("fansCnt", String.valueOf(BroadcastMethods.fans(state, uid)));
            data.addProperty("followCnt", String.valueOf(user.getAsJsonArray("follows").size()));
            JsonObject room = ChannelMethods.liveRoom(state, uid);
            data.addProperty("live", room == null ? "0" : "1");
            if (room != null) {
                data.add("liveTitle", room.get("title"));
                data.add("liveRoomCoverUrl", room.get("coverUrl"));
                data.addProperty("liveOnlineCnt", String.valueOf(server.usersIn(room.get("roomID").getAsInt()).size()));
                data.add("liveRoomID", room.get("roomID"));
                data.add("horizontal", room.get("horizontal"));
            }
            return data;
        });

        server.on("Musician.Top.Fans", (client, v) -> {
            List<JsonObject> fans = fans(state, r -> r.get("musicianID").getAsInt() == v.get("uID").getAsInt());
            int limit = v.get("limit").getAsInt();
            int from = (v.get("start").getAsInt() - 1) * limit;
            JsonArray page = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + limit, fans.size()); i++) {
                page.add(fans.get(i));
            }
            return page;
        });

        server.on("Live.Room.Top.Fans", (client, v) ->
                fans(state, r -> r.get("roomID").getAsInt() == v.get("roomID").getAsInt()));

        server.on("User.Get.Follow", (client, v) -> {
            JsonObject data = new JsonObject();
            data.addProperty("follow", state.signedIn(client).getAsJsonArray("follows")
                    .contains(new JsonPrimitive(v.get("uID").getAsInt())) ? 1 : 0);
            return data;
        });

        server.on("Musician.Video.Delete", (client, v) -> {
            delete(state, client, "videos", "id", v.get("id").getAsString(), "只能删除自己的视频");
            for (JsonElement p : state.list("playlists")) {
                p.getAsJsonObject().getAsJsonArray("videos").remove(new JsonPrimitive(v.get("id").getAsInt()));
            }
            return null;
        });
        server.on("Musician.Replay.Post.Delete", (client, v) ->
                delete(state, client, "replays", "id", v.get("id").getAsString(), "只能删除自己的回放"));
        server.on("Musician.Album.Delete", (client, v) ->
                delete(state, client, "albums", "id", v.get("id").getAsString(), "只能删除自己的专辑"));

        server.on("Musician.Video.Play", (client, v) -> count(state, "videos", "id", v.get("id"), "playCnt"));
        server.on("Musician.Replay.Post.View", (client, v) -> count(state, "replays", "id", v.get("id"), "replayCnt"));
        server.on("Musician.Playlist.View", (client, v) -> count(state, "playlists", "playlistID", v.get("id"), "viewCnt"));

        server.on("Musician.Replay.Get.Comment", (client, v) -> {
            JsonObject replay = state.find("replays", "id", v.get("replayID").getAsString());
            if (replay == null) {
                throw new Refusal("回放不存在");
            }
            int start = v.get("time").getAsInt();
            int end = start + REPLAY_PAGE_SECONDS;
            JsonObject data = new JsonObject();
            data.addProperty("time", end);
            int[] remains = new int[2];
            String[] lists = {"comments", "backs"};
            for (int i = 0; i < 2; i++) {
                JsonArray page = new JsonArray();
                for (JsonElement e : replay.getAsJsonArray(lists[i])) {
                    JsonObject item = e.getAsJsonObject();
                    int time = item.get("time").getAsInt();
                    if (time >= end) {
                        remains[i]++;
                    } else if (time >= start) {
                        page.add(state.named(item.deepCopy(), item.get("uID").getAsInt()));
                    }
                }
                data.add(lists[i], page);
            }
            data.addProperty("remainsCnt", remains[0]);
            data.addProperty("remainsBackCnt", remains[1]);
            return data;
        });

        server.on("Musician.Get.Playlist.Detail", (client, v) -> {
            JsonObject playlist = state.find("playlists", "playlistID", v.get("playlistID").getAsString());
            if (playlist == null) {
                throw new Refusal("歌单不存在");
            }
            JsonObject owner = state.user(playlist.get("musicianID").getAsInt());
            JsonArray items = new JsonArray();
            for (JsonElement id : playlist.getAsJsonArray("videos")) {
                JsonObject video = state.find("videos", "id", id.getAsString());
                JsonObject musician = state.user(video.get("uID").getAsInt());
                JsonObject item = State.pick(video, "videoUrl", "coverUrl", "duration");
                item.add("videoTitle", video.get("title"));
                item.add("itemID", video.get("id"));
                item.addProperty("itemType", "1");
                item.add("musicianID", video.get("uID"));
                item.add("userpic", musician.get("userpic"));
                item.add("nick", musician.get("nick"));
                item.add("bio", musician.get("bio"));
                items.add(item);
            }
            JsonObject info = State.pick(playlist, "title", "musicianID");
            share(info, owner, playlist.get("title").getAsString(), playlist.get("coverUrl").getAsString());
            JsonObject data = new JsonObject();
            data.add("playlistVideo", items);
            data.add("playlist", info);
            data.add("musician", State.pick(owner, "userpic", "nick", "bio"));
            return data;
        });
    }

    /** The objects of a list that the user owns. */
    static List<JsonObject> owned(State state, String list, String field, int uid) {
        return filter(state.list(list), o -> o.get(field).getAsInt() == uid);
    }

    static List<JsonObject> filter(JsonArray list, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list) {
            if (test.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** The givers of the matching gifts and rewards, most coins first: {uID, nick, userpic, backTotal, mcoinAmount}. */
    static List<JsonObject> fans(State state, Predicate<JsonObject> test) {
        Map<Integer, JsonObject> byUser = new LinkedHashMap<>();
        for (JsonObject r : filter(state.list("rewards"), test)) {
            JsonObject fan = byUser.computeIfAbsent(r.get("uID").getAsInt(), uid -> {
                JsonObject o = state.userItem(state.user(uid));
                o.addProperty("backTotal", 0);
                o.addProperty("mcoinAmount", "0");
                return o;
            });
            fan.addProperty("backTotal", fan.get("backTotal").getAsInt() + 1);
            fan.addProperty("mcoinAmount", String.valueOf(fan.get("mcoinAmount").getAsInt() + r.get("mcoin").getAsInt()));
        }
        List<JsonObject> fans = new ArrayList<>(byUser.values());
        fans.sort((a, b) -> b.get("mcoinAmount").getAsInt() - a.get("mcoinAmount").getAsInt());
        return fans;
    }

    /** The share title, link and texts of a musician's item. */
    static void share(JsonObject item, JsonObject musician, String title, String url) {
        item.addProperty("shareTitle", title);
        item.addProperty("shareUrl", url);
        item.addProperty("shareContent", musician.get("nick").getAsString() + "：" + title);
        item.addProperty("wbShareContent", " " + url);
    }

    /** Removes the signed-in user's own item from the list; refuses another's. */
    static Object delete(State state, BackendServer.Client client, String list, String field, String id, String refusal)
            throws Refusal {
        JsonObject item = state.find(list, field, id);
        if (item == null || item.get("uID").getAsInt() != state.signedIn(client).get("uID").getAsInt()) {
            throw new Refusal(refusal);
        }
        state.list(list).remove(item);
        return null;
    }

    /** Counts one more play or view of the item. */
    static Object count(State state, String list, String field, JsonElement id, String counter) throws Refusal {
        JsonObject item = state.find(list, field, id.getAsString());
        if (item == null) {
            throw new Refusal("内容不存在");
        }
        item.addProperty(counter, item.get(counter).getAsInt() + 1);
        return null;
    }
}
