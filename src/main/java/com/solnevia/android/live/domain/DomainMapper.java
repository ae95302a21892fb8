/*
 * Converts the Gson-read server reply classes into the model objects the screens use, one static
 * method per reply type. Most methods return null for a null item, copy the fields over one by
 * one, and turn each nested list into a new model list, which stays empty when the source list is
 * null. Numeric ids that arrive as strings go through toInt. The shared helpers toAlbum,
 * toChannels and toShareInfo build the album, comment and share parts that several replies have in
 * common. The push-message mappers and the playlist's inner parts are dereferenced without a null
 * check, so callers must pass them non-null.
 */
package com.solnevia.android.live.domain;

import com.solnevia.android.live.domain.model.Achievement;
import com.solnevia.android.live.domain.model.AlbumDetail;
import com.solnevia.android.live.domain.model.AudienceInfo;
import com.solnevia.android.live.domain.model.ChannelInfo;
import com.solnevia.android.live.domain.model.CountedItem;
import com.solnevia.android.live.domain.model.LiveConfig;
import com.solnevia.android.live.domain.model.LiveRoom;
import com.solnevia.android.live.domain.model.LiveRoomDetail;
import com.solnevia.android.live.domain.model.PlayHistory;
import com.solnevia.android.live.domain.model.PlayHistoryEntry;
import com.solnevia.android.live.domain.model.PremiumLiveRoom;
import com.solnevia.android.live.domain.model.ProductInfo;
import com.solnevia.android.live.domain.model.ProfileCard;
import com.solnevia.android.live.domain.model.ProfileInfo;
import com.solnevia.android.live.domain.model.Purchase;
import com.solnevia.android.live.domain.model.Rank;
import com.solnevia.android.live.domain.model.RankWithExtra;
import com.solnevia.android.live.domain.model.SessionData;
import com.solnevia.android.live.domain.model.SessionState;
import com.solnevia.android.live.domain.model.ShareInfo;
import com.solnevia.android.live.domain.model.ShareInfo2;
import com.solnevia.android.live.domain.model.StreamOptions;
import com.solnevia.android.live.domain.model.TrackMeta;
import com.solnevia.android.live.domain.model.TrackPage;
import com.solnevia.android.live.domain.server.AlbumListInfo;
import com.solnevia.android.live.domain.server.AnchorProfileInfo;
import com.solnevia.android.live.domain.server.ComboInfo;
import com.solnevia.android.live.domain.server.CommentInfo;
import com.solnevia.android.live.domain.server.DigitalAlbumInfo;
import com.solnevia.android.live.domain.server.FansContributionInfo;
import com.solnevia.android.live.domain.server.GiftInfo;
import com.solnevia.android.live.domain.server.LiveRoomInfo;
import com.solnevia.android.live.domain.server.LoginInfo;
import com.solnevia.android.live.domain.server.MusicianInfo;
import com.solnevia.android.live.domain.server.MyProfileInfo;
import com.solnevia.android.live.domain.server.PlaylistInfo;
import com.solnevia.android.live.domain.server.PushMessageInfo;
import com.solnevia.android.live.domain.server.ReplayDataInfo;
import com.solnevia.android.live.domain.server.RewardAlbumRankInfo;
import com.solnevia.android.live.domain.server.SendGiftRankInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the server replies (domain.server, as Gson reads them) onto the models the screens use.
 * A null reply maps to null; a missing list maps to an empty one.
 */
public class DomainMapper {

