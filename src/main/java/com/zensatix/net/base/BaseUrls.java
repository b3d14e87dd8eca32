/*
 * Constants for the remote service: module identifiers, per-operation option codes, ordered lists
 * of parameter names, endpoint URLs and fixed account identifiers. Most operations come as a pair:
 * an OPTIONS_ code and a PARAMS_ array whose first name is options. Codes are numeric strings that
 * restart inside each group, so one value stands for different operations in different groups, and
 * a code alone does not identify an operation. BASE_BODY_PARAMS fixes the order of the common
 * fields that BaseHttpBody.getBaseParamsValue returns.
 */
package com.zensatix.net.base;

public class BaseUrls {

	/**
	 * The trailing comma in the initializer adds no element, so this array holds two names.
	 */
	public static final String[] PARAMS_IMAGE = { "access_token", "User_image", };

	/* 模块定义 */
	public static final String MODULE_TOKEN = "authentication";
	// 新云帐号系统
	public static final String MODULE_ACCOUNT = "authentication";
	/**
	 * MODULE_TOKEN and MODULE_ACCOUNT both equal authentication, but this module name is account.
	 */
	public static final String MODULE_ACCOUNT_NEW = "account";
	public static final String MODULE_SECURITY_CODE = "codeverify";
	/**
	 * The numeric module ids are not distinct: sleep and sport share 2, image and update share 4,
	 * and log and ad push share 5.
	 */
	public static final String MODULE_SETTING = "1";
	public static final String MODULE_SLEEP = "2";
	public static final String MODULE_SPORT = "2";
	public static final String MODULE_SOCIAL = "3";
	public static final String MODULE_IMAGE = "4";
	public static final String MODULE_UPDATE = "4";
	public static final String MODULE_LOG = "5";
	public static final String MODULE_AD_PUSH = "5";
	public static final String MODULE_CHECK_VERSION = "6";

	/* 公共参数名定义 */
	public static final String[] BASE_BODY_PARAMS = { "nsp_svc", "nsp_params",
			"access_token", "nsp_ts", "nsp_ver", "finger_print" };

	/* 模块接口参数定义 */
	// 注册
	public static final String OPTIONS_REGISTER = "1";
	/**
	 * Each per-operation array starts with options, and the remaining names follow in the order
	 * listed. That order matters wherever names are matched to values by position.
	 */
	public static final String[] PARAMS_REGISTER = { "options", "appid",
			"userid", "username", "password" };
	// 登录
	public static final String OPTIONS_LOGIN = "2";
	/**
	 * Besides credentials, login lists the device fields mobilimei and mobilos and a position
	 * given as latitude, then longitude.
	 */
	public static final String[] PARAMS_LOGIN = { "options", "appid", "userid",
			"password", "mobilimei", "mobilos", "latitude", "longitude" };
	// 第三方
	public static final String OPTIONS_THIRD_LOGIN = "3";
	public static final String[] PARAMS_THIRD_LOGIN = { "options", "appid",
			"userid" };
	// 重置密码
	public static final String OPTIONS_RESET_PASSWORD = "5";
	public static final String[] PARAMS_RESET_PASSWORD = { "options", "appid",
			"userid", "newpasswd" };
	// 修改密码
	public static final String OPTIONS_CHANGE_PASSWORD = "4";
	/**
	 * Change-password is code 4 and reset is code 5, so the codes do not follow declaration order.
	 * Change-password also needs oldpasswd, which reset does not.
	 */
	public static final String[] PARAMS_CHANGE_PASSWORD = { "options", "appid",
			"userid", "oldpasswd", "newpasswd" };

	// 提交用户信息
	public static final String OPTIONS_SUBMIT_USERINFO = "1";
	/**
	 * Option codes restart at 1 in this group, so this code has the same value as
	 * OPTIONS_REGISTER.
	 */
	public static final String[] PARAMS_SUBMIT_USERINFO = { "options",
			"username", "gender", "setting" };
	// 提交用户目标
	public static final String OPTIONS_SUBMIT_USERTARGET = "2";
	public static final String[] PARAMS_SUBMIT_USERTARGET = { "options",
			"setting" };
	// 提交设置
	public static final String OPTIONS_SUBMIT_SETTING = "3";
	public static final String[] PARAMS_SUBMIT_SETTING = { "options", "setting" };

