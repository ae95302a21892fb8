/*
 * Base Playlist backed by an ArrayList, keeping a current index, play mode and name alongside the
 * items and leaving only getType to subclasses. The index is stored exactly as given and is not
 * shifted when items are added, inserted or removed; only clear resets it to zero. getItems hands
 * out the backing list itself, so changes made through it show up in the playlist.
 */
package com.solnevia.android.live.player;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlaylist implements Playlist {
    protected int currentIndex = 0;
    protected List<PlaylistItem> items = new ArrayList<PlaylistItem>();
    protected String name;

    protected PlayMode playMode = PlayMode.Normal;

    @Override
    public abstract PlaylistType getType();

    @Override
    public PlayMode getPlayMode() {
        return playMode;
    }

    @Override
    public void setPlayMode(PlayMode mode) {
        this.playMode = mode;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void setCurrentIndex(int current) {
        this.currentIndex = current;
    }

    @Override
    public int size() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PlaylistItem getItem(int index) {
        // Returns null for an empty list or an index at or past the end, but a negative index
        // reaches items.get and throws IndexOutOfBoundsException.
        if (items == null || items.isEmpty()
                || items.size() <= index) {
            return null;
        }
        return items.get(index);
    }

    @Override
    public void addItem(PlaylistItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    @Override
    public void insertItem(int location, PlaylistItem item) {
        if (item != null) {
            // A null item is silently ignored, while a location outside zero to size() throws from
            // ArrayList.add.
            items.add(location, item);
        }
    }

    @Override
    public void addItems(List<PlaylistItem> itemList) {
        if (itemList != null) {
            items.addAll(itemList);
        }
    }

    @Override
    public void insertItems(int location, List<PlaylistItem> itemList) {
        if (itemList != null) {
            this.items.addAll(location, itemList);
        }
    }

    @Override
    public PlaylistItem removeItem(int position) {
        // Throws for an out-of-range position. The PlaylistItem overload removes the first element
        // equal to the argument, which for PlaylistItem means the same object, and returns whether
        // one was found.
        return items.remove(position);
    }

    @Override
    public boolean removeItem(PlaylistItem item) {
        return items.remove(item);
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.size() <= 0;
    }

    @Override
    public void clear() {
        items.clear();
        currentIndex = 0;
    }

    @Override
    public List<PlaylistItem> getItems() {
        return items;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
