/*
 * Turns JSON push messages received through a websocket callback into EventBus events. onMessage
 * first parses the message only to read its route field C, then one of two handlers parses it
 * again into its full type. A room-close message posts a CountHolder with the room id. A message
 * payload carries a list of typed items, each dispatched by its numeric type to a handler that
 * builds a domain object, directly or through DomainMapper, and posts it in an event class of its
 * own, usually with the room id. Unknown routes and item types post nothing.
 */
package com.solnevia.android.live.network;

import com.google.gson.Gson;
import com.solnevia.android.live.websocket.WebSocketHelper.ResponseCallback;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.PlayHistory;
import com.solnevia.android.live.domain.model.PlayHistoryEntry;
import com.solnevia.android.live.domain.model.ProfileInfo;
import com.solnevia.android.live.domain.model.Rank;
import com.solnevia.android.live.domain.model.StreamOptions;
import com.solnevia.android.live.domain.server.PushCloseRoomInfo;
import com.solnevia.android.live.domain.server.PushMessageInfo;
import com.solnevia.android.live.domain.server.Result;
import com.solnevia.android.live.event.CountHolder;
import com.solnevia.android.live.event.GiftPosition;
import com.solnevia.android.live.event.IntHolder;
import com.solnevia.android.live.event.ItemHolder;
import com.solnevia.android.live.event.ItemIndex;
import com.solnevia.android.live.event.ItemPosition;
import com.solnevia.android.live.event.PlaylistPosition;
import com.solnevia.android.live.event.RangeItem;
import com.solnevia.android.live.event.TrackSelection;

import java.util.Iterator;

import de.greenrobot.event.EventBus;

public class PushMessageHandler implements ResponseCallback {

    /**
     * Values of the C field that onMessage acts on.
     */
    private static final String CLOSE_ROOM_ROUTE = "Rooms.Push.Close";
    private static final String MESSAGE_ROUTE = "Rooms.Push.Message";

    /**
     * Codes in each item's type field; each code maps to one handler and one event class.
     */
    private static final int TYPE_USER_ENTER = 1;
    private static final int TYPE_COMMENT = 2;
    private static final int TYPE_SHARE = 3;
    private static final int TYPE_GIFT = 4;
    private static final int TYPE_ALBUM_REWARD = 5;
    private static final int TYPE_ALBUM_CHANGED = 6;
    private static final int TYPE_NOTICE = 7;
    private static final int TYPE_FOLLOW = 8;

    /**
     * The routes isKnownRoute accepts, the same two that onMessage's switch handles.
     */
    private static final String[] ROUTES = new String[]{
            CLOSE_ROOM_ROUTE, MESSAGE_ROUTE
    };

    public static PushMessageHandler getInstance() {
        return instance;
    }

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static PushMessageHandler instance = new PushMessageHandler();
    private Gson gson;

    private PushMessageHandler() {
        gson = new Gson();
    }

    /**
     * Null or empty gives false; otherwise the route must equal one of ROUTES exactly, case
     * included.
     */
    public static boolean isKnownRoute(String route) {
        if (route == null || route.isEmpty()) {
            return false;
        }

        for (int i = 0, size = ROUTES.length; i < size; i++) {
            if (ROUTES[i].equals(route)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onMessage(String message) {
        // Base parse reads only the route; the handler chosen below parses the same text again
        // into its own type.
        Result.Base result = gson.fromJson(message, Result.Base.class);

        switch (result.C) {
            case CLOSE_ROOM_ROUTE:
                this.handleCloseRoom(message);
                break;
            case MESSAGE_ROUTE:
                this.handlePushMessage(message);
                break;
        }
    }

    private void handleCloseRoom(String message) {
        PushCloseRoomInfo result = gson.fromJson(message, PushCloseRoomInfo.class);
        // The room id sits at v.data.roomID in a close payload.
        int roomID = result.v.data.roomID;

        EventBus.getDefault().post(new CountHolder(roomID));
    }

    private void handlePushMessage(String message) {
        PushMessageInfo result = gson.fromJson(message, PushMessageInfo.class);

        // Returns without posting when parsing yields nothing or the payload has no item list.
        if (result == null || result.v.data == null) {
            return;
        }

        Iterator<PushMessageInfo.MessageType> it = result.v.data.iterator();
        PushMessageInfo.MessageType item;

        while (it.hasNext()) {
            item = it.next();

            // Items without a data body are skipped, so each handler receives a non-null item.
            if (item.data == null) {
                continue;
            }

            // Items are handled in list order and each posts its own event, so one message can
            // post several events.
            switch (item.type) {
                case TYPE_USER_ENTER:
                    handleUserEnter(item.data);
                    break;
                case TYPE_COMMENT:
                    handleComment(item.data);
                    break;
                case TYPE_SHARE:
                    handleShare(item.data);
                    break;
                case TYPE_GIFT:
                    handleGift(item.data);
                    break;
                case TYPE_ALBUM_REWARD:
                    handleAlbumReward(item.data);
                    break;
                case TYPE_ALBUM_CHANGED:
                    handleAlbumChanged(item.data);
                    break;
                case TYPE_NOTICE:
                    handleNotice(item.data);
                    break;
                case TYPE_FOLLOW:
                    handleFollow(item.data);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleUserEnter(PushMessageInfo.Item item) {
        // The event adds the online count and room id to the entering user's id, nick and picture.
        Rank rank = new Rank(item.uID, item.nick, item.userpic);

        EventBus.getDefault().post(new RangeItem(rank, item.onlineCnt, item.roomID));
    }

    private void handleComment(PushMessageInfo.Item item) {
        // DomainMapper builds the comment's stream options from the item's fields.
        StreamOptions options = DomainMapper.toBarrage(item);

        EventBus.getDefault().post(new ItemPosition(options, item.roomID));
    }

    private void handleShare(PushMessageInfo.Item item) {
        // Same user fields as an entry, but posted as a TrackSelection without the online count.
        Rank rank = new Rank(item.uID, item.nick, item.userpic);

        EventBus.getDefault().post(new TrackSelection(rank, item.roomID));
    }

    private void handleGift(PushMessageInfo.Item item) {
        // DomainMapper turns the gift fields into a history entry.
        PlayHistoryEntry entry = DomainMapper.toGiftRecord(item);

        EventBus.getDefault().post(new GiftPosition(entry, item.roomID));
    }

    private void handleAlbumReward(PushMessageInfo.Item item) {
        // DomainMapper turns the reward fields into a play history record.
        PlayHistory record = DomainMapper.toRewardRecord(item);

        EventBus.getDefault().post(new PlaylistPosition(record, item.roomID));
    }

    private void handleAlbumChanged(PushMessageInfo.Item item) {
        // Unlike the other handlers, the posted event carries no room id.
        ProfileInfo detail = DomainMapper.toAlbum(item);

        EventBus.getDefault().post(new ItemHolder(detail));
    }

    private void handleNotice(PushMessageInfo.Item item) {
        // Only the room id reaches the event; the rest of the item is not used.
        int roomID = item.roomID;

        EventBus.getDefault().post(new IntHolder(roomID));
    }

    private void handleFollow(PushMessageInfo.Item item) {
        // Same user fields as an entry, posted as an ItemIndex with the room id.
        Rank rank = new Rank(item.uID, item.nick, item.userpic);

        EventBus.getDefault().post(new ItemIndex(rank, item.roomID));
    }
}