	// 绑定设备
	public static final String OPTIONS_BIND_DEVICE = "4";
	public static final String[] PARAMS_BIND_DEVICE = { "options", "devmac" };
	// 解绑设备
	public static final String OPTIONS_DISBIND_DEVICE = "5";
	public static final String[] PARAMS_DISBIND_DEVICE = { "options" };
	// 获取用户信息
	public static final String OPTIONS_GET_USERINFO = "4";
	/**
	 * The get-user-info code 4 and the get-user-target code 5 equal the bind and unbind codes
	 * above, and get-setting 6 follows on from them.
	 */
	public static final String[] PARAMS_GET_USERINFO = { "options" };
	// 获取用户目标
	public static final String OPTIONS_GET_USERTARGET = "5";
	public static final String[] PARAMS_GET_USERTARGET = { "options" };
	// 获取设置
	public static final String OPTIONS_GET_SETTING = "6";
	public static final String[] PARAMS_GET_SETTING = { "options" };
	// 检查设备绑定状态
	public static final String OPTIONS_CHECK_BIND_STATUS = "9";
	/**
	 * The bind-status check uses code 9 and direct unbind uses code 10, and both take devmac.
	 */
	public static final String[] PARAMS_CHECK_BIND_STATUS = { "options",
			"devmac" };
	// 查分去绑
	public static final String OPTIONS_DIRECT_DISBIND = "10";
	/**
	 * This array goes with OPTIONS_DIRECT_DISBIND even though the names differ (UNBIND against
	 * DISBIND).
	 */
	public static final String[] PARAMS_DIRECT_UNBIND = { "options", "devmac" };

	// 提交运动统计
	public static final String OPTIONS_SUBMIT_SPORT_STATISTICS = "1";
	/**
	 * Holds eleven names. Besides options it carries total and calories, which MySportStatistics
	 * has no fields for, so those two values cannot come from a MySportStatistics object.
	 */
	public static final String[] PARAMS_SUBMIT_SPORT_STATISTICS = { "options",
			"total", "aerobic", "anaerobic", "aerobic_calories",
			"anaerobic_calories", "calories", "distance", "duration", "reached",
			"datetime" };
	// 获取运动统计
	public static final String OPTIONS_GET_SPORT_STATISTICS = "2";
	/**
	 * Every get-statistics and get-detail request, for sport and for sleep, takes the same date
	 * range, datebegin then dateend, plus page.
	 */
	public static final String[] PARAMS_GET_SPORT_STATISTICS = { "options",
			"datebegin", "dateend", "page" };

	// 提交运动详情
	public static final String OPTIONS_SUBMIT_SPORT_DETAIL = "3";
	/**
	 * Sport detail lists detail before datetime, while sleep detail lists datetime before detail;
	 * keep each order as given.
	 */
	public static final String[] PARAMS_SUBMIT_SPORT_DETAIL = { "options",
			"detail", "datetime" };
	// 获取运动详情
	public static final String OPTIONS_GET_SPORT_DETAIL = "4";
	public static final String[] PARAMS_GET_SPORT_DETAIL = { "options",
			"datebegin", "dateend", "page" };

	// 提交睡眠统计
	public static final String OPTIONS_SUBMIT_SLEEP_STATISTICS = "1";
	/**
	 * The sleep codes 1 to 4 have the same values as the sport codes 1 to 4 above.
	 */
	public static final String[] PARAMS_SUBMIT_SLEEP_STATISTICS = { "options",
			"datetime", "totaltime", "awaketime", "lightsleep", "deepsleep",
			"reached", "quality" };
	// 获取睡眠统计
	public static final String OPTIONS_GET_SLEEP_STATISTICS = "2";
	public static final String[] PARAMS_GET_SLEEP_STATISTICS = { "options",
			"datebegin", "dateend", "page" };

	// 提交睡眠详情
	public static final String OPTIONS_SUBMIT_SLEEP_DETAIL = "3";
	public static final String[] PARAMS_SUBMIT_SLEEP_DETAIL = { "options",
			"datetime", "detail" };
	// 获取睡眠详情
	public static final String OPTIONS_GET_SLEEP_DETAIL = "4";
	public static final String[] PARAMS_GET_SLEEP_DETAIL = { "options",
			"datebegin", "dateend", "page" };

	// ////////////////////////////////////////////////////////////////

	// 获取Android最新版本信息
	public static final String OPTIONS_CHECK_ANDROID_NEW_VERSION = "1";
	public static final String[] PARAMS_CHECK_ANDROID_NEW_VERSION = { "options" };
	// 获取ios最新版本信息
	public static final String OPTIONS_CHECK_IOS_NEW_VERSION = "2";
	public static final String[] PARAMS_CHECK_IOS_NEW_VERSION = { "options" };
	// 获取ui3280最新版本信息
	public static final String OPTIONS_CHECK_BT_NEW_VERSION = "3";
	// 获取设备最新版本信息
	public static final String OPTIONS_CHECK_DEVICE_NEW_VERSION = "4";

