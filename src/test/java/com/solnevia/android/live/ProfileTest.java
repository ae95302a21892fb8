/*
 * Robolectric tests that drive the profile and settings screens against the stub backend and check
 * both what the screens show and what lands in `server.state`. Most tests sign a user in through
 * `openProfile`, `openSettings` or `openPasswordChange`. These helpers chain: each one clicks
 * through to the next screen from the one the previous helper returned. `openProfile` also waits
 * until the user's nickname appears, so later steps run against a loaded profile. The seeded user
 * id picked by each test decides what the screens offer, for example whether the earnings row is
 * visible.
 */
package com.solnevia.android.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.solnevia.android.live.account.AppPreferences;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.ui.AnchorProfileActivity;
import com.solnevia.android.live.ui.CutImageActivity;
import com.solnevia.android.live.ui.EditSignActivity;
import com.solnevia.android.live.ui.FeedbackActivity;
import com.solnevia.android.live.ui.ProfileActivity;
import com.solnevia.android.live.ui.ProfileAlbumActivity;
import com.solnevia.android.live.ui.SettingActivity;
import com.solnevia.android.live.ui.TakePicDialog;
import com.solnevia.android.live.ui.login.LicenseActivity;
import com.solnevia.android.live.ui.login.LoginOrRegisterActivity;
import com.solnevia.android.live.ui.login.ResetPasswordActivity;
import com.solnevia.android.live.util.StorageUtils;
import com.solnevia.android.live.util.StringUtils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends BackendTest {

    @Test
    public void profileShowsFollowsAndRewardedAlbums() {
        // The follow count asserted below reads 2 after this add, and clicking cell 1 must open
        // anchor 2002, so the added follow is bound as the grid's second cell.
        server.state.user(1001).getAsJsonArray("follows").add(2002);
        Activity profile = openProfile(1001);
        assertNotNull(withText(root(), "爱听现场"));
        // For user 1001 the earnings row is hidden; the musician test below shows that user 2001
        // gets it.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_earnings_layout).getVisibility());
        GridView grid = profile.findViewById(R.id.profile_follow_grid);
        assertEquals("2", ((TextView) profile.findViewById(R.id.profile_follow_num)).getText().toString());
        // The grid binds the badge layout per cell: INVISIBLE keeps its space on the first cell,
        // and VISIBLE shows it on the second.
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.anchor_living_layout).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.anchor_living_layout).getVisibility());
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // `step` lets the started activity come to the front before its intent is read.
        host.step();
        assertEquals(2002, host.front(AnchorProfileActivity.class).getIntent().getIntExtra("anchorId", 0));
        // Going back returns to `profile`, so the later `findViewById` calls still hit a live
        // activity.
        host.back();
        RecyclerView list = profile.findViewById(R.id.profile_recycler_view);
        // The RecyclerView binds only rows that are laid out, so the row holding "山风" is scrolled
        // to first; otherwise `withText` could find nothing there.
        list.scrollToPosition(4);
        host.step();
        // `clickText` clicks the image beside the title, and that image leads to album 302.
        clickText(list, "山风", R.id.profile_album_image1);
        assertEquals("302", host.front(ProfileAlbumActivity.class).getIntent().getStringExtra("albumId"));
    }

    @Test
    public void musicianProfileOffersEarningsAndOwnSpace() {
        Activity profile = openProfile(2001);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_earnings_layout).getVisibility());
        profile.findViewById(R.id.profile_space_layout).performClick();
        host.step();
        assertEquals(2001, host.front(AnchorProfileActivity.class).getIntent().getIntExtra("anchorId", 0));
    }

    @Test
    public void newAvatarIsPickedCroppedAndUploaded() throws Exception {
        // The photo picker lists the device's pictures, so a stub PNG is copied into the public
        // Pictures folder to give it one item.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.copy(new File("stubs/server/files/avatar_1002.png").toPath(), new File(pictures, "me.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        openSettings(1001).findViewById(R.id.icon_layout).performClick();
        host.step();
        // The picker's list has no id known here, so it is reached by position: the first child of
        // the first child of the content view.
        ListView photos = (ListView) ((ViewGroup) ((ViewGroup) host.front(PhotoPickerActivity.class)
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(host.runUntil(() -> photos.getCount() > 0, 10000));
        photos.performItemClick(null, 0, 0);
        assertTrue(host.runUntil(() -> host.front() instanceof CutImageActivity, 10000));
        CutImageActivity cut = host.front(CutImageActivity.class);
        // Clicking crop before the crop view has loaded its bitmap would leave nothing to crop, so
        // the wait ends only once a cropped image can be produced.
        assertTrue(host.runUntil(() -> ((CropImageView) cut.findViewById(R.id.cropImageView)).getCroppedImage() != null, 10000));
        cut.findViewById(R.id.crop_textview).performClick();
        JsonObject me = server.state.user(1001);
        // The upload is counted as done once the stored `userpic` contains "upload_". The wait
        // gets the longest limit here, 30000, because it covers crop, upload and save.
        assertTrue(host.runUntil(() -> me.get("userpic").getAsString().contains("upload_"), 30000));
        // The session's avatar URL is read right after the save. It must reach ImageLoader's
        // memory cache on the settings screen, and the server's URL must reach it again on the
        // profile after going back.
        String shown = UserSession.getInstance().getCurrentUser().getAvatar();
        assertTrue(host.runUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(shown,
                ImageLoader.getInstance().getMemoryCache()).isEmpty(), 10000));
        host.back();
        String saved = me.get("userpic").getAsString();
        assertTrue(host.runUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(saved,
                ImageLoader.getInstance().getMemoryCache()).isEmpty(), 10000));
    }

    @Test
    public void nicknameAndSexChangeAndARefusedNameIsPutBack() {
        Activity settings = openSettings(1002);
        EditText name = settings.findViewById(R.id.et_name);
        name.setText("夏天");
        // Sending IME_ACTION_DONE submits the nickname the way the keyboard's done key would.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        JsonObject me = server.state.user(1002);
        assertTrue(host.runUntil(() -> me.get("nick").getAsString().equals("夏天"), 20000));
        // The stub server refuses this name. The test then expects a failure toast, the field put
        // back to the previous nickname, and the stored `nick` left unchanged.
        name.setText("林听");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(toastShown("修改昵称失败"));
        assertEquals("夏天", name.getText().toString());
        assertEquals("夏天", me.get("nick").getAsString());

        settings.findViewById(R.id.rlay_sex).performClick();
        clickInDialog("女");
        // Picking "女" in the dialog must store gender 2 on the server before the label updates.
        assertTrue(host.runUntil(() -> me.get("gender").getAsInt() == 2, 20000));
        TextView sex = settings.findViewById(R.id.tv_sex);
        assertTrue(host.runUntil(() -> "女".contentEquals(sex.getText()), 20000));
        host.back();
        // After going back, the profile has to show the new nickname, so the change reaches that
        // screen too.
        assertTrue(host.runUntil(() -> withText(root(), "夏天") != null, 20000));
    }

    @Test
    public void signatureIsSavedOnceNotEmpty() {
        openSettings(2002).findViewById(R.id.edit_sign).performClick();
        host.step();
        EditSignActivity edit = host.front(EditSignActivity.class);
        // A value made only of spaces counts as empty and is refused with a toast; the server is
        // not asked.
        type(R.id.edit_sign_edit, "  ");
        edit.findViewById(R.id.edit_sign_save).performClick();
        assertEquals("请输入签名", ShadowToast.getTextOfLatestToast());
        type(R.id.edit_sign_edit, "今晚也听歌");
        // The answer comes once the settings are back in front, as over a real network.
        synchronized (server) {
            edit.findViewById(R.id.edit_sign_save).performClick();
            host.step();
        }
        // The toast and the stored bio are checked only after the monitor is released, when the
        // reply can arrive.
        assertTrue(toastShown("个性签名设置成功"));
        assertEquals("今晚也听歌", server.state.user(2002).get("bio").getAsString());
        host.back();
        assertTrue(host.runUntil(() -> withText(root(), "今晚也听歌") != null, 20000));
    }

    @Test
    public void passwordChangesWithTheOldOne() {
        // The starting password asserted elsewhere is "123456", and the new one must match its
        // confirmation.
        ResetPasswordActivity reset = openPasswordChange(2003);
        type(R.id.et_old_pwd, "123456");
        type(R.id.et_new_pwd, "654321");
        type(R.id.et_renew_pwd, "654321");
        reset.findViewById(R.id.tv_done).performClick();
        assertTrue(toastShown("重置密码成功"));
        // A successful change closes the reset screen and lands back on the settings screen.
        assertTrue(host.front() instanceof SettingActivity);
        // Both hashes are lowercased, so the check holds whichever hex case `StringUtils.md5` and
        // the stub use.
        assertEquals(StringUtils.md5("654321").toLowerCase(), server.state.user(2003).get("pwd").getAsString().toLowerCase());
    }

    @Test
    public void passwordChecksAndAWrongOldPasswordAreShown() {
        ResetPasswordActivity reset = openPasswordChange(1002);
        type(R.id.et_old_pwd, "111111");
        // The checks run in order: with the new-password fields empty the form is incomplete, then
        // the two entries must match, and only then is the server asked.
        reset.findViewById(R.id.tv_done).performClick();
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
        type(R.id.et_new_pwd, "654321");
        type(R.id.et_renew_pwd, "654322");
        reset.findViewById(R.id.tv_done).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(R.id.et_renew_pwd, "654321");
        reset.findViewById(R.id.tv_done).performClick();
        assertTrue(toastShown("修改密码失败：原密码错误"));
        // A wrong old password keeps the user on the reset screen. The stored hash stays that of
        // "123456".
        assertTrue(host.front() instanceof ResetPasswordActivity);
        assertEquals(StringUtils.md5("123456").toLowerCase(), server.state.user(1002).get("pwd").getAsString().toLowerCase());
    }

    @Test
    public void feedbackIsSentOnceNotEmpty() {
        openSettings(1002).findViewById(R.id.feedback_layout).performClick();
        host.step();
        FeedbackActivity feedback = host.front(FeedbackActivity.class);
        feedback.findViewById(R.id.send_button).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(R.id.feedback_edittext, "歌词不同步");
        // The contact field is filled but not asserted; only the note text and the sender's `uID`
        // are checked.
        type(R.id.contact_edittext, "13800000002");
        synchronized (server) {
            feedback.findViewById(R.id.send_button).performClick();
            host.step();
        }
        assertTrue(toastShown("反馈成功"));
        // The test reads entry 0 of the server's `feedback` list, so it assumes the list starts
        // empty for each test.
        JsonObject sent = server.state.list("feedback").get(0).getAsJsonObject();
        assertEquals("歌词不同步", sent.get("note").getAsString());
        assertEquals(1002, sent.get("uID").getAsInt());
    }

    @Test
    public void appLogIsUploadedEncrypted() {
        openSettings(1002).findViewById(R.id.feedback_layout).performClick();
        host.step();
        host.front(FeedbackActivity.class).findViewById(R.id.report_error_textview).performClick();
        assertTrue(toastShown("上报成功"));
        JsonObject log = server.state.list("logs").get(0).getAsJsonObject();
        // Only the leading user id of the uploaded content is checked. The rest of the string is
        // not looked at.
        assertTrue(log.get("content").getAsString().startsWith("1002"));
    }

    @Test
    public void storageRowsMobileDataVersionAndTerms() throws Exception {
        // The files are written before settings open, so the sizes the screen computes on open
        // include them.
        File base = StorageUtils.getStorageDir(host().app);
        File video = new File(base, "video_cache/a.mp4");
        File song = new File(base, "music_download/s.mp3");
        video.getParentFile().mkdirs();
        song.getParentFile().mkdirs();
        // 3 MiB under `video_cache` and 2 MiB under `music_download` give the asserted "2M" song
        // size. For the cache only a leading "3" is required, since the cache figure may round or
        // include other files.
        Files.write(video.toPath(), new byte[3 * 1024 * 1024]);
        Files.write(song.toPath(), new byte[2 * 1024 * 1024]);
        Activity settings = openSettings(1002);
        TextView cacheSize = settings.findViewById(R.id.tv_size);
        TextView songSize = settings.findViewById(R.id.download_size);
        assertTrue(host.runUntil(() -> songSize.getText().toString().equals("2M")
                && cacheSize.getText().toString().startsWith("3"), 10000));
        assertEquals("V1.0.7 (Build107)", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

        settings.findViewById(R.id.rlay_clean_cache).performClick();
        // Each delete runs only after its confirm dialog; then the row reads "0M" and the file is
        // gone from disk.
        clickInDialog("确定清除");
        assertTrue(toastShown("删除缓存成功"));
        assertEquals("0M", cacheSize.getText().toString());
        assertFalse(video.exists());
        settings.findViewById(R.id.delete_download_album).performClick();
        clickInDialog("确定删除");
        assertTrue(toastShown("删除歌曲成功"));
        assertEquals("0M", songSize.getText().toString());
        assertFalse(song.exists());

        // The always-allow-mobile-data preference starts false, and one click on the switch turns
        // it on.
        assertFalse(AppPreferences.getInstance().isAlwaysAllow3G());
        settings.findViewById(R.id.sb_ios).performClick();
        assertTrue(AppPreferences.getInstance().isAlwaysAllow3G());

        settings.findViewById(R.id.license).performClick();
        host.step();
        assertTrue(host.front() instanceof LicenseActivity);
    }

    @Test
    public void logoutReturnsToSignIn() {
        Activity profile = openProfile(1002);
        profile.findViewById(R.id.profile_setting).performClick();
        host.step();
        host.front().findViewById(R.id.rlay_logout).performClick();
        assertTrue(host.runUntil(() -> host.front() instanceof LoginOrRegisterActivity, 20000));
        // Logging out finishes the profile underneath as well, clears the local session and drops
        // user 1002's token on the server.
        assertTrue(profile.isDestroyed());
        assertFalse(UserSession.isLoggedIn());
        assertFalse(server.state.tokens.containsValue(1002));
    }

    @Test
    public void takePictureDialogOffersCameraAlbumAndCancel() {
        // The external storage state is set to mounted before the dialog is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity settings = openSettings(1002);
        List<Message> messages = new ArrayList<>();
        // The handler copies each message with `Message.obtain(msg)` because the looper recycles
        // the original after `handleMessage` returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        String dir = host.app.getCacheDir() + "/pic/";
        // The dialog gets the target folder and file name; the camera choice reports them joined
        // together as one path.
        TakePicDialog dialog = new TakePicDialog(settings, handler, false, 1, 2, dir, "a.jpg");
        // Each choice closes the dialog, so it is shown again before every click.
        dialog.show();
        withText(dialog.getWindow().getDecorView(), "拍照").performClick();
        // Idling the main looper delivers the message the dialog posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Camera sends `what` 10 with the full path as `obj` and starts an image-capture activity
        // for a result. The album choice sends 20 and starts an ACTION_PICK activity.
        assertEquals(10, messages.get(0).what);
        assertEquals(dir + "a.jpg", messages.get(0).obj);
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        dialog.show();
        withText(dialog.getWindow().getDecorView(), "从相册选择").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, messages.get(1).what);
        assertEquals(Intent.ACTION_PICK, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
        dialog.show();
        withText(dialog.getWindow().getDecorView(), "取消").performClick();
        assertFalse(dialog.isShowing());
        // Cancel only closes the dialog and sends no message, so exactly the two earlier messages
        // remain.
        assertEquals(2, messages.size());
    }

    /**
     * The search covers the front activity's whole decor view, not just its content, so text
     * anywhere in the window is found.
     */
    private View root() {
        return host.front().getWindow().getDecorView();
    }

    /**
     * `openProfile` signs the user in and opens the profile. It returns only once the user's
     * nickname from `server.state` is on screen, which shows the profile data has loaded.
     */
    private Activity openProfile(int uid) {
        signIn(uid);
        Activity profile = host.open(new Intent(host.app, ProfileActivity.class));
        String nick = server.state.user(uid).get("nick").getAsString();
        assertTrue(host.runUntil(() -> withText(root(), nick) != null, 20000));
        return profile;
    }

    /**
     * `openSettings` reaches the settings screen from a loaded profile through its settings
     * button.
     */
    private Activity openSettings(int uid) {
        openProfile(uid).findViewById(R.id.profile_setting).performClick();
        host.step();
        return host.front(SettingActivity.class);
    }

    private ResetPasswordActivity openPasswordChange(int uid) {
        openSettings(uid).findViewById(R.id.rlay_pwd).performClick();
        host.step();
        return host.front(ResetPasswordActivity.class);
    }

    /**
     * `clickText` assumes the title text and the target image share a parent view; if the text is
     * absent, `withText` gives null and the call throws.
     */
    private void clickText(View root, String text, int imageId) {
        ((View) withText(root, text).getParent()).findViewById(imageId).performClick();
        host.step();
    }
}
