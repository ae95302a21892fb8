package com.solnevia.android.live.domain;

import com.solnevia.android.live.domain.model.ThirdPartyUser;
import com.solnevia.android.live.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {
	private static final String ROOM_FORBID = "Live.Room.Post.Forbid";
	private static final String ROOM_STAT = "Live.Room.Get.Stat";
	private static final String ROOM_HORIZONTAL = "Live.Room.Put.Horizontal";
	
	private static final String ROOM_ENTER = "Live.Room.Post.Enter";
	private static final String ROOM_LEAVE = "Live.Room.Post.Leave";
	private static final String ROOM_COMMENT = "Live.Room.Post.Comment";
	private static final String ROOM_ALBUM = "Live.Room.Put.Album";
	private static final String ROOM_TOP_ALBUM = "Live.Room.Top.Album";
	private static final String ROOM_TOP_GIFT = "Live.Room.Top.Gift";
	private static final String ROOM_SHARE = "Live.Room.Post.Share";
	private static final String ROOM_LIVE = "Live.Room.Get.Live";
	private static final String ROOM_LOG = "Live.Room.Post.Log";
	private static final String ROOM_CLOSE = "Live.Room.Post.Close";
	private static final String ROOM_BACKEND = "Live.Room.Post.Backend";
	private static final String ROOM_ONLINE = "Live.Room.Get.Online";
	private static final String MUSICIAN_PROFILE = "Musician.Get.Profile";
	private static final String MUSICIAN_TOP_FANS = "Musician.Top.Fans";
	private static final String USER_PROFILE = "User.Get.Profile";
	private static final String MUSICIAN_VIDEO_PLAY = "Musician.Video.Play";
	private static final String MUSICIAN_PLAYLIST_VIEW = "Musician.Playlist.View";
	private static final String MUSICIAN_ALBUM = "Musician.Get.Album";
	private static final String MUSICIAN_COMMENT = "Musician.Post.Comment";
	private static final String MUSICIAN_COMMENTS = "Musician.Get.Comment";
	private static final String MUSICIAN_ALBUM_LIST = "Musician.Get.Albumlist";
	private static final String ROOM_ALBUM_ANIMATE = "Live.Room.Album.Animate";
	private static final String MUSICIAN_REPLAY_COMMENT = "Musician.Replay.Get.Comment";
	private static final String USER_GUEST = "User.Post.Guest";
	private static final String MUSICIAN_REPLAY_VIEW = "Musician.Replay.Post.View";
	private static final String ROOM_TOP_FANS = "Live.Room.Top.Fans";

	
	private static final String USER_ORDER_POST = "User.Post.Order";
	private static final String USER_RECHARGE = "User.Get.Recharge";
	private static final String ROOM_GIFT = "Live.Room.Get.Gift";
	private static final String USER_MCOIN = "User.Get.Mcoin";
	private static final String USER_ALBUM_BACK = "User.Album.Post.Back";
	private static final String USER_GIFT_BACK = "User.Gift.Post.Back";
	private static final String USER_GIFT = "User.Get.Gift";
	private static final String MUSICIAN_GIFT = "Musician.Get.Gift";
	private static final String USER_ORDER = "User.Get.Order";
	private static final String MUSICIAN_INCOME = "Musician.Get.Income";
	private static final String USER_REPORT = "User.Post.Report";
	private static final String USER_UPDATE = "User.Get.Update";
	private static final String CHANNEL_MUSICIAN = "Channel.Get.Musician";
	private static final String MUSICIAN_PLAYLIST_DETAIL = "Musician.Get.Playlist.Detail";
	private static final String CHANNEL_LIVE = "Channel.Get.Live";
	private static final String CHANNEL_PLAYLIST = "Channel.Get.Playlist";
	private static final String CHANNEL_ARTISTS = "Channel.Get.Artists";
	
	private static final String USER_LOGIN = "User.Post.Login";
	private static final String USER_PASSPORT = "User.Post.Passport";
	private static final String USER_CHANGE_PWD = "User.Post.Cpwd";
	private static final String USER_REGISTER = "User.Post.Register";
	private static final String USER_SESSION = "User.Post.Session";
	private static final String USER_PAUTH = "User.Post.Pauth";
	private static final String USER_LOGOUT = "User.Post.Logout";
	private static final String USER_CHANGE_NICK = "User.Post.Cnick";
	private static final String USER_GENDER = "User.Post.Gender";
	private static final String USER_UPLOAD = "User.Get.Upload";
	private static final String USER_FEEDBACK = "User.Post.Feedback";
	private static final String USER_UPLOAD_FINISH = "User.Post.Uploadfinish";
	private static final String USER_FOLLOW = "User.Post.Follow";
	private static final String USER_FOLLOWS = "User.Get.Follow";
	private static final String USER_BIO_POST = "User.Post.Bio";
	private static final String USER_BIO = "User.Get.Bio";
	private static final String ROOM_BLACKLIST = "Live.Room.Get.Blacklist";
	private static final String MUSICIAN_REPLAY_DELETE = "Musician.Replay.Post.Delete";
	private static final String MUSICIAN_VIDEO_DELETE = "Musician.Video.Delete";
	private static final String MUSICIAN_ALBUM_DELETE = "Musician.Album.Delete";
	
	private static final String CHANNEL_HOME = "Channel.Get.Home";

	private static final String ROOM_CREATE = "Live.Room.Post.Create";
	private static final String ROOM_TITLE = "Live.Room.Put.Title";
	private static final String ROOM_COVER = "Live.Room.Put.Cover";
	private static final String ROOM_LOCATION = "Live.Room.Put.Location";
	
	/**
	 * isKnownMethod checks against this list only, so a method constant added above must also be
	 * added here to be recognised.
	 */
	private static final String[] ALL_METHODS = {
		USER_GUEST, USER_LOGIN, USER_PASSPORT, USER_CHANGE_PWD, USER_REGISTER, USER_SESSION,
		USER_PAUTH, CHANNEL_HOME, ROOM_ENTER, ROOM_LEAVE, ROOM_COMMENT, MUSICIAN_PROFILE,
		MUSICIAN_ALBUM, USER_LOGOUT, USER_CHANGE_NICK, USER_GENDER, USER_UPLOAD,
		USER_FEEDBACK, USER_PROFILE, USER_UPLOAD_FINISH, MUSICIAN_COMMENT, MUSICIAN_COMMENTS,
		ROOM_CREATE, ROOM_TITLE, ROOM_COVER, ROOM_LOCATION, ROOM_FORBID, ROOM_STAT,
		USER_FOLLOW, MUSICIAN_REPLAY_COMMENT, MUSICIAN_REPLAY_VIEW, USER_FOLLOWS,USER_ORDER_POST,CHANNEL_MUSICIAN
		,USER_RECHARGE, ROOM_GIFT,USER_BIO_POST,USER_MCOIN, USER_GIFT_BACK,USER_ALBUM_BACK, ROOM_ALBUM,
		MUSICIAN_ALBUM_LIST,ROOM_TOP_ALBUM,ROOM_TOP_GIFT,USER_GIFT,USER_ORDER,MUSICIAN_INCOME
		,ROOM_SHARE,ROOM_ALBUM_ANIMATE,ROOM_LIVE,ROOM_CLOSE,USER_REPORT,ROOM_LOG,ROOM_BACKEND
		,USER_BIO,ROOM_BLACKLIST,ROOM_HORIZONTAL,MUSICIAN_PLAYLIST_DETAIL,USER_UPDATE
		,MUSICIAN_REPLAY_DELETE,MUSICIAN_VIDEO_DELETE,MUSICIAN_ALBUM_DELETE,MUSICIAN_GIFT,ROOM_ONLINE
		,MUSICIAN_TOP_FANS, CHANNEL_LIVE,CHANNEL_PLAYLIST,CHANNEL_ARTISTS,ROOM_TOP_FANS
		,MUSICIAN_VIDEO_PLAY,MUSICIAN_PLAYLIST_VIEW
	};

	/**
	 * Returns true only for an exact, case-sensitive match against ALL_METHODS; null or empty
	 * input returns false without scanning.
	 */
	public static boolean isKnownMethod(String method) {
		boolean ret = false;
		if (method == null || method.equals(""))
			return ret;
		
		for (int i = 0; i < ALL_METHODS.length; i++) {
			if (ALL_METHODS[i].equals(method))
				return true;
		}
		return ret;
	}
	
	/**
	 * One API call: the method name plus its JSON parameters. params is null for calls built
	 * without arguments, and an empty object for some others.
	 */
	public static class Request {
		/**
		 * api method name
		 */
		public String method;
		
		/**
		 * parameters
		 */
		public JSONObject params = null;
	}
	
	/**
	 * user.post.guest
	 * 
	 * @param guid global unique id
	 * @return Request
	 * @throws JSONException
	 */
	public static Request createGuestRequest(String guid)  throws JSONException {
		// Sends only the guid; no user credentials are involved.
		Request r = new Request();
		r.method = USER_GUEST;
		
		JSONObject s = new JSONObject();
		s.put("guid", guid);
		r.params = s;
		
		return r;
	}
	
	/**
	 * User.Post.Login: create a login request
	 * @param phone phone number
	 * @param pwd password
	 * @param imei imei
	 * @param dev device
	 * @param guid global unique id
	 * @return Request
	 * @throws JSONException
	 */
	public static Request createLoginRequest(String phone, String pwd, String imei, int dev, String guid) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("phone", phone);
		// Unlike register and Cpwd, the login password is put in as passed, with no hashing here.
		p.put("pwd", pwd);
		p.put("imei", imei);
		p.put("dev",  dev);
		p.put("guid", guid);
		
		Request r = new Request();
		r.method = USER_LOGIN;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Post.Passport create a third party login request
	 * @param user ThirdPartyUser object
	 * @param guid global unique id
	 * @return Request
	 * @throws JSONException
	 */
	public static Request createPassportRequest(ThirdPartyUser user, String guid) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("openid", user.openId);
		p.put("unionid", user.unionId);
		p.put("token", user.accessToken);
		p.put("nickname", user.nickName);
		// Each ThirdPartyUser field is copied to the key the passport method expects; note "from"
		// takes user.platform and "sex" takes user.gender.
		p.put("sex",  user.gender);
		p.put("from", user.platform);
		p.put("headimgurl", user.avatarUrl);
		p.put("guid", guid);
		p.put("uid", user.uid);
		
		Request r = new Request();
		r.method = USER_PASSPORT;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Post.Session: create a session request
	 * @param uid user id
	 * @param token user token
	 * @param guid global unique id
	 * @return
	 * @throws JSONException
	 */
	public static Request createSessionRequest(int uid, String token, String guid) throws JSONException {
		
		JSONObject p = new JSONObject();
		// The key is "uID" with capital letters here, while the passport request uses "uid"; the
		// server reads them by exact name.
		p.put("uID", uid);
		p.put("token", token);
		p.put("guid", guid);
		
		Request r = new Request();
		r.method = USER_SESSION;
		r.params = p;
		
		return r;
	}
	/**
	 * User.Post.Cpwd: create a reset password request
	 * 
	 * @param phone 手机号
	 * @param opwd 短信验证码
	 * @param newPwd 新密码
	 * @return Request
	 * @throws JSONException
	 */
	public static Request createResetPasswordRequest(String phone, String opwd, String newPwd) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("type", 1);
		p.put("phone", phone);
		p.put("opwd", opwd);
		// Only the new password is hashed and lowercased here; opwd holds the SMS code and goes
		// out as given. Type 1 selects this reset path on the shared Cpwd method.
		p.put("npwd", StringUtils.md5(newPwd).toLowerCase());
		
		Request r = new Request();
		r.method = USER_CHANGE_PWD;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Post.Cpwd: create a change password request
	 * 
	 * @param opwd 原密码
	 * @param npwd 新密码
	 * @return Request
	 * @throws JSONException
	 */
	public static Request createChangePasswordRequest(String opwd, String npwd) throws JSONException {
		JSONObject p = new JSONObject();
		// Type 0 marks a change by old password on the same Cpwd method that reset uses with type
		// 1, so both passwords are hashed and lowercased.
		p.put("type", 0);
		p.put("opwd", StringUtils.md5(opwd).toLowerCase());
		p.put("npwd", StringUtils.md5(npwd).toLowerCase());
		
		Request r = new Request();
		r.method = USER_CHANGE_PWD;
		r.params = p;
		
		return r;
	}
	/**
	 * User.Post.Register create a register request
	 * @param phone phone
	 * @param scode sms code
	 * @param nick nickname
	 * @param pass password
	 * @param guid global unique id 
	 * @return Request
	 * @throws JSONException
	 */
	public static Request createRegisterRequest(String phone, String scode, String nick, String pass, String guid) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("phone", phone);
		p.put("scode", scode);
		p.put("nick", nick);
		// The password is hashed and lowercased before sending, the same as for Cpwd, so later
		// logins and changes hash it the same way.
		p.put("pass", StringUtils.md5(pass).toLowerCase());
		p.put("guid", guid);
		
		Request r = new Request();
		r.method = USER_REGISTER;
		r.params = p;
		
		return r;
	}
	/**
	 * user.post.pauth create a send authcode request
	 * @param phone phone 
	 * @param imei imei
	 * @return Request
	 * @throws JSONException
	 */
	public static Request createSendAuthCodeRequest(String phone, String imei) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("phone", phone);
		// Type 0 on Pauth asks for a code to be sent; type 1 in createCheckAuthCodeRequest checks
		// one. Only phone and type are put in the parameters.
		p.put("type", 0);
		
		Request r = new Request();
		r.method = USER_PAUTH;
		r.params = p;
		
		return r;
	}
	/**
	 * User.Post.Pauth create a chceck authcode request
	 * @param phone phone
	 * @param scode auth code
	 * @return Request
	 * @throws JSONException
	 */
	public static Request createCheckAuthCodeRequest(String phone, String scode) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("phone", phone);
		// Type 1 selects the check mode of the same Pauth method that sends codes with type 0.
		p.put("type", 1);
		
		Request r = new Request();
		r.method = USER_PAUTH;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Channel.Get.Home
	 * @return Request
	 */
	public static Request createHomeRequest() {
		Request r = new Request();
		r.method = CHANNEL_HOME;
		// Calls with no arguments leave params null rather than an empty object; whatever sends
		// the request must accept a null params.
		r.params = null;
		
		return r;
	}
	
	/**
	 * Live.Room.Post.Enter
	 * @param roomID room id
	 * @return Request
	 * @throws JSONException
	 */
	public static Request createEnterRoomRequest(int roomID) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_ENTER;
		r.params = p;
		
		return r;
	}
	
	/**
	 * live.room.post.leave leave a room request
	 * @param roomID room id
	 * @return Request
	 * @throws JSONException
	 */
	public static Request createLeaveRoomRequest(int roomID) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_LEAVE;
		r.params = p;
		
		return r;
	}
	
	/**
	 * live.room.post.comment room comment message 
	 * @param roomID room id
	 * @param content comment content
	 * @return Request
	 * @throws JSONException
	 */
	public static Request createRoomCommentRequest(int roomID, String content) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		p.put("content", content);
		
		Request r = new Request();
		r.method = ROOM_COMMENT;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Live.Room.Post.Comment 直播评论上传
	 * @param content 评论内容
	 * @return
	 * @throws JSONException
	 */
	public static Request createLiveCommentRequest(String content) throws JSONException {
		JSONObject p = new JSONObject();
		// Uses the same Live.Room.Post.Comment method as createRoomCommentRequest but sends no
		// roomID.
		p.put("content", content);
		
		Request r = new Request();
		r.method = ROOM_COMMENT;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Musician.Get.Profile 获取音乐人基本信息
	 * @param uID 音乐人ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createMusicianProfileRequest(int uID) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("uID", uID);
		
		Request r = new Request();
		r.method = MUSICIAN_PROFILE;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Musician.Top.Fans  音乐人粉丝排行
	 * @param uID
	 * @param start
	 * @param limit
	 * @return
	 * @throws JSONException
	 */
	public static Request createMusicianTopFansRequest(int uID, int start, int limit) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("uID", uID);
		p.put("start", start);
		p.put("limit", limit);
		
		Request r = new Request();
		r.method = MUSICIAN_TOP_FANS;
		r.params = p;
		
		return r;
	}
	
	
	
	/**
	 *  Musician.Get.Album 获取专辑详情
	 * @param ablumID 专辑ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createMusicianAlbumRequest(String ablumID) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("albumID", ablumID);
		
		Request r = new Request();
		r.method = MUSICIAN_ALBUM;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Post.Logout 用户登出
	 * @return
	 */
	public static Request createLogoutRequest() {
		
		Request r = new Request();
		r.method = USER_LOGOUT;
		r.params = null;
		
		return r;
	}
	
	/**
	 * User.Post.Cnick 更改用户昵称
	 * @param nick
	 * @return
	 * @throws JSONException
	 */
	public static Request createChangeNickRequest(String nick) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("nick", nick);
		
		Request r = new Request();
		r.method = USER_CHANGE_NICK;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Post.Gender 更改用户性别
	 * @param gender
	 * @return
	 * @throws JSONException
	 */
	public static Request createChangeGenderRequest(int gender) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("gender", gender);
		
		Request r = new Request();
		r.method = USER_GENDER;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Get.Upload 获取上传令牌
	 * @return
	 */
	public static Request createUploadTokenRequest() {
		
		Request r = new Request();
		r.method = USER_UPLOAD;
		r.params = null;
		
		return r;
	}
	
	/**
	 * User.Post.Feedback 反馈信息提交
	 * @param note 内容
	 * @param contact  联系方式
	 * @param platform 系统类型
	 * @param version 系统版本
	 * @return
	 * @throws JSONException
	 */
	public static Request createFeedbackRequest(String note, String contact, String platform, String version) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("note", note);
		p.put("contact", contact);
		p.put("platform", platform);
		p.put("osversion", version);
		
		Request r = new Request();
		r.method = USER_FEEDBACK;
		r.params = p;
		
		return r;
	}
	

	
	/**
	 * 获取用户资料
	 * @param userIDs 用户ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createUserProfileRequest(String userIDs) throws JSONException {
		JSONObject p = new JSONObject();
		// The IDs string is sent as-is under "uID", so a caller may pass one ID or several in one
		// string.
		p.put("uID", userIDs);
		
		Request r = new Request();
		r.method = USER_PROFILE;
		r.params = p;
		
		return r;
	}
	
	
	/**
	 * 上传图片完成接口
	 * @param fileID 文件ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createUploadFinishRequest(String fileID) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("fileID", fileID);
		
		Request r = new Request();
		r.method = USER_UPLOAD_FINISH;
		r.params = p;
		
		return r;
	}
	
	/**
	 * 主播视频评论
	 * @param itemID 	评论对象ID
	 * @param content  	发送内容
	 * @param commentID 	评论ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createMusicianCommentRequest(String itemID, String content, String commentID) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("itemID", itemID);
		// itemType is fixed as the string "1" for musician comments, both when posting and when
		// listing.
		p.put("itemType", "1");
		p.put("content", content);
		p.put("commentID", commentID);
		
		Request r = new Request();
		r.method = MUSICIAN_COMMENT;
		r.params = p;
		
		return r;
	}
	
	/**
	 * 主播视频评论列表
	 * @return
	 * @throws JSONException
	 */
	public static Request createMusicianCommentsRequest(String itemID, String start, String limit) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("itemID", itemID);
		// Same fixed itemType "1" as createMusicianCommentRequest, so posted and listed comments
		// refer to the same kind of item.
		p.put("itemType", "1");
		// start and limit are put in as strings here, not numbers as in the album list request.
		p.put("start", start);
		p.put("limit", limit);
		
		Request r = new Request();
		r.method = MUSICIAN_COMMENTS;
		r.params = p;
		
		return r;
	}
	
	/**
	 * 创建房间
	 * @return
	 */
	public static Request createCreateRoomRequest() {
		
		Request r = new Request();
		r.method = ROOM_CREATE;
		r.params = null;
		
		return r;
	}
	
	/**
	 * 更改直播间标题
	 * @param roomID 房间ID
	 * @param title  标题
	 * @return
	 * @throws JSONException
	 */
	public static Request createRoomTitleRequest(int roomID, String title) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		p.put("title", title);
		
		Request r = new Request();
		r.method = ROOM_TITLE;
		r.params = p;
		
		return r;
	}
	
	/**
	 * live.room.put.cover  更改直播间封面
	 * @param coverID 封面ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createRoomCoverRequest(String coverID) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("coverID", coverID);
		
		Request r = new Request();
		r.method = ROOM_COVER;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Live.Room.Put.Location 更改直播中地理位置
	 * @param roomID 房间ID
	 * @param lat    纬度
	 * @param lng    经度
	 * @param addr   位置描述，为空时传空字符串
	 * @return
	 * @throws JSONException
	 */
	public static Request createRoomLocationRequest(int roomID, double lat, double lng, String addr) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		p.put("lat", lat);
		p.put("lng", lng);
		// A null addr is sent as an empty string, so the key "addr" is always present in the
		// parameters.
		p.put("addr", (addr == null ? "" : addr));
		
		Request r = new Request();
		r.method = ROOM_LOCATION;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Live.Room.Post.Forbid 禁言用户接口
	 * @param uID 禁言用户ID
	 * @param roomID 直播间ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createRoomForbidRequest(int uID, int roomID) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("uID", uID);
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_FORBID;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Live.Room.Get.Stat 获取直播间实时刷新状态信息
	 * @param roomID 直播间ID
	 * @return
	 * @throws JSONException
	 * 
	 */
	public static Request createRoomStatRequest(int roomID) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_STAT;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Post.Follow 关注主播
	 * @param uID 主播ID
	 * @param type 关注方式
	 * @param roomID 直播间ID，为0时不传
	 * @return
	 * @throws JSONException
	 */
	public static Request createFollowRequest(int uID, int type, int roomID) throws JSONException {
		
		
		JSONObject p = new JSONObject();
		
		p.put("uID", uID);
		p.put("type", type);
		// roomID is left out of the parameters entirely when it is 0, so 0 means "not followed
		// from a room" rather than room number 0.
		if (roomID != 0) {
			p.put("roomID", roomID);
		}
		
		Request r = new Request();
		r.method = USER_FOLLOW;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Musician.Replay.Get.Comment 评论回放
	 * @param roomID 房间ID
	 * @param replayID 回放ID
	 * @param lat 纬度
	 * @param lng 经度
	 * @param time 回放开始时间
	 * @return
	 * @throws JSONException
	 */
	public static Request createReplayCommentRequest(String roomID, String replayID, double lat, double lng, int time) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		p.put("lat", lat);
		p.put("lng", lng);
		// time is the replay start time as an int; roomID is sent as a string here, unlike the int
		// roomID elsewhere.
		p.put("time", time);
		p.put("replayID", replayID);
		
		Request r = new Request();
		r.method = MUSICIAN_REPLAY_COMMENT;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Musician.Replay.Post.View 回放播放接口
	 * @param id 回放ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createReplayViewRequest(String id) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("id", id);
		
		Request r = new Request();
		r.method = MUSICIAN_REPLAY_VIEW;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Musician.Video.Play 视频点播接口
	 * @param id 视频ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createVideoPlayRequest(String id) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("id", id);
		
		Request r = new Request();
		r.method = MUSICIAN_VIDEO_PLAY;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Musician.Playlist.View 歌单播放接口
	 * @param albumID 歌单ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createPlaylistViewRequest(String albumID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		// The playlist ID is sent under the key "id", not "albumID".
		p.put("id", albumID);
		
		Request r = new Request();
		r.method = MUSICIAN_PLAYLIST_VIEW;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Get.Follow 关注列表
	 * @param followingID 用户ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createFollowingListRequest(String followingID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("uID", followingID);
		
		Request r = new Request();
		r.method = USER_FOLLOWS;
		r.params = p;
		
		return r;
	}

	
	/**
	 * User.Post.Order 购买
	 * @param id
	 * @return
	 * @throws JSONException
	 */
	public static Request createOrderRequest(String id, boolean isAliPay) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("id", id);
		// tradeType is added only for Alipay; any other payment sends no tradeType key at all.
		if (isAliPay) {
			p.put("tradeType", "ALIPAY");
		}
		
		Request r = new Request();
		r.method = USER_ORDER_POST;
		r.params = p;
		
		return r;
	}
	
	/** 
	 * Channel.Get.Musician 音乐人频道
	 * @return
	 */
	public static Request createChannelMusicianRequest() {
		
		Request r = new Request();
		r.method = CHANNEL_MUSICIAN;
		r.params = null;
		
		return r;
	}
	public static Request createChannelLiveRequest() {
		
		Request r = new Request();
		r.method = CHANNEL_LIVE;
		r.params = null;
		
		return r;
	}
	

	public static Request createChannelPlaylistRequest() {
		
		Request r = new Request();
		r.method = CHANNEL_PLAYLIST;
		r.params = null;
		
		return r;
	}
	
	public static Request createChannelArtistsRequest() {
		
		Request r = new Request();
		r.method = CHANNEL_ARTISTS;
		r.params = null;
		
		return r;
	}

	/**
	 * User.Get.Recharge 充值项获取
	 * @return
	 * @throws JSONException
	 */
	public static Request createRechargeRequest() 
			throws JSONException {
		// An empty object is sent here rather than null, unlike the home and channel requests.
		JSONObject p = new JSONObject();
		
		Request r = new Request();
		r.method = USER_RECHARGE;
		r.params = p;
		
		return r;
	}
	
	/**
	 * 直播间礼物
	 * @return
	 * @throws JSONException
	 */
	public static Request createRoomGiftRequest() 
			throws JSONException {
		JSONObject p = new JSONObject();
		
		Request r = new Request();
		r.method = ROOM_GIFT;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Post.Bio 修改个人描述信息
	 * @param bio
	 * @return
	 * @throws JSONException
	 */
	public static Request createBioRequest(String bio) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("bio", bio);
		
		Request r = new Request();
		r.method = USER_BIO_POST;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Get.Mcoin 获取用户剩余现金
	 * @return
	 * @throws JSONException
	 */
	public static Request createMcoinRequest() 
			throws JSONException {
		JSONObject p = new JSONObject();
		
		Request r = new Request();
		r.method = USER_MCOIN;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Album.Post.Back 用户专辑打赏
	 * @return
	 * @throws JSONException
	 */
	public static Request createAlbumBackRequest(String albumID, String mcoin, 
			String roomID) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("albumID", albumID);
		p.put("mcoin", mcoin);
		p.put("roomID", roomID);
		// platform is always the number 2 for album and gift rewards.
		p.put("platform", 2);

		Request r = new Request();
		r.method = USER_ALBUM_BACK;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Gift.Post.Back 用户礼物打赏
	 * @return
	 * @throws JSONException
	 */
	public static Request createGiftBackRequest(String roomId, String giftID, 
			String giftNum) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("roomID", roomId);
		p.put("giftID", giftID);
		p.put("giftNum", giftNum);
		// platform is fixed at 2, matching createAlbumBackRequest.
		p.put("platform", 2);
		
		Request r = new Request();
		r.method = USER_GIFT_BACK;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Live.Room.Put.Album 直播中播放音乐专辑
	 * @param roomID 直播间ID
	 * @param albumID 专辑ID
	 * @param push 推送标志
	 * @return
	 * @throws JSONException
	 */
	public static Request createRoomAlbumRequest(int roomID, String albumID, int push) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		p.put("albumID", albumID);
		// push is passed through as an int flag; its meaning is decided by the server.
		p.put("push", push);
		
		Request r = new Request();
		r.method = ROOM_ALBUM;
		r.params = p;
		
		return r;
	}
	
	/**
	 * 音乐人专辑列表 Musician.Get.Albumlist
	 * @param uID 音乐人ID
	 * @param start
	 * @param limit
	 * @return
	 * @throws JSONException
	 */
	public static Request createMusicianAlbumListRequest(int uID, int start, int limit) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("uID", uID);
		p.put("start", start);
		p.put("limit", limit);
		
		Request r = new Request();
		r.method = MUSICIAN_ALBUM_LIST;
		r.params = p;
		
		return r;
	}
	
	/**
	 * 直播间专辑排行 Live.Room.Top.Album
	 * @param roomID 直播间ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createRoomTopAlbumRequest(int roomID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_TOP_ALBUM;
		r.params = p;
		
		return r;
	}
	
	public static Request createRoomTopGiftRequest(int roomID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_TOP_GIFT;
		r.params = p;
		
		return r;
	}
	
	/**
	 * 音乐人礼物获取
	 * @param start
	 * @param limit
	 * @return
	 * @throws JSONException
	 */
	public static Request createMusicianGiftRequest(String start, int limit) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		// start is passed as a string while limit is an int; the JSON types follow the parameter
		// types.
		p.put("start", start);
		p.put("limit", limit);
		
		Request r = new Request();
		r.method = MUSICIAN_GIFT;
		r.params = p;
		
		return r;
	}
	
	/**
	 * 用户礼物获取
	 * @param start
	 * @param limit
	 * @return
	 * @throws JSONException
	 */
	public static Request createUserGiftRequest(String start, int limit) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("start", start);
		p.put("limit", limit);
		
		Request r = new Request();
		r.method = USER_GIFT;
		r.params = p;
		
		return r;
	}
	
	/**
	 * 用户订单获取
	 * @param start
	 * @param limit
	 * @return
	 * @throws JSONException
	 */
	public static Request createUserOrderRequest(String start, int limit) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("start", start);
		p.put("limit", limit);
		
		Request r = new Request();
		r.method = USER_ORDER;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Musician.Get.Income 主播收益获取
	 * @return
	 * @throws JSONException
	 */
	public static Request createIncomeRequest() 
			throws JSONException {
		
		JSONObject p = new JSONObject();

		Request r = new Request();
		r.method = MUSICIAN_INCOME;
		r.params = p;
		
		return r;
	}
	
	/**
	 * live.room.post.share 分享上报
	 * @param roomID 直播间ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createShareRoomRequest(int roomID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_SHARE;
		r.params = p;
		
		return r;
	}
	
	/**
	 * live.room.album.animate 专辑动画请求
	 * @return
	 * @throws JSONException
	 */
	public static Request createAlbumAnimateRequest() 
			throws JSONException {
		
		JSONObject p = new JSONObject();

		Request r = new Request();
		r.method = ROOM_ALBUM_ANIMATE;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Live.Room.Get.Live 直播首页
	 * @return
	 */
	public static Request createLiveRoomRequest() {
		JSONObject p = new JSONObject();

		Request r = new Request();
		r.method = ROOM_LIVE;
		r.params = p;
		
		return r;
	}
	
	/**
	 * live.room.post.log 直播日志上传
	 * @param roomID 直播间ID
	 * @param content 日志内容
	 * @param fileID 日志文件ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createRoomLogRequest(int roomID, String content ,String fileID) 
	throws JSONException {
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		p.put("content", content);
		p.put("fileID", fileID);
		
		Request r = new Request();
		r.method = ROOM_LOG;
		r.params = p;
		
		return r;
	}

	/**
	 * live.room.post.close 关闭直播间
	 * @param roomID 直播间ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createCloseRoomRequest(int roomID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_CLOSE;
		r.params = p;
		
		return r;
	}
	
	/** 
	 * User.Post.Report  举报
	 * @param type 类型
	 * @param content 内容
	 * @return
	 * @throws JSONException
	 */
	public static Request createReportRequest(int type, String content) 
			throws JSONException {
		JSONObject p = new JSONObject();
		p.put("type", type);
		p.put("content", content);
		
		Request r = new Request();
		r.method = USER_REPORT;
		r.params = p;
		
		return r;
	}
	
	/**
	 * live.room.post.backend 进入后台
	 * @param roomID 直播间ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createBackendRoomRequest(int roomID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_BACKEND;
		r.params = p;
		
		return r;
	}
	
	/**
	 * User.Get.Bio 获取用户详细信息
	 * @param uID 用户ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createUserBioRequest(int uID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("uID", uID);
		
		Request r = new Request();
		r.method = USER_BIO;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Live.Room.Get.Blacklist 获取直播间黑名单
	 * @param roomID 直播间ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createBlacklistRequest(int roomID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_BLACKLIST;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Live.Room.Put.Horizontal 更新房间是否支持横屏
	 * @param roomID 直播间ID
	 * @param enable 是否支持横屏
	 * @return
	 * @throws JSONException
	 */
	public static Request createHorizontalRequest(int roomID, int enable) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		// enable is an int rather than a boolean, so the server receives a number.
		p.put("enable", enable);
		
		Request r = new Request();
		r.method = ROOM_HORIZONTAL;
		r.params = p;
		
		return r;
	}
	

	/**
	 * Musician.Get.Playlist.Detail 歌单详细内容
	 * @param ablumID 歌单ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createPlaylistDetailRequest(String ablumID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		// The ID is sent under the key "playlistID", unlike createPlaylistViewRequest which uses
		// "id".
		p.put("playlistID", ablumID);
		
		Request r = new Request();
		r.method = MUSICIAN_PLAYLIST_DETAIL;
		r.params = p;
		
		return r;
	}
	
	public static Request createUpdateRequest() 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		// platform and channel are fixed strings, so every update check reports the same platform
		// and channel.
		p.put("platform", "android");
		p.put("channel", "firim");
		
		Request r = new Request();
		r.method = USER_UPDATE;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Musician.Replay.Post.Delete 删除回放
	 * @param replayID
	 * @return
	 * @throws JSONException
	 */
	public static Request createReplayDeleteRequest(String replayID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("id", replayID);
		
		Request r = new Request();
		r.method = MUSICIAN_REPLAY_DELETE;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Musician.Video.Delete 删除视频
	 * @param videoID
	 * @return
	 * @throws JSONException
	 */
	public static Request createVideoDeleteRequest(String videoID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("id", videoID);
		
		Request r = new Request();
		r.method = MUSICIAN_VIDEO_DELETE;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Musician.Album.Delete 删除专辑
	 * @param albumID
	 * @return
	 * @throws JSONException
	 */
	public static Request createAlbumDeleteRequest(String albumID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("id", albumID);
		
		Request r = new Request();
		r.method = MUSICIAN_ALBUM_DELETE;
		r.params = p;
		
		return r;
	}
	
	/**
	 * Live.Room.Get.Online 获取直播间在线用户列表
	 * @param roomID 整形 直播间ID
	 * @return
	 * @throws JSONException
	 */
	public static Request createOnlineRequest(int roomID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_ONLINE;
		r.params = p;
		
		return r;
	}
	
	

	/**
	 * Live.Room.Top.Fans 直播间粉丝排行
	 * @param roomID 整形 直播间id
	 * @return
	 * @throws JSONException
	 */
	public static Request createRoomTopFansRequest(int roomID) 
			throws JSONException {
		
		JSONObject p = new JSONObject();
		p.put("roomID", roomID);
		
		Request r = new Request();
		r.method = ROOM_TOP_FANS;
		r.params = p;
		
		return r;
	}
}
