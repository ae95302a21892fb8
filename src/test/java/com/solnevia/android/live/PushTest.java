/*
 * Tests for what the app opens when a push notification is tapped, and for the listing screens
 * that no other screen starts. The notification test sends the same broadcast the push library
 * would, then checks which activity ends up in front. The listing tests open each screen directly
 * and wait for its timed first page.
 */
package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.solnevia.android.live.ui.DigitalAlbumActivity2;
import com.solnevia.android.live.ui.LiveReplayActivity;
import com.solnevia.android.live.ui.MoreAlbumActivity;
import com.solnevia.android.live.ui.MoreReplayActivity;
import com.solnevia.android.live.ui.MoreVideoActivity;
import com.solnevia.android.live.ui.ReviewActivity;
import com.solnevia.android.live.ui.RoomActivity;
import com.solnevia.android.live.ui.VideoListActivity;

import host.Host;

import org.junit.Test;

public class PushTest extends BackendTest {

    @Test
    public void openedNotificationOpensItsRoom() {
        signIn(1001);
        // A notification that names no room opens nothing.
        host.app.sendBroadcast(opened("{\"orientation\":1}"));
        // After a second of run time nothing is in front, which shows the notification without a
        // room id was ignored.
        host.run(1000);
        assertEquals(null, host.front());
        host.app.sendBroadcast(opened("{\"roomId\":7002,\"orientation\":1,\"isApp\":0}"));
        assertTrue(host.runUntil(() -> host.front() instanceof RoomActivity, 20000));
        Intent intent = host.front().getIntent();
        // The `roomId` and `orientation` values from the JSON extras are passed to the room as its
        // intent extras.
        assertEquals(7002, intent.getIntExtra(RoomActivity.EXTRA_ROOM_ID, 0));
        assertEquals(1, intent.getIntExtra(RoomActivity.EXTRA_ORIENTATION, 0));
    }

    /**
     * `opened` limits the broadcast to the app's package so only its receiver gets it. The extras
     * go as a JSON string under the push library's extra key.
     */
    private Intent opened(String extras) {
        return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(host.app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
    }

    @Test
    public void screensThatNothingOpensShowWhatTheyLoad() {
        // A fresh `Host` with no sign-in shows these screens load without a session.
        host = new Host();
        Object[][] grids = {{MoreAlbumActivity.class, "数字专辑"}, {DigitalAlbumActivity2.class, "数字专辑"},
                {MoreReplayActivity.class, "直播回放"}, {LiveReplayActivity.class, "直播回放"},
                {MoreVideoActivity.class, "视频"}, {VideoListActivity.class, "视频"}};
        for (Object[] grid : grids) {
            Activity screen = host.open(new Intent(host.app, (Class<?>) grid[0]));
            RecyclerView list = screen.findViewById(R.id.more_recycler_view);
            assertNotNull(withText(screen.findViewById(R.id.more_title), (String) grid[1]));
            // The first page comes 0.5 s + 2 s after the start: ten cells and the loading footer.
            assertTrue(grid[0] + "", host.runUntil(() -> list.getChildCount() > 1, 5000));
            assertNotNull(withText(list.getChildAt(0), (String) grid[1]));
            // Ten cells plus the loading footer give at least 11 items.
            assertTrue(list.getAdapter().getItemCount() >= 11);
        }
        Activity review = host.open(new Intent(host.app, ReviewActivity.class));
        assertNotNull(withText(review.getWindow().getDecorView(), "审核中，请稍候"));
    }

    @Test
    public void gridsLoadTheirFirstPageOnce() {
        host = new Host();
        for (Class<?> grid : new Class<?>[] {MoreAlbumActivity.class, MoreReplayActivity.class, VideoListActivity.class}) {
            RecyclerView list = host.open(new Intent(host.app, grid)).findViewById(R.id.more_recycler_view);
            // The first page comes 2 s after the start, the next no sooner than 2 s after it.
            assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() > 1, 5000));
            // Running another 1200 ms stays under the 2 s gap before any next page. The count of
            // exactly 11 therefore shows the first page was not loaded twice.
            host.run(1200);
            assertEquals(grid + "", 11, list.getAdapter().getItemCount());
        }
    }
}
