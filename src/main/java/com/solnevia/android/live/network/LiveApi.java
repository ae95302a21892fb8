/*
 * Sends the app's requests to the live-room server over the shared WebSocketHelper connection and
 * turns each JSON reply into a Callback result. Each public method builds a Request with a
 * statically imported ApiRequests builder and hands it to one of two channels. Guest login, the
 * three member logins and logout use sendUrgentRequest, and their handlers also update the
 * UserSession singleton and post a LoginEvent on the default EventBus. Everything else goes
 * through sendRequest, mostly via postRequest, except changeNick and changeGender, which also edit
 * the cached current user. Every handler first reads the Result.Code envelope and treats ret 0 as
 * success. A null callback is allowed throughout.
 */
package com.solnevia.android.live.network;

import com.google.gson.Gson;
import com.solnevia.android.live.app.runtime.UserSession;
import com.solnevia.android.live.domain.ApiRequests.Request;
import com.solnevia.android.live.domain.AppConfig;
import com.solnevia.android.live.domain.DomainMapper;
import com.solnevia.android.live.domain.model.Achievement;
import com.solnevia.android.live.domain.model.ThirdPartyUser;
import com.solnevia.android.live.domain.server.GuestInfo;
import com.solnevia.android.live.domain.server.LoginInfo;
import com.solnevia.android.live.domain.server.Result;
import com.solnevia.android.live.event.LoginEvent;
import com.solnevia.android.live.websocket.WebSocketHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

import static com.solnevia.android.live.domain.ApiRequests.*;

/**
 * APP和直播间服务器交互的API
 */
public class LiveApi {

    /**
     * json参数错误code
     */
    private static final int JSON_ERROR_CODE = 1;
    /**
     * json参数错误MSG
     */
    private static final String JSON_ERROR_MESSAGE = "json参数错误";

    /**
     * Only a server ret equal to 0 counts as success; any other ret goes to onFailure unchanged,
     * together with the server's own err text or the room-info string built in postRequest.
     */
    private static final int SUCCESS_CODE = 0;

    /**
     * One Gson instance is shared by every response handler in the class; each reply is parsed
     * from the raw string, and some handlers parse the same string twice into different types.
     */
    private static final Gson gson = new Gson();

    /**
     * 用于处理WebSocket请求回调的工具接口
     */
    public interface Callback {
        /**
         * 成功时调用
         */
        void onSuccess(String response);

        /**
         * 请求失败时调用
         *
         * @param errorCode 错误码
         * @param message   错误信息
         */
        void onFailure(int errorCode, String message);
    }

