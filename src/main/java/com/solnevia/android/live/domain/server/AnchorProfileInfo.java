/*
 * Holds one profile response: v carries ret and an Item that gathers profile fields, counts, live
 * status and four lists of playlists, albums, videos and replays. Every nested type only holds
 * public fields.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

public class AnchorProfileInfo extends Result.Base {
  public Value v;

  public static class Value {
    public int ret;
    public Item data;
  }

  public static class Item {
    public int uID;
    public String nick;
    public String coverUrl;
    public String userpic;
    public String gender;
    public String bio;
    /**
     * horizontal and appHorizontal are ints here, while ReplayItem keeps fields of the same names
     * as Strings.
     */
    public int horizontal;
    public int appHorizontal;
    public List<PlayListItem> playlists;
    public List<MusicAlbum> musicAlbum;
    public List<VideoItem> video;
    public List<ReplayItem> replay;

    /**
     * Every count in this group is a String, so using one as a number needs parsing.
     */
    public String videoCnt;
    public String musicAlbumCnt;
    public String replayCnt;
    public String fansCnt;
    public String followCnt;

    /**
     * live is a String here, unlike the int live of MusicianInfo.MusicianItem, so MusicianInfo's
     * LIVE and NOT_LIVE ints cannot be compared with it directly.
     */
    public String live;
    public String liveDate;
    public String liveTitle;
    public String liveRoomCoverUrl;
    public String liveViewCnt;
    public String liveOnlineCnt;
    public int liveRoomID;
    public String coverColor;
  }

  public static class MusicAlbum {
    public String id;
    public String uID;
    public String title;
    public String summary;
    public String coverUrl;
    public String coverID;
    public String addtime;
    public String status;
    public String backTotal;
  }

  public static class PlayListItem {
    public String id;
    public String title;
    public String coverUrl;
    public int videoCnt;
  }

  public static class VideoItem {
    public String id;
    public String title;
    public String coverUrl;
    public String videoUrl;
    public String shareContent;
    public String wbShareContent;
    public String shareTitle;
    public String shareUrl;
    public String playCnt;
  }

  public static class ReplayItem {
    public String id;
    public String roomID;
    public String title;
    public String coverUrl;
    public String horizontal;
    public String appHorizontal;
    public String shareContent;
    public String wbShareContent;
    public String shareTitle;
    public String shareUrl;
    public String replayUrl;
    public String attendCnt;
    public String replayCnt;
    public String nick;
    /**
     * createTime and closeTime are longs and duration is an int; nothing here links duration to
     * the gap between the two times.
     */
    public long createTime;
    public long closeTime;
    public int duration;
  }
}
