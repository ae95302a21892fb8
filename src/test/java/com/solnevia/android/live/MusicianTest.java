package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnevia.android.live.ui.AnchorProfileActivity;

import org.junit.Test;

public class MusicianTest extends BackendTest {

    /** Opens the musician's page as the home card does and waits for its rows. */
    private AnchorProfileActivity openPage(int uid, int role) {
        Intent intent = new Intent(host.app, AnchorProfileActivity.class);
        intent.putExtra("anchorId", uid);
        intent.putExtra("anchorRole", role);
        AnchorProfileActivity page = (AnchorProfileActivity) host.open(intent);
        RecyclerView rows = page.findViewById(R.id.anchor_profile_recycler_view);
        assertTrue(host.runUntil(() -> rows.getAdapter().getItemCount() > 1, 20000));
        return page;
    }

    /** The row's view, scrolled into sight. */
    private View row(AnchorProfileActivity page, int position) {
        RecyclerView rows = page.findViewById(R.id.anchor_profile_recycler_view);
        rows.scrollToPosition(position);
        host.run(50);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsHeaderCountsFansAndRows() {
        signIn(1001);
        AnchorProfileActivity page = openPage(2001, 0);
        View top = page.getWindow().getDecorView();
        assertEquals("林听", text(top, R.id.anchor_profile_name));
        assertEquals("独立音乐人，写给夜晚的歌", text(top, R.id.anchor_profile_sign));
        assertEquals("2", text(top, R.id.anchor_profile_fans_count));
        assertEquals("0", text(top, R.id.anchor_profile_follow_count));
        assertTrue(host.runUntil(() -> row(page, 0).findViewById(R.id.anchor_fans_layout).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.anchor_fans2).getVisibility());
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.anchor_fans3).getVisibility());
        // basic, playlists (title + 1 row), videos (title + 1), replays (title + 1), albums (title + 1)
        assertEquals(9, ((RecyclerView) page.findViewById(R.id.anchor_profile_recycler_view)).getAdapter().getItemCount());
        assertEquals("独立现场", text(row(page, 2), R.id.list_title1));
        assertEquals("雾里 排练", text(row(page, 4), R.id.video_title2));
        assertEquals("夜航首唱会", text(row(page, 6), R.id.replay_title1));
        assertEquals("夜航", text(row(page, 8), R.id.album_title1));
    }
}