    /**
     * A null or empty string gives 0, and "12" gives 12. Any other text, or a number outside the
     * int range, makes Integer.parseInt throw NumberFormatException.
     */
    private static int toInt(String value) {
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    // 当前用户（登录）
    public static Achievement toCurrentUser(LoginInfo.Item item) {
        // Copies the login item onto a new Achievement: uID becomes the user id, userpic the
        // avatar and bio the signature. Role, gender and the three URLs pass through unchanged.
        if (item == null) {
            return null;
        }
        Achievement user = new Achievement();
        user.setUserId(item.uID);
        user.setNickname(item.nick);
        user.setAvatar(item.userpic);
        user.setSignature(item.bio);
        user.setRole(item.role);
        user.setGender(item.gender);
        user.setLiveCoverUrl(item.liveCoverUrl);
        user.setCoverUrl(item.coverUrl);
        user.setVideoUrl(item.videoUrl);
        return user;
    }

    // 我的主页
    public static AudienceInfo toMyProfile(MyProfileInfo.Item item) {
        // The user's albums carry only id, title and cover, with nick, reward total and rewarders
        // left null. The follow list is mapped as well, and the album count is passed through as
        // the server sends it.
        if (item == null) {
            return null;
        }
        Rank user = new Rank(item.uID, item.nick, item.userpic);
        user.setSignature(item.bio);
        List<ProfileInfo> albums = new ArrayList<>();
        if (item.musicAlbum != null) {
            for (MyProfileInfo.MusicAlbum album : item.musicAlbum) {
                albums.add(new ProfileInfo(album.id, album.title, album.coverUrl, null, null, null));
            }
        }
        List<RankWithExtra> follows = new ArrayList<>();
        if (item.followList != null) {
            for (MyProfileInfo.Follow follow : item.followList) {
                // The followed user's id arrives as a string fuID, and toInt turns a missing or
                // empty one into 0.
                follows.add(new RankWithExtra(toInt(follow.fuID), follow.nick, follow.userpic, follow.live));
            }
        }
        return new AudienceInfo(user, albums, follows, item.musicAlbumCnt);
    }

    // 主播主页
    public static LiveRoomDetail toAnchorProfile(AnchorProfileInfo.Item item) {
        // Builds the anchor page in four lists (albums, videos, replays, playlists), then hands
        // all of them to the LiveRoomDetail constructor in one call.
        if (item == null) {
            return null;
        }
        List<ProfileInfo> albums = new ArrayList<>();
        if (item.musicAlbum != null) {
            for (AnchorProfileInfo.MusicAlbum album : item.musicAlbum) {
                // The album items have no nick of their own, so every album takes the anchor's
                // item.nick. The reward total is kept, and the rewarder list is left null.
                albums.add(new ProfileInfo(album.id, album.title, album.coverUrl, item.nick, album.backTotal, null));
            }
        }
        List<LiveRoomDetail.Ranking> videos = new ArrayList<>();
        if (item.video != null) {
            for (AnchorProfileInfo.VideoItem video : item.video) {
                LiveRoomDetail.Ranking ranking = new LiveRoomDetail.Ranking();
                ranking.id = video.id;
                ranking.coverUrl = video.coverUrl;
                ranking.title = video.title;
                ranking.playCount = video.playCnt;
                ranking.videoUrl = video.videoUrl;
                ranking.shareUrl = video.shareUrl;
                ranking.shareTitle = video.shareTitle;
                ranking.shareContent = video.shareContent;
                // The server's wbShareContent is stored in weiboShareContent, here and in the
                // replay mapping below.
                ranking.weiboShareContent = video.wbShareContent;
                videos.add(ranking);
            }
        }
        List<LiveRoomDetail.Stream> replays = new ArrayList<>();
        if (item.replay != null) {
            for (AnchorProfileInfo.ReplayItem replay : item.replay) {
                LiveRoomDetail.Stream stream = new LiveRoomDetail.Stream();
                stream.id = replay.id;
                stream.replayUrl = replay.replayUrl;
                stream.coverUrl = replay.coverUrl;
                stream.title = replay.title;
                stream.nick = replay.nick;
                // roomID, attendCnt and replayCnt are copied unchanged into the Stream fields
                // roomId, attendCount and replayCount.
                stream.roomId = replay.roomID;
                stream.attendCount = replay.attendCnt;
                stream.replayCount = replay.replayCnt;
                stream.horizontal = replay.horizontal;
                stream.appHorizontal = replay.appHorizontal;
                stream.duration = replay.duration;
                stream.shareTitle = replay.shareTitle;
                stream.shareUrl = replay.shareUrl;
                stream.shareContent = replay.shareContent;
                stream.weiboShareContent = replay.wbShareContent;
                replays.add(stream);
            }
        }
        List<LiveRoomDetail.Viewer> playlists = new ArrayList<>();
        if (item.playlists != null) {
            for (AnchorProfileInfo.PlayListItem playlist : item.playlists) {
                LiveRoomDetail.Viewer viewer = new LiveRoomDetail.Viewer();
                viewer.id = playlist.id;
                viewer.coverUrl = playlist.coverUrl;
                viewer.title = playlist.title;
                // videoCnt becomes the playlist's video count.
                viewer.videoCount = playlist.videoCnt;
                playlists.add(viewer);
            }
        }
        // The anchor Rank is built from uID, nick and userpic. The remaining arguments follow the
        // constructor's order: background cover, bio, colour, fan and follow counts, live state,
        // live title, online count, room id, then the two orientation values.
        return new LiveRoomDetail(new Rank(item.uID, item.nick, item.userpic), item.coverUrl, item.bio,
                item.coverColor, item.fansCnt, item.followCnt, item.live, item.liveTitle, item.liveOnlineCnt,
                item.liveRoomID, item.horizontal, item.appHorizontal, albums, videos, replays, playlists);
    }

    /**
     * Maps an album nested inside a reply, together with its rewarders from backList. Each
     * rewarder's uID is parsed with toInt.
     */
    private static ProfileInfo toAlbum(DigitalAlbumInfo.ServerAlbum album) {
        if (album == null) {
            return null;
        }
        List<Rank> rewards = new ArrayList<>();
        if (album.backList != null) {
            for (DigitalAlbumInfo.ServerRewardPeople people : album.backList) {
                rewards.add(new Rank(toInt(people.uID), people.nick, people.userpic));
            }
        }
        return new ProfileInfo(album.id, album.title, album.coverUrl, album.nick, album.backTotal, rewards);
    }

    // 选择专辑
    public static ProfileInfo toAlbum(AlbumListInfo.Item item) {
        if (item == null) {
            return null;
        }
        // String.valueOf gives the list item's id as text, because ProfileInfo keeps ids as
        // strings. Nick, reward total and rewarders stay null.
        return new ProfileInfo(String.valueOf(item.id), item.title, item.coverUrl, null, null, null);
    }

    // 数字专辑：专辑、歌曲与评论
    public static SessionData toDigitalAlbum(DigitalAlbumInfo.Item item) {
        if (item == null) {
            return null;
        }
        List<ProfileCard> songs = new ArrayList<>();
        if (item.song != null) {
            for (DigitalAlbumInfo.Song song : item.song) {
                // Each song's duration arrives as a string and is parsed by toInt, so a missing
                // duration becomes 0.
                songs.add(new ProfileCard(song.title, song.mp3Url, toInt(song.duration), song.nick, song.lyric));
            }
        }
        // The album goes through the private toAlbum, so a null album gives a null album here
        // rather than an exception.
        return new SessionData(toAlbum(item.album), songs, toChannels(item.commentList), item.commentsCnt);
    }

    /**
     * A null comment list gives an empty list. Each comment's uID is parsed by toInt into the
     * author Rank.
     */
    private static List<ChannelInfo> toChannels(List<DigitalAlbumInfo.Comment> comments) {
        List<ChannelInfo> list = new ArrayList<>();
        if (comments != null) {
            for (DigitalAlbumInfo.Comment comment : comments) {
                list.add(new ChannelInfo(comment.id, new Rank(toInt(comment.uID), comment.nick, comment.userpic),
                        comment.content, comment.addtime));
            }
        }
        return list;
    }

    public static List<ChannelInfo> toComments(CommentInfo info) {
        // A null reply or a null v passes null on to toChannels, so the caller always gets a list,
        // possibly an empty one.
        return toChannels(info == null || info.v == null ? null : info.v.data);
    }

    /**
     * Bundles the four share texts into one ShareInfo. toLiveRoom and toOwnRoom both use it.
     */
    private static ShareInfo toShareInfo(String title, String url, String content, String weiboShareContent) {
        ShareInfo share = new ShareInfo();
        share.setTitle(title);
        share.setUrl(url);
        share.setContent(content);
        share.setWeiboShareContent(weiboShareContent);
        return share;
    }

    // 观众进入的直播间
    public static LiveRoom toLiveRoom(LiveRoomInfo.Item item) {
        if (item == null) {
            return null;
        }
        Rank host = new Rank(item.uID, item.nick, item.userpic);
        host.setSignature(item.bio);
        // A reply without a coupon gives a null notice.
        LiveRoom.Schedule coupon = item.coupon == null ? null
                : new LiveRoom.Schedule(item.coupon.title, item.coupon.content);
        // horizontal is true only when the server's orientation equals
        // LiveRoomInfo.ORIENTATION_HORIZONTAL. Any other value means vertical.
        return new LiveRoom(item.roomID, item.streamID, item.channelID, host,
                item.follow, toAlbum(item.album), item.onlineCnt, coupon,
                toShareInfo(item.shareTitle, item.shareUrl, item.shareContent, item.wbShareContent),
                item.horizontal == LiveRoomInfo.ORIENTATION_HORIZONTAL);
    }

    // 主播可恢复的直播间
    public static PremiumLiveRoom toOwnRoom(LiveRoomInfo.Item item) {
        // Used for a room the anchor can resume. Only the room id, title, stream id, online count,
        // album and share info are set.
        if (item == null) {
            return null;
        }
        PremiumLiveRoom room = new PremiumLiveRoom();
        room.setRoomId(item.roomID);
        room.setTitle(item.title);
        room.setStreamId(item.streamID);
        room.setOnlineCount(item.onlineCnt);
        room.setAlbum(toAlbum(item.album));
        room.setShareInfo(toShareInfo(item.shareTitle, item.shareUrl, item.shareContent, item.wbShareContent));
        return room;
    }

    // 推送：弹幕
    public static StreamOptions toBarrage(PushMessageInfo.Item item) {
        // The item is used without a null check. backAlbum and backGift mark the sender as an
        // album rewarder or gift sender only when greater than 0, so 0 or a negative value gives
        // false.
        StreamOptions comment = new StreamOptions(2, item.uID, item.nick, item.userpic, item.content);
        comment.setAlbumRewarder(item.backAlbum > 0);
        comment.setGiftSender(item.backGift > 0);
        return comment;
    }

    // 推送：礼物
    public static PlayHistoryEntry toGiftRecord(PushMessageInfo.Item item) {
        PlayHistoryEntry entry = new PlayHistoryEntry();
        // The push's numeric id is stored as text through String.valueOf.
        entry.setId(String.valueOf(item.id));
        entry.setTimestamp(item.addtime);
        entry.setSender(new Rank(item.uID, item.nick, item.userpic));
        entry.setGiftId(item.giftID);
        entry.setGiftName(item.name);
        entry.setGiftCount(item.giftNum);
        return entry;
    }

    // 推送：打赏专辑
    public static PlayHistory toRewardRecord(PushMessageInfo.Item item) {
        PlayHistory history = new PlayHistory();
        history.setId(String.valueOf(item.id));
        history.setAlbumTitle(item.title);
        history.setTimestamp(item.addtime);
        history.setSender(new Rank(item.uID, item.nick, item.userpic));
        // The reward total arrives as item.total.
        history.setRewardCount(item.total);
        return history;
    }

    // 推送：打赏专辑变更
    public static ProfileInfo toAlbum(PushMessageInfo.Item item) {
        // Starts the album with a fresh empty rewarder list rather than null. The push id becomes
        // the album id as text.
        return new ProfileInfo(String.valueOf(item.id), item.title, item.coverUrl, item.nick, item.backTotal,
                new ArrayList<Rank>());
    }

    // 回放的弹幕与礼物
    public static TrackPage toReplayPage(ReplayDataInfo.Item item) {
        // Reward entries come from backs and barrages from comments. Each barrage keeps its time
        // through setSecond, so it can be matched to a point in the replay.
        if (item == null) {
            return null;
        }
        List<LiveConfig> gifts = new ArrayList<>();
        if (item.backs != null) {
            for (ReplayDataInfo.ReplayAnimation back : item.backs) {
                gifts.add(new LiveConfig(back.time, back.itemType, back.uID, back.nick, back.userpic,
                        back.giftID, back.name, back.num));
            }
        }
        List<StreamOptions> comments = new ArrayList<>();
        if (item.comments != null) {
            for (ReplayDataInfo.ReplayBarrage barrage : item.comments) {
                StreamOptions comment = new StreamOptions(2, barrage.uID, barrage.nick, barrage.userpic, barrage.content);
                comment.setSecond(barrage.time);
                comments.add(comment);
            }
        }
        // The page time and the two remaining counts pass straight through from the reply.
        return new TrackPage(gifts, comments, item.time, item.remainsCnt, item.remainsBackCnt);
    }

    /**
     * The combos come from info.v.data, and a null at any step of that chain gives an empty list.
     */
    public static List<ShareInfo2> toCombos(ComboInfo info) {
        List<ShareInfo2> list = new ArrayList<>();
        if (info != null && info.v != null && info.v.data != null) {
            for (ComboInfo.Item item : info.v.data) {
                list.add(new ShareInfo2(item.id, item.mcoin, item.name, item.price));
            }
        }
        return list;
    }

    /**
     * A null reply, v or data gives an empty list. Each gift keeps its zip and icon URLs,
     * description and play time.
     */
    public static List<ProductInfo> toGifts(GiftInfo info) {
        List<ProductInfo> list = new ArrayList<>();
        if (info != null && info.v != null && info.v.data != null) {
            for (GiftInfo.Item item : info.v.data) {
                list.add(new ProductInfo(item.id, item.name, item.type, item.mcoin, item.zipUrl, item.iconUrl,
                        item.description, item.playTime));
            }
        }
        return list;
    }

    /**
     * A null at any step of info.v.data gives an empty list. Each row pairs the fan with their
     * mcoinAmount.
     */
    public static List<Purchase> toFansContributions(FansContributionInfo info) {
        List<Purchase> list = new ArrayList<>();
        if (info != null && info.v != null && info.v.data != null) {
            for (FansContributionInfo.Item item : info.v.data) {
                list.add(new Purchase(new Rank(item.uID, item.nick, item.userpic), item.mcoinAmount));
            }
        }
        return list;
    }

    /**
     * Both ranking mappers build the same CountedItem shape, with mcoin as the amount shown.
     */
    public static CountedItem toCountedItem(RewardAlbumRankInfo.Item item) {
        if (item == null) {
            return null;
        }
        return new CountedItem(new Rank(item.uID, item.nick, item.userpic), item.mcoin);
    }

    public static CountedItem toRankItem(SendGiftRankInfo.Item item) {
        if (item == null) {
            return null;
        }
        return new CountedItem(new Rank(item.uID, item.nick, item.userpic), item.mcoin);
    }

    // 首页卡片
    public static SessionState toMusicianCard(MusicianInfo.MusicianItem item) {
        if (item == null) {
            return null;
        }
        // The musician card has no avatar field, so the Rank is built with a null avatar.
        return new SessionState(item.live, new Rank(item.uID, item.nick, null), item.title, item.onlineCnt,
                item.coverUrl, item.roomID, item.horizontal, item.appHorizontal, item.albumUpdated,
                item.videoUpdated, item.coverColor, item.videoUrl);
    }

    // 首页歌单卡片
    public static TrackMeta toPlaylistCard(MusicianInfo.PlayListItem item) {
        if (item == null) {
            return null;
        }
        // The arguments go in TrackMeta's constructor order, which differs from the field order in
        // the reply.
        return new TrackMeta(item.coverUrl, item.playlistID, item.musician, item.subtitle1, item.bgcolor, item.title);
    }

    // 歌单详情
    public static AlbumDetail toPlaylist(PlaylistInfo.Item item) {
        if (item == null) {
            return null;
        }
        List<AlbumDetail.TrackItem> tracks = new ArrayList<>();
        if (item.playlistVideo != null) {
            for (PlaylistInfo.PlaylistVideoItem video : item.playlistVideo) {
                // video.duration is passed twice, as the second and the ninth constructor
                // argument.
                AlbumDetail.TrackItem track = new AlbumDetail.TrackItem(video.coverUrl, video.duration, video.itemID,
                        video.itemType, video.nick, video.userpic, video.videoTitle, video.videoUrl, video.duration,
                        video.bio);
                // musicianId has no constructor parameter, so it is assigned afterwards.
                track.musicianId = video.musicianID;
                tracks.add(track);
            }
        }
        // playlist and musician are dereferenced without a check, so a reply missing either one
        // throws NullPointerException here.
        PlaylistInfo.PlaylistItem playlist = item.playlist;
        PlaylistInfo.MusicianItem musician = item.musician;
        return new AlbumDetail(playlist.shareContent, musician.nick, musician.bio, playlist.title, tracks,
                playlist.shareUrl, playlist.musicianID, musician.userpic, playlist.shareTitle, playlist.wbShareContent);
    }
}
