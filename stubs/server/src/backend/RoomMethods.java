/*
 * The backend stand-in's Live.Room.* methods and the room pushes: watching and broadcasting a live room.
 * Who is in which room is each app's client.roomId. Gifts (itemType 2: giftID, giftNum) and album
 * rewards (itemType 1: albumID) are kept in the "rewards" list with the giver (uID), the musician
 * (musicianID), roomID (0 off a room), mcoin and addtime.
 */
package backend;

import backend.BackendServer.Refusal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers live-room handlers. A client's roomId marks which room it is in: entering sets it and
 * leaving clears it, and online lists leave out the room's host. Entries, comments, shares, gifts
 * and album rewards are pushed to the room as message types 1 to 5. Gifts and rewards go through
 * spend, which refuses when the user's coins fall short, deducts them and appends a record to
 * "rewards"; for example, three of a 10-coin gift cost 30. count rescans that list, so reward
 * totals and the backGift and backAlbum flags are worked out anew on each request.
 */
class RoomMethods {

    static void register(BackendServer server) {
        State state = server.state;

        server.on("Live.Room.Post.Enter", (client, v) -> {
            JsonObject room = state.find("rooms", "roomID", v.get("roomID").getAsInt());
            JsonObject host = state.user(room.get("uID").getAsInt());
            if (client.uid == 0 || room.get("live").getAsInt() != 1) {
                // a refused entry names the host, for the ended-room screen
                Refusal refusal = new Refusal(client.uid == 0 ? "请先登录" : "直播已结束");
                refusal.extra.add("roomInfo", State.pick(host, "nick", "userpic"));
                throw refusal;
            }
            JsonObject user = state.signedIn(client);
            int roomID = room.get("roomID").getAsInt();
            client.roomId = roomID;
            room.addProperty("viewCnt", (room.has("viewCnt") ? room.get("viewCnt").getAsInt() : 0) + 1);
            JsonObject data = State.pick(host, "uID", "nick", "userpic", "bio");
            for (String f : new String[]{"roomID", "title", "streamAlias", "streamID", "channelID", "horizontal", "coupon"}) {
                if (room.has(f)) {
                    data.add(f, room.get(f));
                }
            }
            JsonArray online = online(server, roomID);
            data.addProperty("onlineCnt", online.size());
            data.add("online", online);
            data.addProperty("follow", user.getAsJsonArray("follows").contains(host.get("uID")) ? 1 : 0);
            if (room.has("albumID")) {
                data.add("album", album(state, room.get("albumID").getAsString()));
            }
            share(state, data, host, room);
            JsonObject item = state.userItem(user);
            item.addProperty("onlineCnt", online.size());
            server.pushMessage(roomID, 1, item, client);
            return data;
        });

        server.on("Live.Room.Post.Leave", (client, v) -> {
            client.roomId = 0;
            return null;
        });

        server.on("Live.Room.Get.Online", (client, v) -> online(server, v.get("roomID").getAsInt()));

        server.on("Live.Room.Post.Comment", (client, v) -> {
            JsonObject user = state.signedIn(client);
            int roomID = v.get("roomID").getAsInt();
            if (BroadcastMethods.forbid(state, roomID, client.uid) != null) {
                throw new Refusal("你已被主播禁言");
            }
            JsonObject item = state.userItem(user);
            item.addProperty("content", v.get("content").getAsString());
            item.addProperty("backGift", count(state, "giftID", "uID", client.uid, roomID) > 0 ? 1 : 0);
            item.addProperty("backAlbum", count(state, "albumID", "uID", client.uid, roomID) > 0 ? 1 : 0);
            item.addProperty("addtime", System.currentTimeMillis() / 1000);
            server.pushMessage(roomID, 2, item, client);
            return null;
        });

        server.on("Live.Room.Post.Share", (client, v) -> {
            server.pushMessage(v.get("roomID").getAsInt(), 3, state.userItem(state.signedIn(client)), client);
            return null;
        });

        server.on("Live.Room.Get.Gift", (client, v) -> state.list("gifts"));

        server.on("Live.Room.Album.Animate", (client, v) -> state.data.get("rewardAnimate"));

        server.on("User.Gift.Post.Back", (client, v) -> {
            JsonObject user = state.signedIn(client);
            JsonObject gift = state.find("gifts", "id", v.get("giftID").getAsString());
            int num = v.get("giftNum").getAsInt();
            JsonObject room = state.find("rooms", "roomID", v.get("roomID").getAsInt());
            JsonObject record = spend(state, user, room, room.get("uID"), 2, gift.get("mcoin").getAsInt() * num);
            record.add("giftID", gift.get("id"));
            record.addProperty("giftNum", num);
            JsonObject item = state.userItem(user);
            item.add("id", record.get("id"));
            item.add("giftID", gift.get("id"));
            item.addProperty("giftNum", String.valueOf(num));
            item.add("name", gift.get("name"));
            item.add("iconUrl", gift.get("iconUrl"));
            item.addProperty("mcoin", record.get("mcoin").getAsString());
            item.add("addtime", record.get("addtime"));
            server.pushMessage(room.get("roomID").getAsInt(), 4, item, client);
            return null;
        });

        server.on("User.Album.Post.Back", (client, v) -> {
            JsonObject user = state.signedIn(client);
            JsonObject album = state.find("albums", "id", v.get("albumID").getAsString());
            // rewarded from the album's page when roomID is 0
            JsonObject room = state.find("rooms", "roomID", v.get("roomID").getAsInt());
            JsonObject record = spend(state, user, room, album.get("uID"), 1, v.get("mcoin").getAsInt());
            record.add("albumID", album.get("id"));
            JsonObject item = state.userItem(user);
            item.add("id", album.get("id"));
            item.add("title", album.get("title"));
            item.addProperty("total", count(state, "albumID", "albumID", album.get("id").getAsInt(), 0));
            item.addProperty("mcoin", record.get("mcoin").getAsString());
            item.add("addtime", record.get("addtime"));
            if (room != null) {
                // the sender too: its screen takes the album's new reward count from this push
                server.pushMessage(room.get("roomID").getAsInt(), 5, item, null);
            }
            return null;
        });

        server.on("User.Post.Report", (client, v) -> {
            state.signedIn(client);
            JsonObject report = State.pick(v, "type", "content");
            report.addProperty("id", state.newId());
            report.addProperty("uID", client.uid);
            state.list("reports").add(report);
            return null;
        });

        server.on("Live.Room.Post.Log", (client, v) -> {
            state.signedIn(client);
            JsonObject log = State.pick(v, "roomID", "content", "fileID");
            log.addProperty("uID", client.uid);
            state.list("roomLogs").add(log);
            return null;
        });
    }

