/*
 * Lets the real VideoView run under the host, on the host's MediaPlayer, in place of Robolectric's
 * VideoView stand-in, which never prepares, plays or completes. The surface it waits for is made by
 * the host (Host.step).
 */
package host;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(VideoView.class)
public class PlayingVideoView extends ShadowSurfaceView {
}
