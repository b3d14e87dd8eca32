/*
 * Drives sign-in on this screen, by account and password or through WeChat, QQ or Weibo, and then
 * pulls the user's server data into local databases before moving on to BleScanActivity. Every
 * login path ends in LoginHttpTokenResultListener, which on success stores the tokens and starts a
 * strict chain: getUserTarget, then getUserInfo, then one getSportDetails request per day. Each
 * day's result is handled on a single background thread and then posted to baseHandler on the main
 * thread, which asks for the next day or finishes. The chain shares synchronizedDays, syncDayCount
 * and syncSucceedDays, so one login sequence must run at a time.
 */
package com.alteto.fd010.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.healthdata.entity.SportData;
import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.MyTargetInfo;
import com.zensatix.net.entity.MyUserInfo;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.manager.NspParamsFactory;
import com.zensatix.net.net.HttpAsynTask;
import com.zensatix.net.net.token.TokenAsynTask;
import com.zensatix.net.net.token.TokenRespone;
import com.zensatix.net.util.AESUtils;
import com.zensatix.net.util.NetWorkUtils;
import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.GoalSportDB;
import com.alteto.fd010.db.impl.SportDB;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.utils.DateTools;
import com.alteto.fd010.utils.ToastUtil;
import com.alteto.fd010.wxapi.WXEntryActivity;
import com.alteto.fd010sdk.entity.FD010SyncData;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.talvatro.QQAccountManager;
import com.sinasharesdk.SinaAccountManager;
import com.tencent.tauth.Tencent;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.plugin.CustomProgressDialog;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
    /**
     * SharedPreferences key under which the last account typed is saved, so initViews can prefill
     * the account field.
     */
    private static final String LAST_LOGIN_ACCOUNT = "last_login_account";
    /**
     * Upper bound on the days of sport detail fetched, counting today as day 0.
     */
    private static final int SYN_DATA_DAY_COUNT = 7;
    private static final String TAG = "LoginActivity";
    private CustomProgressDialog mCustomProgressDialog = null;
    /**
     * One worker thread, so day results are parsed and written to SportDB one after another, in
     * arrival order, off the main thread.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Days already handled in the sport sync; it is also the offset back from today for the next
     * request, so 2 means the day before yesterday.
     */
    private int synchronizedDays = 0;
    /**
     * How many days to fetch; calculateSportDetailStartTime may lower it from 7 when local data is
     * recent.
     */
    private int syncDayCount = SYN_DATA_DAY_COUNT;
    /**
     * Bitmask of days whose request returned retcode 10000: bit i stands for i days before today.
     */
    private long syncSucceedDays = 0;
    /**
     * Guard so jumpActivity navigates once even if several callbacks reach it.
     */
    private boolean jumped = false;
    /**
     * Request codes matched in onActivityResult to tell which third-party login returned.
     */
    private static final int REQ_LOGIN_WECHAT = 20731;
    private static final int REQ_LOGIN_QQ = 11101;
    private static final int REQ_LOGIN_SINA = 32973;
	/**
	 * Message codes handled in baseHandler; network callbacks post them so UI work runs on the
	 * main thread.
	 */
	protected static final int MSG_GET_SPORT_DETAIL = 0;
	protected static final int MSG_NETWORK_BAD = 1;
	protected static final int MSG_NETWORK_GOOD = 2;
	protected static final int MSG_DIALOG_PROGRESS = 3;
	protected String account;
	protected String password;
	protected EditText accountEditText;
	protected EditText passwordEditText;
	protected ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_login);
        initViews();
        // Resets the sync state so a recreated activity starts the chain from day 0.
        synchronizedDays = 0;
        jumped = false;
        mCustomProgressDialog = null;
    }

	private void initViews() {
		accountEditText = (EditText) findViewById(R.id.ed_login_account);
		passwordEditText = (EditText) findViewById(R.id.ed_login_password);
        passwordEditText.setOnEditorActionListener(mOnEditorActionListener);
		// Prefills the account saved by the last login attempt; nothing is set when none is
		// stored.
		String userName = SharedPreferencesUtils.getSharedStringData(BandApplication.getAppContext(), LAST_LOGIN_ACCOUNT);
		if(!TextUtils.isEmpty(userName)) {
			accountEditText.setText(userName);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the values onSaveInstanceState stored; they already have all whitespace
		// stripped.
		account = savedInstanceState.getString("account");
		accountEditText.setText(account);
		password = savedInstanceState.getString("password");
		passwordEditText.setText(password);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The pattern removes every whitespace character, so "ab c" is saved as "abc".
		account = accountEditText.getText().toString().trim().replaceAll("\\s*", "");
		outState.putString("account", account);
		password = passwordEditText.getText().toString().trim().replaceAll("\\s*", "");
		outState.putString("password", password);
		super.onSaveInstanceState(outState);
	}

    /**
     * Synchronized together with the jumped flag, so the first call shows BleScanActivity and
     * finishes this screen and later calls do nothing. It closes both dialog kinds first.
     */
    private synchronized void jumpActivity() {
        if(!jumped) {
            jumped = true;
            LogUtils.i(TAG, "jumpActivity----");
            CustomProgressDialog.closeProgessDialog();
            closeProgressDialog();
            Intent intent = new Intent(this, BleScanActivity.class);
            intent.putExtra("fromActivity", "LoginActivity");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Click handler for the login screen buttons; each id picks the screen to open or the login
     * path to start.
     */
    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login_forget_password://重置密码
                startActivity(new Intent(this, ReSetPasswordActivity.class));
                break;
            case R.id.bt_login_register://注册
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.bt_login_login://用户名密码登录
                loginByZensatix();
                break;
            case R.id.tv_login_wechat://微信登录
                loginByWechat();
                break;
            case R.id.tv_login_qq://qq登录
                loginByQQ();
                break;
            case R.id.tv_login_weibo://新浪微博登录
                loginBySina();
                break;
        }
    }

	/**
	 * Reads both fields, validates them, saves the account for next time, and logs in only after
	 * the network check reports a good connection; a bad one is posted as MSG_NETWORK_BAD so the
	 * dialog closes and a toast shows.
	 */
	private void loginByZensatix() {
		account = accountEditText.getText().toString();
		password = passwordEditText.getText().toString();
		if (isAccPwdValide()) {
            SharedPreferencesUtils.setSharedStringData(BandApplication.getAppContext(), LAST_LOGIN_ACCOUNT, account);
			showProgressDialog();
			NetWorkUtils.isNetworkAvailable(this, new NetWorkUtils.NetworkStateCallback() {
				@Override
				public void onNetworkState(boolean isNetWell) {
					if(isNetWell) {
						HttpManager.login(account, password, new LoginHttpTokenResultListener());
					}else {
						baseHandler.obtainMessage(MSG_NETWORK_BAD).sendToTarget();
					}
				}
			});
		}
	}

    /**
     * Uses the account and password fields, so callers must set them first; it toasts only the
     * first empty one, account before password, and returns true only when both are non-empty.
     */
    protected boolean isAccPwdValide() {
		boolean result = false;
		if (TextUtils.isEmpty(account)) {
            ToastUtil.makeText(this, R.string.login_toast_account_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
            ToastUtil.makeText(this, R.string.login_toast_password_empty, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;

	}

    /**
     * 微信登录获取token
     */
    private void loginByWechat() {
        // The result comes back in onActivityResult with REQ_LOGIN_WECHAT and an "openid" extra.
        if(WXEntryActivity.isWXAppInstalled(this)) {
            showProgressDialog();
            Intent wechatIntent = new Intent(this, WXEntryActivity.class);
            wechatIntent.putExtra("from", true);
            startActivityForResult(wechatIntent, REQ_LOGIN_WECHAT);
        }else {
            ToastUtil.makeText(this, R.string.login_wechat_uninstall, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * QQ登录获取token
     */
    private void loginByQQ() {
        // login returning 1 means the request was started (the comment beside it says so); only
        // then is the dialog shown, and the reply arrives in onActivityResult.
        Tencent mTencent = Tencent.createInstance(QQAccountManager.APP_ID, this);
        int code = mTencent.login(this, "all", null);
        if(code == 1) {//发起登录成功
            showProgressDialog();
        }
    }

    /**
     * 新浪登录
     */
    private void loginBySina() {
        // The dialog is shown only when the manager reports the login started.
        boolean result = SinaAccountManager.getSinaAccountManager(this).login(null);
        if (result) {
            showProgressDialog();
        }
    }

    protected void showProgressDialog() {
        // Closes any earlier dialog first, so at most one login dialog is tracked in
        // mProgressDialog.
        closeProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage("正在登录...");
        mProgressDialog.show();
    }

    /**
     * Safe to call repeatedly: the field is nulled after dismiss, so later calls do nothing.
     */
    protected void closeProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Handles one day of sport detail: the day's offset is synchronizedDays when the result is
     * handled, so requests must stay one at a time.
     */
    private class GetSportDetailResultListener implements HttpAsynTask.HttpResultListener {
		/**
		 * httpBaseRespone.getRetstring() 为数组, 首个元素含
		 * "calendar"(yyyy-MM-dd) 和 "detail"(逗号分隔的每分钟步数)
		 */
		@Override
		public void onResult(final BaseHttpRespone httpBaseRespone) {
			// isDestroyed is checked both before queueing and inside the task, because the
			// activity can be destroyed while the task waits.
			if (!isDestroyed()) {
				mExecutorService.execute(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed()) {
							if (httpBaseRespone != null) {
								String retCode = httpBaseRespone.getRetcode();
								LogUtils.i(TAG, "httpBaseRespone.getRetcode():" + retCode);
								if (retCode != null && "10000".equals(retCode.trim())) {
									// Marks the current day as synced; e.g. with synchronizedDays
									// 2 and mask 1, the result is 1 | 4 = 5.
									syncSucceedDays = (byte) (syncSucceedDays | (1 << synchronizedDays));
									LogUtils.d(TAG, "GetSportDetailResultListener, synchronizedDays:" + synchronizedDays
											+ ", syncSucceedDays:" + syncSucceedDays);
									if (httpBaseRespone.getRetstring() != null) {
										try {
											JSONArray jsonArray = new JSONArray(httpBaseRespone.getRetstring());
											JSONObject jsonObject = jsonArray.getJSONObject(0);
											String calendar = jsonObject.getString("calendar");
											String detail = jsonObject.getString("detail");
											String[] details = detail.split(",");
											// Minute records with steps are stored; if none came
											// back (empty list, or null when parsing fails), an
											// empty record at the day's start is stored instead,
											// so the day counts as synced in SportDB.
											List<SportData> sportDatas = convertSportDataList(calendar, details);
											if (sportDatas != null && sportDatas.size() > 0) {
												SportDB.getInstance().insertDataSet(sportDatas);
											} else {
												try {
													SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
													Date date = sdf.parse(calendar);
													// Epoch seconds of midnight at the start of the
													// parsed date, in the device's default time zone.
													int time = (int) (date.getTime() / 1000);
													SportDB.getInstance().insertEmpteyData(time);
												} catch (ParseException e) {
													e.printStackTrace();
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
							// Advanced whether the request succeeded, failed or was null, so a
							// failing day never stalls the loop; baseHandler then decides whether
							// to fetch the next day.
							synchronizedDays += 1;
							LogUtils.i(TAG, "GetSportDetailResultListener========================synchronizedDays:" + synchronizedDays);
							baseHandler.obtainMessage(MSG_GET_SPORT_DETAIL).sendToTarget();
						}
					}
				});
			}
		}
	}

	/**
	 * Requests one day, synchronizedDays back from today. Example with synchronizedDays 2: both
	 * datebegin and dateend fall two days before today, from that day's start to the same clock
	 * time as now.
	 */
	private void getSportDetails() {
		String token = XUserManage.getToken(BandApplication.getAppContext());
		final int DAY_SECONDS = 24 * 3600;
		int time = (int) (System.currentTimeMillis() / 1000);
		int startTime = NspParamsFactory.getBeijingDayStartTimeSec(time);
		// 获取往前第 synchronizedDays 天的运动详情
		String datebegin = DateTools.divideToYMD(startTime - synchronizedDays * DAY_SECONDS);
		String dateend = DateTools.divideToYMD(time - synchronizedDays * DAY_SECONDS);
		HttpManager.getSportDetail(token, datebegin, dateend, new GetSportDetailResultListener());
	}

	/**
	 * Second step of the chain: stores the profile and avatar, then starts the sport sync. Any
	 * null response, missing body or JSON error goes straight to jumpActivity, skipping the sport
	 * sync.
	 */
	private void getUserInfo() {
		String token = XUserManage.getToken(BandApplication.getAppContext());
		HttpManager.getUserInfo(token, new HttpAsynTask.HttpResultListener() {
			@Override
			public void onResult(BaseHttpRespone httpBaseRespone) {
				if (!isDestroyed()) {
					// Updates the sync dialog to step 2; getUserTarget showed step 1.
					baseHandler.obtainMessage(MSG_DIALOG_PROGRESS, 2, 0).sendToTarget();
					if (httpBaseRespone != null) {
						if (httpBaseRespone.getRetstring() != null) {
							try {
								JSONArray jsonArray = new JSONArray(httpBaseRespone.getRetstring());
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								String userInfoJson = jsonObject.getString("personalSetting");
								if (userInfoJson != null) {
									LogUtils.i(TAG, "userInfoJson:" + userInfoJson);
									// The server's personalSetting JSON is turned into the local
									// user info, with gender and username taken from the outer
									// object; when it cannot be read, default user info is stored
									// instead.
									MyUserInfo userInfo = MyUserInfo.readValue(userInfoJson);
									if (userInfo != null) {
										byte gender = (byte) jsonObject.getInt("gender");
										String userName = jsonObject.getString("username");
										userInfo.setUserName(userName);
										userInfo.setGender(gender);
										LogUtils.i(TAG, "userInfo:" + userInfo.toString());
										UserInfoDB.getInstance().updateData(userInfo);
									} else {
										FD010UserInfoData infoData = FD010UserInfoData.createDefaultUserInfoData();
										UserInfoDB.getInstance().updateData(infoData);
									}
								}
								String userAvatarUrl = jsonObject.getString("url");
								// The server sends the text "NULL" when no avatar is set, which is
								// stored as a null URL.
								if ("NULL".equals(userAvatarUrl)) {
                                    XUserManage.setAvatarUrl(BandApplication.getAppContext(), null);
								} else {
                                    XUserManage.setAvatarUrl(BandApplication.getAppContext(), jsonObject.getString("url"));
								}
								// syncDayCount must be set before the first sport request, since
								// baseHandler compares synchronizedDays against it.
								calculateSportDetailStartTime();
								getSportDetails();
							} catch (JSONException e) {
                                LogUtils.d("LoginActivity getUserInfo", e.toString());
								jumpActivity();
							}
                            LogUtils.i(TAG, "getUserInfo 返回: " + httpBaseRespone.toString());
						} else {
							jumpActivity();
						}
					} else {
						jumpActivity();
					}
				}
			}
		});
	}

	/**
	 * Shortens the sync to the days since the newest local record. Example: newest record
	 * yesterday gives days = 1, so syncDayCount = 2 (today and yesterday). With no records, or a
	 * gap of 7 days or more, it stays 7.
	 */
	private void calculateSportDetailStartTime() {
		SportDB.Extremum extremum = SportDB.getInstance().queryMaxMinTimeStamp();
		if (extremum != null) {
			final int DAY_SECONDS = 24 * 3600;
			int time = (int) (System.currentTimeMillis() / 1000);
			int todayStartTime = NspParamsFactory.getBeijingDayStartTimeSec(time);
			int dbStartTime = NspParamsFactory.getBeijingDayStartTimeSec(extremum.getMaxTime());
			// Both times are day starts, so the division gives whole days between them.
			int days = (todayStartTime - dbStartTime) / DAY_SECONDS;
			if (days < SYN_DATA_DAY_COUNT) {
				// 本地最新那天起到今天
				syncDayCount = days + 1;
			}
		}
	}

	/**
	 * First step after login: shows a non-cancellable sync dialog, saves the goal settings, then
	 * calls getUserInfo whether the fetch succeeded or not.
	 */
	private void getUserTarget() {
		mCustomProgressDialog = CustomProgressDialog.showProgessDialog(LoginActivity.this, getString(R.string.login_data_sync, 0));
        if(mCustomProgressDialog != null) {
            mCustomProgressDialog.setCancelable(false);
        }
        String token = XUserManage.getToken(BandApplication.getAppContext());
		HttpManager.getUserTarget(token, new HttpAsynTask.HttpResultListener() {
			@Override
			public void onResult(BaseHttpRespone httpBaseRespone) {
				if (!isDestroyed()) {
					baseHandler.obtainMessage(MSG_DIALOG_PROGRESS, 1, 0).sendToTarget();
					if (httpBaseRespone != null) {
						if (httpBaseRespone.getRetstring() != null) {
							try {
								JSONArray jsonArray = new JSONArray(httpBaseRespone.getRetstring());
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								// The goal settings JSON goes straight into GoalSportDB; a JSON
								// error is only logged and the chain goes on.
								String targetInfoJson= jsonObject.getString("goalsetting");
								if (targetInfoJson != null) {
									MyTargetInfo targetInfo = MyTargetInfo.readValue(targetInfoJson);
									LogUtils.i(TAG, targetInfo.toString());
									GoalSportDB.getInstance().updateData(targetInfo);
								}
							} catch (JSONException e) {
                                LogUtils.e(TAG, e.toString());
							}
						}
					}else {
                        LogUtils.e(TAG, "getUserTarget 返回：访问失败");
					}
					getUserInfo();
				}
			}
		});

	}

	@Override
	protected void baseHandler(Message msg) {
		switch (msg.what) {
		case MSG_GET_SPORT_DETAIL:
			// Fetches the next day until syncDayCount days are handled. The dialog shows
			// synchronizedDays + 2, carrying on from steps 1 and 2; after the first day it reads
			// 3.
			if (synchronizedDays < syncDayCount) {
				if (mCustomProgressDialog != null) {
					mCustomProgressDialog.setMessage(getString(R.string.login_data_sync, synchronizedDays + 1 + 1), true);
				}
				getSportDetails();
			} else {
				// When every day is handled, empty day records are written, the sync dialog closes
				// and the app moves on.
				syncSportDetailComplete();
				CustomProgressDialog.closeProgessDialog();
				jumpActivity();
			}
			break;
		case MSG_NETWORK_BAD:
			closeProgressDialog();
			ToastUtil.makeText(LoginActivity.this, R.string.toast_network_unavailable, Toast.LENGTH_SHORT).show();
			break;
		case MSG_DIALOG_PROGRESS:
			if (mCustomProgressDialog != null) {
				// arg1 holds the step number to display, as sent by getUserTarget and getUserInfo.
				mCustomProgressDialog.setMessage(getString(R.string.login_data_sync, msg.arg1), true);
			}
			break;
		default:
			break;
		}
		super.baseHandler(msg);
	}

	/**
	 * Shared by the password, WeChat, QQ and Weibo paths; each retcode gets its own toast, and
	 * only 10000 continues into the data sync.
	 */
	class LoginHttpTokenResultListener implements TokenAsynTask.HttpTokenResultListener {
		@Override
		public void onResult(TokenRespone tokenRespone) {
			if (!isDestroyed()) {
				if (tokenRespone != null) {
                    LogUtils.d(TAG, "login 返回: " + tokenRespone.toString());
					int retCode = tokenRespone.getRetcode();
					switch (retCode) {
					case 10000://登录成功
						String login_token = tokenRespone.getToken();
                        // The raw login token is kept, and its decrypted JSON supplies the userid.
                        XUserManage.setLoginToken(BandApplication.getAppContext(), login_token);
						try {
							String loginTokenValue = AESUtils.TOKEN_RET_AESCBCNoPaddingDecrypt(login_token);
							String userId = new JSONObject(loginTokenValue).getString("userid");
                            XUserManage.setUserId(BandApplication.getAppContext(), userId);

							//	新token = aes('{"appid":..., "userid":userId}')
							String originalToken = "{\"appid\":\"YOUR_APP_ID\",\"userid\":\"" + userId + "\"}";
							byte[] encryptTokenByte = originalToken.getBytes("utf-8");
							String token = AESUtils.AESCBCNoPaddingAddZero(encryptTokenByte);
                            XUserManage.setToken(BandApplication.getAppContext(), token);
						} catch (Exception e) {
							// An error while decrypting or encoding is only printed; the sync
							// chain below still starts.
							e.printStackTrace();
						}
						closeProgressDialog();
						getUserTarget();
						break;
					case 10030://账号未注册
                        closeProgressDialog();
                        Toast.makeText(LoginActivity.this, R.string.login_toast_not_registered, Toast.LENGTH_SHORT).show();
                        break;
					case 10001://非本地账号
                        closeProgressDialog();
                        Toast.makeText(LoginActivity.this, R.string.login_toast_not_local_account, Toast.LENGTH_SHORT).show();
                        break;
					case 10031://密码错误
                        closeProgressDialog();
                        Toast.makeText(LoginActivity.this, getString(R.string.login_toast_pwd_error), Toast.LENGTH_SHORT).show();
						break;
					default:
						closeProgressDialog();
						break;
					}
				} else {
					closeProgressDialog();
                    Toast.makeText(LoginActivity.this, getString(R.string.login_toast_server_error), Toast.LENGTH_SHORT).show();
				}
			}

		}
	}


	/**
	 * Writes an empty record at the start of each synced day, i days back from today. Example:
	 * mask 5 (binary 101) writes today and two days ago. 127 means all 7 days succeeded, so every
	 * day is written.
	 */
	private void syncSportDetailComplete() {
		LogUtils.i(TAG, "syncSucceedDays:" + syncSucceedDays);
		int time = (int) (System.currentTimeMillis() / 1000);
		int startTime = NspParamsFactory.getBeijingDayStartTimeSec(time);
		if (syncSucceedDays == Math.pow(2, SYN_DATA_DAY_COUNT) - 1) {
			final int DAY_SECONDS = 24 * 3600;
			for (int i = 0; i < SYN_DATA_DAY_COUNT; i++) {
				SportDB.getInstance().insertEmpteyData(startTime - i * DAY_SECONDS);//无运动数据时也将当天信息插入库中
			}
		} else {
			for (int i = 0; i < SYN_DATA_DAY_COUNT; i++) {
				// Shifts bit i down to position 0 to test day i.
				int dayBit = (int) (syncSucceedDays >>> i) & 1;
				if (dayBit == 1) {
					final int DAY_SECONDS = 24 * 3600;
					SportDB.getInstance().insertEmpteyData(startTime - i * DAY_SECONDS);
				}
			}
		}
	}

	/**
	 * 从服务器获取的运动详情转换为本地数据
	 * @param calendar 时间
	 * @param details 数据
     * @return 详情集合
     */
	public static List<SportData> convertSportDataList(String calendar, String[] details) {
		List<SportData> sportDatas = new ArrayList<>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date date = sdf.parse(calendar);
            final int MINUTE_SECONDS = 60;
            int time = (int) (date.getTime() / 1000);
			// Height and weight are read as signed values; adding 256 to a negative one reads it
			// as unsigned, so -76 becomes 180.
			int height = UserInfoDB.getInstance().queryData().getHeight();
            if (height < 0) {
                height = 256 + height;
            }
			int weight = UserInfoDB.getInstance().queryData().getWeight();
            if (weight < 0) {
                weight = 256 + weight;
            }
            for (int i = 0; i < details.length; i++) {
                int steps = Integer.parseInt(details[i]);
                if (steps > 0) {
                    // Counts above 0x0fff carry a flag in bit 12: 4196 becomes 100 steps with
                    // sport type 2, while 35 stays 35 steps with type 1.
                    if (steps > 0x0fff) {
                        steps = steps - 0x1000;//根据运动模式取出计步(是否大于12位)
                        int hCal = (int) FD010SyncData.getCalorieFromStep(steps, height, weight);
                        float distance = FD010SyncData.getDistanceFromStep(steps, height);
                        // Calories and distance come from the step count and the user's body data;
                        // the timestamp is the day's start plus 60 seconds per minute index.
                        SportData sd = new SportData(time + i * MINUTE_SECONDS, steps, hCal, distance);
                        sd.setSportType(2);
                        sportDatas.add(sd);
                    } else {
                        int hCal = (int) FD010SyncData.getCalorieFromStep(steps, height, weight);
                        float distance = FD010SyncData.getDistanceFromStep(steps, height);
                        SportData sd = new SportData(time + i * MINUTE_SECONDS, steps, hCal, distance);
                        sd.setSportType(1);
                        sportDatas.add(sd);
                    }
                }
            }
            return sportDatas;
        } catch (ParseException | NumberFormatException e) {
            e.printStackTrace();
        }
		return null;
	}

    /**
     * The QQ reply JSON is in the "key_response" extra; its openid goes to thirdLogin, and a
     * missing intent, empty openid or bad JSON only closes the dialog.
     */
    private void onActivityResultQQ(Intent data) {
        if(data != null) {
            String qqJson = data.getStringExtra("key_response");
            LogUtils.i(TAG, "qqJson:" + qqJson);
			try {
				String qqOpenId = new JSONObject(qqJson).getString("openid");
                if(!TextUtils.isEmpty(qqOpenId)) {
                    LogUtils.i(TAG, "QQ==openid:" + qqOpenId);
                    HttpManager.thirdLogin(qqOpenId, new LoginHttpTokenResultListener());
                }else {
                    closeProgressDialog();
                }
			} catch (JSONException e) {
                closeProgressDialog();
				e.printStackTrace();
			}
        }else {
            closeProgressDialog();
        }
    }

    /**
     * WeChat returns the openid directly as an extra; without it the dialog is closed and nothing
     * else happens.
     */
    private void onActivityResultWechat(Intent data) {
        if(data != null) {
            String wechatOpenId = data.getStringExtra("openid");
            if(!TextUtils.isEmpty(wechatOpenId)) {
                LogUtils.i(TAG, "wechat==openid:" + wechatOpenId);
                HttpManager.thirdLogin(wechatOpenId, new LoginHttpTokenResultListener());
            }else {
                closeProgressDialog();
            }
        }else {
            closeProgressDialog();
        }
    }

    private void onActivityResultSina(Intent data) {
        if(data != null) {
            // These extras are only logged; uid is what is sent to thirdLogin.
            String _weibo_transaction = data.getStringExtra("_weibo_transaction");
            String expires_in = data.getStringExtra("expires_in");
            String _weibo_appPackage = data.getStringExtra("_weibo_appPackage");
            String nickName = data.getStringExtra("com.sina.weibo.intent.extra.NICK_NAME");
            String userName = data.getStringExtra("userName");
            String uid = data.getStringExtra("uid");
            String userIcon = data.getStringExtra("com.sina.weibo.intent.extra.USER_ICON");
			StringBuilder sb = new StringBuilder();
			sb.append("_weibo_transaction:").append(_weibo_transaction)
			.append(",expires_in:").append(expires_in)
			.append(",_weibo_appPackage:").append(_weibo_appPackage)
			.append(",nickName:").append(nickName)
			.append(",userName:").append(userName)
			.append(",uid:").append(uid)
			.append(",userIcon:").append(userIcon);
			LogUtils.i(TAG, "Sina==" + sb.toString());

            HttpManager.thirdLogin(uid, new LoginHttpTokenResultListener());

        }else {
            closeProgressDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "onActivityResult==requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        if(data != null && data.getExtras() != null) {
            Set<String> keys = data.getExtras().keySet();
            StringBuilder sb = new StringBuilder();
            for(String key : keys) {
                sb.append(key).append(", ");
            }
            LogUtils.i(TAG, "onActivityResult==[data keys]:" + sb.toString());
        }
        switch (requestCode) {
            case REQ_LOGIN_WECHAT:
                onActivityResultWechat(data);
                break;
            case REQ_LOGIN_QQ:
                onActivityResultQQ(data);
                break;
            case REQ_LOGIN_SINA:
                onActivityResultSina(data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismisses both dialogs so neither stays attached to a destroyed window.
        closeProgressDialog();
        CustomProgressDialog.closeProgessDialog();
        super.onDestroy();
    }

    /**
     * Pressing Done on the password keyboard logs in like the login button; returning false keeps
     * the keyboard's default handling.
     */
    private final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    loginByZensatix();
                    break;
            }
            return false;
        }
    };
}
