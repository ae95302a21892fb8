package com.solnevia.android.live.domain.model;

import java.io.Serializable;

/**
 * Its serialVersionUID is fixed at 1, so adding fields keeps older serialized forms readable, but
 * renaming or retyping fields does not.
 */
public class TrackState implements Serializable {

    private static final long serialVersionUID = 1L;

    private int count;
    private String title;
    private String subtitle;
    private boolean selected;
    /**
     * ProfileInfo and ShareInfo must also be Serializable, or serializing a TrackState with these
     * fields set fails.
     */
    private ProfileInfo track;
    private ShareInfo owner;
    /**
     * Starts true, unlike the other booleans. A freshly built instance counts as visible until
     * setVisible(false) is called.
     */
    private boolean visible = true;
    private int position;

    public TrackState() {}
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public ProfileInfo getTrack() {
        return track;
    }
    public void setTrack(ProfileInfo track) {
        this.track = track;
    }
    public ShareInfo getOwner() {
        return owner;
    }
    public void setOwner(ShareInfo owner) {
        this.owner = owner;
    }
    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
}
