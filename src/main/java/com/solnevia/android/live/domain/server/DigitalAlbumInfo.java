/*
 * Holds one album response: v wraps an Item with the ServerAlbum, a comment count, a comment list
 * and a song list, and ServerAlbum in turn carries a list of ServerRewardPeople. CommentInfo
 * reuses Comment and LiveRoomInfo reuses ServerAlbum, so their fields shape those responses too.
 */
package com.solnevia.android.live.domain.server;

import java.util.List;

public class DigitalAlbumInfo extends Result.Base {
  public Value v;

  public static class Value {
    public int ret;
    public Item data;
  }

  public static class Item {
    public DigitalAlbumInfo.ServerAlbum album;
    /**
     * commentsCnt is a String, and nothing here ties it to the size of commentList.
     */
    public String commentsCnt;
    public List<DigitalAlbumInfo.Comment> commentList;
    public List<DigitalAlbumInfo.Song> song;
  }

  public static class Comment {
    public String id;
    public String status;
    public String pID;
    public String addtime;
    public String itemType;
    public String itemID;
    public String uID;
    public String nick;
    public String userpic;
    public String content;
  }

  public static class Song {
    public String id;
    public String uID;
    public String title;
    public String summary;
    public String coverUrl;
    public String albumID;
    public String lyric;
    public String addtime;
    public String status;
    public String mp3Url;
    public String fileID;
    /**
     * duration is a String here, while PlaylistInfo and TrackDetail keep duration as an int.
     */
    public String duration;
    public String nick;
  }

  public static class ServerAlbum {
    public String id;
    public String uID;
    public String title;
    public String summary;
    public String coverUrl;
    public String coverID;
    public String addtime;
    public String status;
    public String backTotal;
    public String nick;
    public List<DigitalAlbumInfo.ServerRewardPeople> backList;
  }

  public static class ServerRewardPeople {
    public String id;
    public String uID;
    public String albumID;
    public String musicianID;
    public String userpic;
    /**
     * mcoin is a String, as is every field of this class.
     */
    public String mcoin;
    public String addtime;
    public String status;
    public String roomID;
    public String nick;
  }
}
