package com.solnevia.android.live.domain.model;

import java.util.List;

/**
 * Fields are package-private, so classes in this package can bypass the setters. Nothing ties
 * total, page and pageSize to the length of items.
 */
public class TrackPage {
    List<LiveConfig> groups;
    List<StreamOptions> items;
    int pageSize;
    int page;
    int total;

    /**
     * The constructor order is groups, items, pageSize, page, total. The three ints are adjacent,
     * so mixing them up compiles silently.
     */
    public TrackPage(List<LiveConfig> groups, List<StreamOptions> items, int pageSize, int page, int total) {
        this.groups = groups;
        this.items = items;
        this.pageSize = pageSize;
        this.page = page;
        this.total = total;
    }

    public List<StreamOptions> getItems() {
        return items;
    }

    public void setItems(List<StreamOptions> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<LiveConfig> getGroups() {
        return groups;
    }

    public void setGroups(List<LiveConfig> groups) {
        this.groups = groups;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