	// /////////////////////////////////////////////////////////////

	// 上传文件
	public static final String OPTIONS_UPLOAD_FILE = "1";
	public static final String[] PARAMS_UPLOAD_FILE = { "options", "filename" };

	// ////////////////////////////////////////////////////////////
	// 获取好友数据
	public static final String OPTIONS_GET_FRIEND_DATA = "1";
	/**
	 * Friend data takes friendid and a select value, while the ranking request takes only select.
	 */
	public static final String[] PARAMS_GET_FRIEND_DATA = { "options",
			"friendid", "select" };

	// 获取排行榜
	public static final String OPTIONS_GET_RANK = "2";
	public static final String[] PARAMS_GET_RANK = { "options", "select" };

	// 点赞
	public static final String OPTIONS_LIKE_BUTTON = "3";
	public static final String[] PARAMS_LIKE_BUTTON = { "options", "flag",
			"friendid" };

	// 添加好友
	public static final String OPTIONS_SEARCH_FRIEND = "4";
	/**
	 * The name is spelled nikename, and any code that matches names must use it as written.
	 */
	public static final String[] PARAMS_SEARCH_FRIEND = { "options", "nikename" };

	// ////////////////////////////////////////////////////////////////////
	// 获取广告推广
	public static final String OPTIONS_GET_AD_PUSH = "1";
	public static final String[] PARAMS_GET_AD_PUSH = { "options", "resolution" };
	/**
	 * Unlike the per-operation arrays, this array has no options entry and lists four version
	 * keys.
	 */
	public static final String[] PARAMS_VERSION = { "android", "ios", "ble",
			"st" };
	// /////////////////////////////////////////////////////////////
	// 查询从设备端获取到的新版本消息
	public static final String[] PARAMS_SUBMIT_UPDATE_RESULT = { "options",
			"deviceid", "devmac", "upgradetype", "sourceversion",
			"targetversion", "appversion", "phonetype", "result", "resultinfo",
			"phoneconfig" };

	/**
	 * No OPTIONS_ constant in this class goes with this array or with PARAMS_SUBMIT_UPDATE_RESULT.
	 */
	public static final String[] PARAMS_CHECK_NEW_VERSION = { "options", "type",
			"devmac", "version" };

	// 短信验证码校验
	public static final String[] PARAMS_SMS_VERIFY = { "appkey", "phone",
			"zone", "code" };

	/* 域名地址 */
	// 根目录地址
	public static final String ROOT_URL = "https://service.example:8202";

	// 获取应用token服务器地址
	public static final String TOKEN_URL = "https://service.example:8200/authentication.fcgi";

	// 上传文件
	public static final String IMAGE_URL = "https://service.example:8200/userimageupload.fcgi";

	/**
	 * Shares host and port with IMAGE_URL. The avatar address that MyUserInfo.toJsonString writes
	 * is built from ROOT_URL instead.
	 */
	public static final String DOWNIMAGE_URL = "https://service.example:8200/userimage.fcgi";

	// 均衡更新服务器地址
	public static final String BASIC_URL = "https://service.example:8203/fcgi-bin/hodo/bin/hodo.fcgi";

	// php服务器地址, 获取更新文件
	public static final String DOWN_VERSION_URL = "https://service.example:8203/php";

	// php服务器地址, 自动升级获取版本
	public static final String VERSION_URL = "https://service.example:8203/php/PIO/update/action.php";

	/**
	 * The account and verification endpoints sit on a different host and port from the service
	 * URLs above.
	 */
	public static final String ACCOUNT_URL = "https://accounts.example:8201/daemon/accountsys_php/module/interface/account.php";

	public static final String VERIFY_URL = "https://accounts.example:8201/daemon/accountsys_php/module/interface/codeverify.php";

	public static final String NEW_VERIFY_URL = "http://203.0.113.10:8201/daemon/accountsys_php/module/interface/new_msgverify.php";

	// 云帐号系统帐号
	public static final String ACCOUNT_SYETEM_ID = "10";

	// 应用服务器appid
	public static final String appid = "YOUR_APP_ID";

	// 该用户的userid
	public static final String userid = "10000000000";

	// 第三方登录用户标识
	public static final String thirdUserid = "1000000";

}