    /** The share title, link and texts of the host's live room. */
    static void share(State state, JsonObject data, JsonObject host, JsonObject room) {
        String url = state.httpUrl + "/live/" + room.get("roomID").getAsInt();
        String shareTitle = host.get("nick").getAsString() + "正在直播：" + room.get("title").getAsString();
        data.addProperty("shareTitle", shareTitle);
        data.addProperty("shareUrl", url);
        data.addProperty("shareContent", shareTitle);
        data.addProperty("wbShareContent", "，快来围观 " + url);
    }

    /** The viewers in the room (its host's app is in it too), as list entries. */
    static JsonArray online(BackendServer server, int roomID) {
        JsonArray list = new JsonArray();
        int host = server.state.find("rooms", "roomID", roomID).get("uID").getAsInt();
        for (int uid : server.usersIn(roomID)) {
            if (uid != host) {
                list.add(server.state.userItem(server.state.user(uid)));
            }
        }
        return list;
    }

    /** The album as a room names it, with its reward count as backTotal. */
    static JsonObject album(State state, String albumID) {
        JsonObject album = state.find("albums", "id", albumID);
        JsonObject data = State.pick(album, "id", "uID", "title", "summary", "coverUrl", "addtime");
        data.addProperty("backTotal", String.valueOf(count(state, "albumID", "albumID", album.get("id").getAsInt(), 0)));
        data.add("nick", state.user(album.get("uID").getAsInt()).get("nick"));
        return data;
    }

    /** How many gifts (kind giftID) or album rewards (kind albumID) have the field's value (in the room, unless roomID is 0). */
    static int count(State state, String kind, String field, int value, int roomID) {
        int n = 0;
        for (JsonElement e : state.list("rewards")) {
            JsonObject r = e.getAsJsonObject();
            if (r.has(kind) && r.get(field).getAsInt() == value
                    && (roomID == 0 || r.get("roomID").getAsInt() == roomID)) {
                n++;
            }
        }
        return n;
    }

    /** Takes the coins from the user, refusing when they don't suffice, and records the reward to the musician. */
    static JsonObject spend(State state, JsonObject user, JsonObject room, JsonElement musicianID, int itemType, int mcoin)
            throws Refusal {
        if (user.get("mcoin").getAsInt() < mcoin) {
            throw new Refusal("余额不足，请先充值");
        }
        user.addProperty("mcoin", user.get("mcoin").getAsInt() - mcoin);
        JsonObject record = new JsonObject();
        record.addProperty("id", state.newId());
        record.addProperty("itemType", itemType);
        record.add("uID", user.get("uID"));
        record.add("musicianID", musicianID);
        record.addProperty("roomID", room == null ? 0 : room.get("roomID").getAsInt());
        record.addProperty("mcoin", mcoin);
        record.addProperty("addtime", System.currentTimeMillis() / 1000);
        state.list("rewards").add(record);
        return record;
    }
}
