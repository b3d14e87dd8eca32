/*
 * Collects the shared string keys and numeric codes that the rest of the app refers to by name.
 * Many strings are keys that XUserManage passes to SharedPreferencesUtils to store one value each.
 * The values built from APPLICATION_PACKAGE_NAME are broadcast action names. The music strings and
 * NotificationType name fields and notification kinds.
 */
package com.gallavik.basecomm;

public class Constants {
	
	/**
	 * Boolean key read by XUserManage.isHaveGuide and written by saveHaveGuide.
	 */
	public static final String ISHAVEGUIDE = "is_have_guide";//保存是否有引导界面记录
	
	// 最近一次上报经纬度
	public final static String LAT = "lat";
	/**
	 * LAT and LNG are stored as Strings through XUserManage.setLat and setLng, so readers must
	 * parse them themselves.
	 */
	public final static String LNG = "lng";
	
	public static final String TOTAL_STEP = "total_step"; //总步数 
	public static final String WEATHER_UPDATE_TIME = "weather_update_time"; //天气最后更新时间
	public static final String POWER_LEVEL = "power_level"; //电池电量
	/**
	 * A file name rather than a preference key.
	 */
	public static final String USER_FACE_IMAGE_NAME = "head.png";
	
	/**
	 * Device codes stored as an int under DEVICE_ID by XUserManage.setDeviceId. Values already
	 * saved keep their meaning only while each code keeps its number, so a new device needs a new,
	 * unused number.
	 */
	public static final int DEVICE_VB10 = 1;
	public static final int DEVICE_MICROMAX = 2;
	public static final int DEVICE_PUZZLE = 3;
	public static final int DEVICE_NFC = 4;
	
	// 设备 Verospec 是否大屏、小屏版本     true 大屏 ；false 小屏 
	public static final String ISINCH = "inch";
	//是否是 lbs 设备
	public static final String ISLBS = "islbs";
	
	/**
	 * This field is not final. The action strings below concatenate it when the class initializes,
	 * so assigning it later does not change them.
	 */
	public static String APPLICATION_PACKAGE_NAME = "com.lenovo.proband";

	/**
	 * USER_ID through LOGIN_STATUS are non-final statics. Reassigning one at runtime makes
	 * XUserManage read and write under the new text, and data saved under the old text is no
	 * longer found.
	 */
	public static String USER_ID = "userid";//用户id
	public static String TOKEN = "token";//token、hash
	public static String AD_PUSH_START = "ad_push_start";
	public static String AD_PUSH_END = "ad_push_end";
	public static String AD_URL = "ad_url";
	public static String AD_IMAGE_PATH = "ad_image_path";
	public static String LOGIN_TOKEN = "login_token";
	public static  String AVATAR_URL = "avatar_url";//用户头像（网络）的存放地址
	public static  String UPLOAD_TIME = "upload_time";//是否有手机上传更新数据
	public static String LOGIN_STATUS = "login_status";//登录状态
	
	public static final int WELCOM_LOGIN = 2;//wellcom界面点击的登录按钮
	public static final String IS_FROM_LOGIN_KEY = "isFromLogin";//是否是从开机界面跳转到的登录界面
	/**
	 * Stored as an int, one of the DEVICE_ codes above.
	 */
	public static final String DEVICE_ID = "device_id"; //记录登录设备的 id     等于对应的 DEVICE_VB10 DEVICE_MICROMAX DEVICE_PUZZLE
	
	public static final String MAC_ADDRESS = "mac_address";
	
	public static final String SHARE_IMAGE = "share_image"; //分享应用的图片
	
	
	/**
	 * Key text differs from the constant name. Stored data is found by the text, so changing it
	 * loses values already saved.
	 */
	public static final String KEY_NOTIFICATIONS_DECK_OF_CARDS = "notification_deck_of_cards_key";
	public final static String XW_CONNECTION_STATE = "XW_CONNECTION_STATE";
	
	// 主要用于设置模块 音乐播放器， sms Call phone Email 开关，是否激活记录开关
	public static final String EMAIL_SWITCH = "email_switch";
	public static final String SMS_SWITCH = "sms_switch";
	public static final String PHONE_SWITCH = "phone_switch";
	/**
	 * Boolean key. XUserManage has no accessor for it, so code using it reads and writes the key
	 * directly.
	 */
	public static final String AWAYS_SEND_NOTIFICATIONS_FLAG = "aways_send_notifications_flag";
	//设置模块，记录设备是否打开防丢失模式
	public static final String PHONE_LOST = "phone_lost";
	
	/**
	 * String key for the chosen music player, used by XUserManage.setMusiceSeleteName and
	 * getMusiceSeleteName.
	 */
	public static final String MUSICPLAYER_NAME = "musicePlayerName";//设置模块，音乐播放器选择
	
