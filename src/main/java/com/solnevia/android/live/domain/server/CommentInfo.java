package com.solnevia.android.live.domain.server;

import java.util.List;

/**
 * Holds a comment list response built from DigitalAlbumInfo.Comment, so changes to that class
 * reshape this one.
 */
public class CommentInfo extends Result.Base {
    public Value v;

    public static class Value {
        public int ret;
        public List<DigitalAlbumInfo.Comment> data;
    }
}