    /**
     * Guest login updates the session before anyone is told. On ret 0 the login state becomes
     * Guest and a new Achievement is stored as the current user. Only then are onSuccess and the
     * LoginAsGuest event fired, so listeners reading UserSession already see the guest. On a
     * server failure the callback gets ret and err, and then LoginAsGuestFailed is posted.
     */
    public static void loginAsGuest(String deviceId, final Callback callback) {
        try {
            // createGuestRequest can throw the checked JSONException, which is why this call sits
            // in the try. The reply arrives later through onMessage, after this method has
            // returned.
            WebSocketHelper.getInstance().sendUrgentRequest(createGuestRequest(deviceId), new WebSocketHelper.ResponseCallback() {
                @Override
                public void onMessage(String response) {
                    // This first pass reads only the common envelope (ret and err). The same
                    // response string is parsed again below into GuestInfo once success is known.
                    Result.Code code = gson.fromJson(response, Result.Code.class);
                    if (code.v.ret == SUCCESS_CODE) {
                        UserSession.getInstance().setLoginState(UserSession.LoginState.Guest);
                        GuestInfo guestinfo = gson.fromJson(response, GuestInfo.class);
                        // Fields that are not set below keep whatever Achievement's constructor
                        // gives them. This is unlike sendLogin, which builds the user through
                        // DomainMapper from the full login data.
                        Achievement achievement = new Achievement();
                        // The guest payload is mapped field by field onto Achievement: id, nickname
                        // and role.
                        achievement.setUserId(guestinfo.v.data.uID);
                        achievement.setNickname(guestinfo.v.data.nick);
                        achievement.setRole(guestinfo.v.data.role);
                        UserSession.getInstance().setCurrentUser(achievement);

                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                        // The event goes out after the callback, so a caller's own onSuccess work
                        // runs before EventBus subscribers are notified of the guest login.
                        EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginState.LoginAsGuest));
                    } else {
                        if (callback != null) {
                            callback.onFailure(code.v.ret, code.v.err);
                        }
                        EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginState.LoginAsGuestFailed));
                    }
                }
            });
        } catch (JSONException e) {
            // A request that could not be built only reaches the callback. No LoginAsGuestFailed
            // event is posted here, so EventBus subscribers hear nothing in this case.
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * This has no try block, so the request builder must not throw the checked JSONException. The
     * same applies to fetchUploadToken, createRoom and the fetch methods from fetchChannelMusician to
     * fetchChannelArtists, and to fetchLiveRoom.
     */
    public static void fetchChannelHome(final Callback callback) {
        // The raw reply string is passed to onSuccess untouched, and the caller parses it. Nothing
        // in UserSession changes.
        postRequest(createHomeRequest(), callback);
    }

    /**
     * 账号登陆
     *
     * @param accountName 账号
     * @param password    密码
     * @param callback    回调
     */
    public static void login(String accountName, String password, Callback callback) {
        // The platform value and device id are read at call time, so the device id must already be
        // set in UserSession before login is called.
        int platform = AppConfig.Platform.Android.getValue();
        String deviceId = UserSession.getInstance().getDeviceId();
        try {
            // The fixed "0" is passed as the builder's fourth argument on every account login.
            Request request = createLoginRequest(accountName, password, "0", platform, deviceId);
            // sendLogin is reached only when the request was built. It has no catch of its own,
            // because sending and reply handling raise no JSONException here.
            sendLogin(request, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * The whole ThirdPartyUser object goes to the builder together with the device id. What is
     * read from it is decided there.
     */
    public static void loginWithPassport(ThirdPartyUser partner, Callback callback) {
        String deviceId = UserSession.getInstance().getDeviceId();
        try {
            Request request = createPassportRequest(partner, deviceId);
            sendLogin(request, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * The uid and token are forwarded unchanged with the device id. Success and failure then
     * follow the same sendLogin path as a password login.
     */
    public static void loginWithSession(int uid, String token, Callback callback) {
        String deviceId = UserSession.getInstance().getDeviceId();
        try {
            Request request = createSessionRequest(uid, token, deviceId);
            sendLogin(request, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * Common completion step for the three member login paths: login, loginWithPassport and loginWithSession.
     * It goes through sendUrgentRequest, the same channel used for guest login and logout. Its
     * success branch is the only place in this class that calls session.login with a uID and
     * token.
     */
    private static void sendLogin(Request request, final Callback callback) {
        // Member logins share the urgent channel with guest login and logout rather than the
        // sendRequest path used by postRequest.
        WebSocketHelper.getInstance().sendUrgentRequest(request, new WebSocketHelper.ResponseCallback() {
            @Override
            public void onMessage(String response) {
                Result.Code code = gson.fromJson(response, Result.Code.class);
                if (code.v.ret == SUCCESS_CODE) {
                    // Reached only after ret is 0, so LoginInfo's data is read only from
                    // successful replies.
                    LoginInfo loginInfo = gson.fromJson(response, LoginInfo.class);
                    Achievement user = DomainMapper.toCurrentUser(loginInfo.v.data);
                    UserSession session = UserSession.getInstance();
                    // The current user is stored before session.login and setLoginState. Once
                    // callbacks run, the user object, the uID/token pair and the Member state are
                    // all in place.
                    session.setCurrentUser(user);
                    session.login(loginInfo.v.data.uID, loginInfo.v.data.token);

                    UserSession.getInstance().setLoginState(UserSession.LoginState.Member);
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                    // LoginSuccess is posted after the caller's onSuccess has run, in the same
                    // order as guest login.
                    EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginState.LoginSuccess));
                } else {
                    if (callback != null) {
                        callback.onFailure(code.v.ret, code.v.err);
                    }
                    // Only server-side failures post LoginFailed. A login that fails while
                    // building its request reports to the callback in its caller's catch and posts
                    // no event.
                    EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginState.LoginFailed));
                }
            }
        });
    }

    /**
     * 重置密码
     */
    public static void resetPassword(String phone, String smsCode, String newPassword, Callback callback) {
        try {
            // Like register below, this changes nothing in UserSession; the result is only
            // reported through the callback.
            postRequest(createResetPasswordRequest(phone, smsCode, newPassword), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * 修改密码
     */
    public static void changePassword(String oldPassword, String newPassword, Callback callback) {
        try {
            postRequest(createChangePasswordRequest(oldPassword, newPassword), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void register(String phone, String smsCode, String nick, String password, Callback callback) {
        // Register sends the device id along, as the login paths do. Success does not log the user
        // in here; it only calls onSuccess with the raw reply.
        String deviceId = UserSession.getInstance().getDeviceId();

        try {
            postRequest(createRegisterRequest(phone, smsCode, nick, password, deviceId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void sendAuthCode(String phone, Callback callback) {
        try {
            // The fixed "0" is sent with phone. checkAuthCode passes the same value to its own
            // builder.
            postRequest(createSendAuthCodeRequest(phone, "0"), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * Only the phone and the same fixed "0" used by sendAuthCode reach the builder.
     */
    public static void checkAuthCode(String phone, Callback callback) {
        try {
            postRequest(createCheckAuthCodeRequest(phone, "0"), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * If the request cannot be built, the stack trace is printed and the callback is never called,
     * so a caller waiting on it gets no reply. Server failures still go through postRequest,
     * including its roomInfo message for replies whose C is "Live.Room.Post.Enter".
     */
    public static void enterRoom(int roomId, final Callback callback) {
        try {
            postRequest(createEnterRoomRequest(roomId), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same error handling as enterRoom: the callback is not notified if the request cannot be
     * built.
     */
    public static void leaveRoom(int roomId, final Callback callback) {
        // Reply handling is the plain postRequest path. Nothing here changes local room or session
        // state.
        try {
            postRequest(createLeaveRoomRequest(roomId), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //region 其他

    public static void sendRoomComment(int roomId, String content, final Callback callback) {
        // Same error handling as enterRoom: the callback is not notified if the request cannot
        // be built.
        try {
            postRequest(createRoomCommentRequest(roomId, content), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same error handling as enterRoom: the callback is not notified if the request cannot be
     * built.
     */
    public static void sendLiveComment(String content, final Callback callback) {
        try {
            // Unlike sendRoomComment, no room id is passed, so which room is meant is left to the
            // builder.
            postRequest(createLiveCommentRequest(content), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取主播资料
     *
     * @param callback 回调
     */
    public static void fetchMusicianProfile(int uid, final Callback callback) {
        // The uid is an int here, while fetchUserProfile takes its uid as a String. Each is passed
        // to its builder as given.
        try {
            postRequest(createMusicianProfileRequest(uid), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * start and limit are forwarded as given for paging. Nothing here checks their range, so a
     * negative or zero limit reaches the server unchanged.
     */
    public static void fetchMusicianTopFans(int uid, int start, int limit, final Callback callback) {
        try {
            postRequest(createMusicianTopFansRequest(uid, start, limit), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * The album id is a String, passed to the builder unchanged.
     */
    public static void fetchMusicianAlbum(String albumId, final Callback callback) {
        try {
            postRequest(createMusicianAlbumRequest(albumId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * 登出
     *
     * @param callback 回调
     */
    public static void logout(final Callback callback) {
        // createLogoutRequest is outside any try, so it cannot throw the checked JSONException. On
        // ret 0, UserSession.logout runs first, then onSuccess, then the LogoutSuccess event. A
        // failed logout leaves the session as it was and only calls onFailure; unlike the login
        // paths, no failure event is posted.
        WebSocketHelper.getInstance().sendUrgentRequest(createLogoutRequest(), new WebSocketHelper.ResponseCallback() {
            @Override
            public void onMessage(String response) {
                Result.Code code = gson.fromJson(response, Result.Code.class);
                if (code.v.ret == SUCCESS_CODE) {
                    UserSession.getInstance().logout();
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                    EventBus.getDefault().post(new LoginEvent(LoginEvent.LoginState.LogoutSuccess));
                } else {
                    if (callback != null) {
                        callback.onFailure(code.v.ret, code.v.err);
                    }
                }
            }
        });
    }

    /**
     * The shared reply handler for most calls, sent over the normal sendRequest channel rather
     * than the urgent one. On success the caller gets the raw JSON string and parses what it
     * needs. With a null callback the reply is parsed for its code and then dropped.
     */
    private static void postRequest(Request request, final Callback callback) {
        WebSocketHelper.getInstance().sendRequest(request, new WebSocketHelper.ResponseCallback() {
            @Override
            public void onMessage(String response) {
                Result.Code code = gson.fromJson(response, Result.Code.class);
                if (code.v.ret == SUCCESS_CODE) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } else {
                    if (callback != null) {
                        // 进入房间失败时把房间的头像和昵称用"=-="拼接后作为错误信息返回
                        if (code.C.equals("Live.Room.Post.Enter")) {
                            // The server's ret is still passed as the error code; only the message
                            // changes. For example, userpic "a.jpg" and nick "Bob" give the
                            // message "a.jpg=-=Bob". A caller splitting on "=-=" gets more than
                            // two parts if the nick itself contains "=-=".
                            callback.onFailure(code.v.ret, code.v.roomInfo.userpic + "=-=" + code.v.roomInfo.nick);
                        } else {
                            callback.onFailure(code.v.ret, code.v.err);
                        }
                    }
                }
            }
        });
    }

    /**
     * The nick argument is sent in the request and then written as the new nick on the locally
     * cached current user. The local copy is changed only after the server confirms success.
     */
    public static void changeNick(final String nick, final Callback callback) {
        // Uses sendRequest directly rather than postRequest, so the roomInfo special case does not
        // apply and a failure always reports the server's err. Building the request can throw,
        // which is caught below.
        try {
            Request request = createChangeNickRequest(nick);
            WebSocketHelper.getInstance().sendRequest(request, new WebSocketHelper.ResponseCallback() {
                @Override
                public void onMessage(String response) {
                    Result.Code code = gson.fromJson(response, Result.Code.class);
                    if (code.v.ret == SUCCESS_CODE) {
                        // This assumes a current user exists. If getCurrentUser returns null, the
                        // setNickname call below throws inside the response handler.
                        Achievement currentUser = UserSession.getInstance().getCurrentUser();
                        // nick is the final parameter captured by the anonymous handler, so the
                        // value sent is the value written locally.
                        currentUser.setNickname(nick);
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(code.v.ret, code.v.err);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * Same pattern as changeNick. The int gender is sent and then stored as the cached user's gender,
     * but only on success.
     */
    public static void changeGender(final int gender, final Callback callback) {
        // Follows the changeNick structure, so a failure again reports plain err without the
        // postRequest room-info branch.
        try {
            Request request = createChangeGenderRequest(gender);
            WebSocketHelper.getInstance().sendRequest(request, new WebSocketHelper.ResponseCallback() {
                @Override
                public void onMessage(String response) {
                    Result.Code code = gson.fromJson(response, Result.Code.class);
                    if (code.v.ret == SUCCESS_CODE) {
                        // As in changeNick, a null current user makes the setter below throw.
                        Achievement currentUser = UserSession.getInstance().getCurrentUser();
                        // gender is the captured final parameter, so the stored value matches what
                        // was sent in the request.
                        currentUser.setGender(gender);
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(code.v.ret, code.v.err);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchUploadToken(final Callback callback) {
        // The upload token comes back only as the raw string in onSuccess. finishUpload is a
        // separate call that takes a file id.
        postRequest(createUploadTokenRequest(), callback);
    }

    /**
     * 发送反馈
     *
     * @param note     反馈内容
     * @param contact  联系方式
     * @param platform 平台
     * @param osVersion 系统版本
     * @param callback 回调
     */
    public static void submitFeedback(String note, String contact, String platform,
                                      String osVersion, Callback callback) {
        // platform and osVersion are plain strings from the caller here, unlike login, which takes
        // the platform from AppConfig itself.
        try {
            postRequest(createFeedbackRequest(note, contact, platform, osVersion), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * The uid is a String in this call. It is passed to the builder unchanged, and the profile
     * arrives as raw JSON in onSuccess.
     */
    public static void fetchUserProfile(String uid, final Callback callback) {
        try {
            postRequest(createUserProfileRequest(uid), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * Only the file id is sent. No token or upload state is kept in this class between
     * fetchUploadToken and this call.
     */
    public static void finishUpload(String fileId, final Callback callback) {
        try {
            postRequest(createUploadFinishRequest(fileId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * 发送消息
     */
    public static void sendMusicianComment(final String itemId, final String content, String commentId, final Callback callback) {
        try {
            // itemId, content and commentId are passed unchanged. How commentId affects the
            // request is decided by createMusicianCommentRequest.
            postRequest(createMusicianCommentRequest(itemId, content, commentId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchMusicianComments(final String itemId, final String start, final String limit, final Callback callback) {
        try {
            // start and limit arrive as strings here, unlike the int paging arguments of
            // fetchMusicianTopFans, and are not converted.
            postRequest(createMusicianCommentsRequest(itemId, start, limit), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void createRoom(final Callback callback) {
        // No room id is kept here; a caller needing the new room's data must parse it from the raw
        // reply passed to onSuccess.
        postRequest(createCreateRoomRequest(), callback);
    }

    public static void setRoomTitle(final int roomId, final String title, final Callback callback) {
        try {
            // The room id and title go to the builder as given. An empty title is not rejected
            // here.
            postRequest(createRoomTitleRequest(roomId, title), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void setRoomCover(String coverId, Callback callback) {
        try {
            // Only the cover id is sent, with no room id, unlike setRoomTitle and setRoomLocation.
            postRequest(createRoomCoverRequest(coverId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void setRoomLocation(int roomId, double lat, double lng, String addr, Callback callback) {
        try {
            // The coordinates are doubles passed straight through, and addr is sent alongside
            // them. No range check is made on lat or lng.
            postRequest(createRoomLocationRequest(roomId, lat, lng, addr), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void forbidUser(int uid, int roomId, Callback callback) {
        try {
            // Both the target uid and the room id go into the request, in the builder's argument
            // order.
            postRequest(createRoomForbidRequest(uid, roomId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchRoomStat(int id, Callback callback) {
        try {
            // The stats reply is not stored here; onSuccess gets the raw reply.
            postRequest(createRoomStatRequest(id), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * The fixed arguments 1 and 0 select the variant of createFollowRequest. followInRoom passes
     * 1 with a room id, and unfollow passes 2 with 0.
     */
    public static void follow(int id, Callback callback) {
        try {
            postRequest(createFollowRequest(id, 1, 0), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * Same request as follow, except that the room id replaces the fixed 0.
     */
    public static void followInRoom(int uid, int roomId, Callback callback) {
        try {
            postRequest(createFollowRequest(uid, 1, roomId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void unfollow(int uid, Callback callback) {
        try {
            // The fixed 2 in the middle argument is what distinguishes this call from follow,
            // which passes 1.
            postRequest(createFollowRequest(uid, 2, 0), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * The room and replay ids are sent as strings, exactly as given, alongside the coordinates.
     */
    public static void fetchReplayComments(String roomId, String replayId, double lat, double lng, int time, Callback callback) {
        try {
            postRequest(createReplayCommentRequest(roomId, replayId, lat, lng, time), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void viewReplay(String id, Callback callback) {
        try {
            // The id is a String, passed unchanged like the other replay and video ids in this
            // class.
            postRequest(createReplayViewRequest(id), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void playVideo(String id, Callback callback) {
        try {
            // No playback state is kept here; the reply goes straight to the callback.
            postRequest(createVideoPlayRequest(id), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void viewPlaylist(String playlistId, Callback callback) {
        try {
            // The playlist id is forwarded unchanged.
            postRequest(createPlaylistViewRequest(playlistId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchFollow(String uid, Callback callback) {
        try {
            // Although named fetchFollow, it calls createFollowingListRequest with the given
            // String uid.
            postRequest(createFollowingListRequest(uid), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    /**
     * The isAliPay flag is passed to the request builder without change.
     */
    public static void createOrder(String comboId, boolean isAliPay, Callback callback) {
        try {
            postRequest(createOrderRequest(comboId, isAliPay), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchChannelMusician(Callback callback) {
        // Like the other channel fetches below, this takes no arguments and no try is needed.
        // Results go through postRequest unchanged.
        postRequest(createChannelMusicianRequest(), callback);
    }

    public static void fetchChannelLive(Callback callback) {
        postRequest(createChannelLiveRequest(), callback);
    }

    public static void fetchChannelPlaylist(Callback callback) {
        postRequest(createChannelPlaylistRequest(), callback);
    }

    public static void fetchChannelArtists(Callback callback) {
        postRequest(createChannelArtistsRequest(), callback);
    }

    public static void fetchRechargeCombos(Callback callback) {
        try {
            // Unlike the channel fetches, this builder can throw JSONException, so the failure
            // goes to the callback with code 1.
            postRequest(createRechargeRequest(), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchRoomGifts(Callback callback) {
        try {
            // The gift list is returned only as raw JSON; nothing is cached between calls.
            postRequest(createRoomGiftRequest(), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void setBio(String bio, Callback callback) {
        try {
            // The bio text is sent as given, and the cached current user is not updated, unlike
            // changeNick and changeGender.
            postRequest(createBioRequest(bio), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchMcoin(Callback callback) {
        try {
            // The coin balance is only reported through onSuccess; nothing here stores it.
            postRequest(createMcoinRequest(), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void rewardAlbum(String albumId, String mcoin, String roomId, Callback callback) {
        try {
            // The mcoin amount is a String passed to the builder unchanged. No local balance is
            // adjusted after success; fetchMcoin must be called to read it again.
            postRequest(createAlbumBackRequest(albumId, mcoin, roomId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void sendGift(String roomId, String giftId, String giftNum, Callback callback) {
        try {
            // giftNum is a String, sent without parsing or checking.
            postRequest(createGiftBackRequest(roomId, giftId, giftNum), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void setRoomAlbum(int roomId, String albumId, int push, Callback callback) {
        try {
            // push is an int forwarded as given; its meaning belongs to createRoomAlbumRequest.
            postRequest(createRoomAlbumRequest(roomId, albumId, push), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchMusicianAlbumList(int uid, int start, int limit, Callback callback) {
        try {
            // uid, start and limit are all ints here and are passed in that order.
            postRequest(createMusicianAlbumListRequest(uid, start, limit), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchMusicianGifts(String start, int limit, Callback callback) {
        try {
            // start is a String while limit is an int, and both go to the builder unchanged.
            postRequest(createMusicianGiftRequest(start, limit), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchUserGifts(String start, int limit, Callback callback) {
        try {
            // Same argument types as fetchMusicianGifts: a String start and an int limit.
            postRequest(createUserGiftRequest(start, limit), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchUserOrders(String start, int limit, Callback callback) {
        try {
            // Paging arguments are forwarded as given; the order list is returned raw.
            postRequest(createUserOrderRequest(start, limit), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchRoomTopAlbum(int id, Callback callback) {
        try {
            // The room id is passed as an int to the builder.
            postRequest(createRoomTopAlbumRequest(id), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchRoomTopGift(int id, Callback callback) {
        try {
            // Same shape as fetchRoomTopAlbum, with a different builder.
            postRequest(createRoomTopGiftRequest(id), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchIncome(Callback callback) {
        try {
            // Takes no arguments, but its builder can throw, so it keeps the try.
            postRequest(createIncomeRequest(), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void shareRoom(int roomId, Callback callback) {
        try {
            // The share request carries only the room id; the reply is returned raw.
            postRequest(createShareRoomRequest(roomId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchAlbumAnimate(Callback callback) {
        try {
            // No arguments. Building can fail, and that failure is reported with code 1.
            postRequest(createAlbumAnimateRequest(), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchLiveRoom(Callback callback) {
        // Its builder throws no checked JSONException, so no try is needed.
        postRequest(createLiveRoomRequest(), callback);
    }

    public static void sendRoomLog(int roomId, String content, String fileId, Callback callback) {
        try {
            // content and fileId are sent together with the room id, unchanged.
            postRequest(createRoomLogRequest(roomId, content, fileId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void closeRoom(int roomId, Callback callback) {
        try {
            // Closing a room here is only a server request; no session or local room state is
            // cleared.
            postRequest(createCloseRoomRequest(roomId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void report(int type, String content, Callback callback) {
        try {
            // type is an int code passed through; content is free text.
            postRequest(createReportRequest(type, content), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void sendRoomBackend(int roomId, Callback callback) {
        try {
            // Only the room id is sent; the result is the raw reply.
            postRequest(createBackendRoomRequest(roomId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchBio(int id, Callback callback) {
        try {
            // The user id is an int here, unlike fetchUserProfile's String uid.
            postRequest(createUserBioRequest(id), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchRoomBlacklist(int id, Callback callback) {
        try {
            // Returns the room's blacklist as raw JSON through onSuccess.
            postRequest(createBlacklistRequest(id), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void setRoomHorizontal(int roomId, int enable, Callback callback) {
        try {
            // enable is an int, not a boolean, and is forwarded unchanged.
            postRequest(createHorizontalRequest(roomId, enable), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchPlaylistDetail(String id, Callback callback) {
        try {
            // The playlist id is a String passed straight to the builder.
            postRequest(createPlaylistDetailRequest(id), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchUpdate(Callback callback) {
        try {
            // Takes no arguments. Building can still throw, which is reported as code 1.
            postRequest(createUpdateRequest(), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void deleteReplay(String id, Callback callback) {
        try {
            // Deletion only asks the server; nothing held locally is removed here.
            postRequest(createReplayDeleteRequest(id), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void deleteVideo(String id, Callback callback) {
        try {
            // Same flow as deleteReplay, with a different builder.
            postRequest(createVideoDeleteRequest(id), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void deleteAlbum(String id, Callback callback) {
        try {
            // Same flow as deleteReplay, for an album id.
            postRequest(createAlbumDeleteRequest(id), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchRoomOnline(int roomId, Callback callback) {
        try {
            // The online list comes back as raw JSON; nothing is kept between calls.
            postRequest(createOnlineRequest(roomId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }

    public static void fetchRoomTopFans(int roomId, Callback callback) {
        try {
            // Takes a room id, unlike fetchMusicianTopFans, which pages by uid with start and
            // limit.
            postRequest(createRoomTopFansRequest(roomId), callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(JSON_ERROR_CODE, JSON_ERROR_MESSAGE);
            }
        }
    }
    //endregion
}