	//个性定制：各种提醒开关  表示位
	public static final String POWER_FLAG = "POWER_FLAG";//电量通知标志
	/**
	 * Each flag below is a boolean key behind one XUserManage set and get Switch pair.
	 * PHONE_CALL_FLAG and SMS_MESSAGES_FLAG have no such pair.
	 */
	public static final String WECAT_FLAG = "WECAT_FLAG";//微信
	public static final String WEATHER_FLAG = "WEATHER_FLAG";//天气
	public static final String FIND_PHONE_FLAG = "FIND_PHONE_FLAG";//查找手机
	public static final String PHOTE_FLAG = "PHOTE_FLAG";//拍照
	public static final String PHONE_CLOCK_FLAG = "PHONE_CLOCK_FLAG";//时间同步
	public static final String ALL_FLAG = "ALL_FLAG";//全部
	public static final String SLIENT_FLAG = "SLIENT_FLAG";//静音
	/**
	 * The stored key is the value "PHONE_CALL_STATE", not the constant name, so match on the value
	 * when reading stored data.
	 */
	public static final String PHONE_CALL_FLAG = "PHONE_CALL_STATE";// 电话
	public static final String SMS_MESSAGES_FLAG = "SMS_MESSAGE_FLAG";// 短信
	
	/**
	 * These three double as boolean keys for the per-app reminder switches in XUserManage.
	 */
	public static final String WHATS_APP = "whatsapp";
	public static final String TWITTER = "twitter";
	public static final String FACEBOOK = "facebook";
	
	/**
	 * Each action is the package name plus a suffix, for example APPLICATION_PACKAGE_NAME followed
	 * by ".phone_call_mute". The prefix keeps these action names distinct from other actions that
	 * use the same suffix.
	 */
	public static final String PHONE_CALL_MUTE = APPLICATION_PACKAGE_NAME + ".phone_call_mute"; 
	public static final String PHONE_CALL_REJECT = APPLICATION_PACKAGE_NAME + ".phone_call_reject"; 
	public static final String PHONE_CALL_ANSWER = APPLICATION_PACKAGE_NAME + ".phone_call_answer"; 
	
	/**	 连接发生改变	 */
	public static final String INTENT_CONNECTION_STATE = APPLICATION_PACKAGE_NAME + ".connection_state";
	/**
	 * Senders and receivers must use the same constant, because a broadcast is matched only on the
	 * exact full action string.
	 */
	public static final String INTENT_BLE_CONNECT_FAILED = APPLICATION_PACKAGE_NAME + ".ble_connect_failed";
	public static final String INTENT_BLE_CONNECT = APPLICATION_PACKAGE_NAME + ".ble_connect";
	public static final String INTENT_BLE_DISCONNECT = APPLICATION_PACKAGE_NAME + ".ble_disconnect";
	
	//与天气相关的广播
	/**	 模块天气广播     */
	public static final String BROADCAST_WEATHER = APPLICATION_PACKAGE_NAME + ".weather";

	//找手机模块广播的相关内容
	/**	 手机响应请求广播      */
	public static final String BROADCAST_FIND_PHONE = APPLICATION_PACKAGE_NAME+ ".findPhone";
	
	//拍照模块广播的相关内容
	/**	 拍照响应广播      */
	public static final String BROADCAST_TAKE_PICTURE_ACTION = APPLICATION_PACKAGE_NAME + ".photo";
	
	//----------便于处理--------
		public static final String RESP_MUSIC_PLAYER = "player";
		/**
		 * The RESP_ and IND_ groups share the strings title, artist, album, album-art and state. A
		 * field with one of those names reads the same through either constant, while RESP_ adds
		 * player, playlist, controller, volume_level and version, and IND_ adds seek and
		 * control-flag.
		 */
		public static final String RESP_MUSIC_PLAYLIST = "playlist";
		public static final String RESP_MUSIC_CONTROLLER = "controller";
		public static final String RESP_MUSIC_VOLUME_LEVEL = "volume_level";
		public static final String RESP_MUSIC_VERSION = "version";
		public static final String RESP_MUSIC_TITLE = "title";
		public static final String RESP_MUSIC_ARTIST = "artist";
		public static final String RESP_MUSIC_ALBUM = "album";
		public static final String RESP_MUSIC_ALBUM_ART = "album-art";
		public static final String RESP_MUSIC_STATE = "state";
		
		//----------音乐播放器 bt-------------

		public static final String IND_MUSIC_TITLE = "title";
		public static final String IND_MUSIC_ARTIST = "artist";
		public static final String IND_MUSIC_ALBUM = "album";
		public static final String IND_MUSIC_ALBUM_ART = "album-art";
		public static final String IND_MUSIC_STATE = "state";
		public static final String IND_MUSIC_SEEK = "seek";
		public static final String IND_MUSIC_CONTROL_FLAG = "control-flag";
		
		/**
		 * The key is the literal text "device_verison". Changing that text would leave device
		 * versions already saved unreadable.
		 */
		public static final String DEVICE_VERSION = "device_verison"; //设备版本
		
		//手环发送的通知类型
		public static enum NotificationType{
			/**
			 * Inserting or reordering members changes ordinal() and compareTo results, which
			 * matters to any code that stores or compares by position rather than by name.
			 */
			ACC_SVC, 
			APP,
			CALENDAR,
			FACEBOOK,
			GENERIC,
			GMAIL,
			INTENT,
			MAIL,
			PHONE,
			PING,
			RING,
			SMS,
			TWITTER
		};
}
