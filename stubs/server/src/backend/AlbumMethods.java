/*
 * The backend stand-in's digital album methods: albums with their tracks and comments.
 * Comments list newest first; "start" is the id of the last comment the app holds ("0" for the
 * first page). The album's rewarders come from the "rewards" list (those with an albumID), newest
 * first, one entry per user.
 */
package backend;

import backend.BackendServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers the album handlers on the server. Each handler runs inside the server's synchronized
 * dispatch, so reading and appending to the shared State lists here needs no further locking.
 */
class AlbumMethods {

    static void register(BackendServer server) {
        State state = server.state;

        server.on("Musician.Get.Album", (client, v) -> {
            JsonObject album = state.find("albums", "id", v.get("albumID").getAsString());
            if (album == null) {
                throw new Refusal("专辑不存在");
            }
            String nick = state.user(album.get("uID").getAsInt()).get("nick").getAsString();
            JsonObject item = State.pick(album, "id", "uID", "title", "summary", "coverUrl", "addtime");
            item.addProperty("nick", nick);
            JsonArray backList = new JsonArray();
            Set<String> rewarders = new HashSet<>();
            JsonArray rewards = state.list("rewards");
            // Walks rewards from the end, so newest first, and keeps a reward only when
            // rewarders.add accepts its uID, so each user appears once with their latest reward.
            // Rewards by users 5, 7, 5 (oldest to newest) give backList [5 (the third reward), 7].
            for (int i = rewards.size() - 1; i >= 0; i--) {
                JsonObject reward = rewards.get(i).getAsJsonObject();
                if (reward.has("albumID") && reward.get("albumID").getAsString().equals(album.get("id").getAsString())
                        && rewarders.add(reward.get("uID").getAsString())) {
                    backList.add(state.named(State.pick(reward, "id", "uID", "albumID", "mcoin", "roomID", "addtime"),
                            reward.get("uID").getAsInt()));
                }
            }
            // backTotal counts distinct rewarders, not reward entries, and is sent as a string.
            item.addProperty("backTotal", String.valueOf(backList.size()));
            item.add("backList", backList);
            JsonArray songs = new JsonArray();
            for (JsonElement e : album.getAsJsonArray("song")) {
                // The song is copied before albumID and nick are added, so the stored album's song
                // entries stay unchanged.
                JsonObject song = e.getAsJsonObject().deepCopy();
                song.add("albumID", album.get("id"));
                song.addProperty("nick", nick);
                songs.add(song);
            }
            // commentsCnt counts every comment on the album by passing an unbounded limit. Only
            // the newest 10 go into commentList; the app fetches later pages through
            // Musician.Get.Comment.
            JsonArray all = comments(state, album.get("id").getAsString(), "0", Integer.MAX_VALUE);
            JsonObject data = new JsonObject();
            data.add("album", item);
            data.addProperty("commentsCnt", String.valueOf(all.size()));
            data.add("commentList", comments(state, album.get("id").getAsString(), "0", 10));
            data.add("song", songs);
            return data;
        });

        server.on("Musician.Get.Comment", (client, v) -> comments(state, v.get("itemID").getAsString(),
                v.get("start").getAsString(), v.get("limit").getAsInt()));

        // The comment is only appended to the comments list; no push is sent.
        server.on("Musician.Post.Comment", (client, v) -> {
            JsonObject user = state.signedIn(client);
            String content = v.get("content").getAsString();
            // A request without content fails earlier with a null pointer, which dispatch reports
            // as ret 1.
            if (content.isEmpty()) {
                throw new Refusal("评论不能为空");
            }
            JsonObject comment = new JsonObject();
            // comments() pages by comparing this id numerically with start. Newest-first order
            // comes from the comment's position in the list, not from its id.
            comment.addProperty("id", state.newId());
            comment.add("itemType", v.get("itemType"));
            comment.add("itemID", v.get("itemID"));
            // pID takes commentID, the comment being answered; a missing key is stored as JSON
            // null.
            comment.add("pID", v.get("commentID"));
            comment.add("uID", user.get("uID"));
            comment.addProperty("content", content);
            // addtime is seconds since the epoch, as a string.
            comment.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
            state.list("comments").add(comment);
            return null;
        });
    }

    /** The item's comments newest first, older than the comment id start (all for "0"), at most limit. */
    static JsonArray comments(State state, String itemID, String start, int limit) {
        JsonArray page = new JsonArray();
        JsonArray comments = state.list("comments");
        // The loop stops once limit items are collected, so a limit of 0 gives an empty page.
        for (int i = comments.size() - 1; i >= 0 && page.size() < limit; i--) {
            JsonObject comment = comments.get(i).getAsJsonObject();
            if (comment.get("itemID").getAsString().equals(itemID)
                    && ("0".equals(start) || comment.get("id").getAsInt() < Integer.parseInt(start))) {
                // Each matched comment is copied and passed to state.named with its author's uID,
                // so the stored comment is not altered.
                page.add(state.named(comment.deepCopy(), comment.get("uID").getAsInt()));
            }
        }
        return page;
    }
}
