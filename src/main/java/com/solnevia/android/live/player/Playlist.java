/*
 * Interface for a named, typed list of PlaylistItem entries with a current position and a play
 * mode; AbstractPlaylist implements everything except getType.
 */
package com.solnevia.android.live.player;

import java.util.List;

public interface Playlist {

    /**
     * 专辑类型
     */
    public enum PlaylistType {
        DigitalAlbum,
        MyFavorite, //我的收藏
        RewardAlbum
    }

    public enum PlayMode {
        Normal,//顺序播放 Normal
        Random //随机播放 Random
    }

    public abstract PlaylistType getType();


    PlayMode getPlayMode();


    void setPlayMode(PlayMode mode);


    int getCurrentIndex();


    void setCurrentIndex(int pos);


    int size();


    PlaylistItem getItem(int position);


    void addItem(PlaylistItem item);


    void insertItem(int location, PlaylistItem item);


    void addItems(List<PlaylistItem> itemList);


    void insertItems(int location, List<PlaylistItem> itemList);


    /**
     * The overload is picked by argument type: an int removes by position and returns the entry,
     * while an item removes a match and reports whether one was found.
     */
    PlaylistItem removeItem(int position);


    boolean removeItem(PlaylistItem item);

    boolean isEmpty();

    void clear();

    List<PlaylistItem> getItems();

    String getName();

    void setName(String name);
}
