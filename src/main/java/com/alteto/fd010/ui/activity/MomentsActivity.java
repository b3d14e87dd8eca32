/*
 * Shows the user's step ranking for day, week and month periods, each period having its own header
 * row for the user, list view and swipe-refresh container, switched by a radio group. onCreate
 * shows a progress dialog and checks the network; the result comes back through mHandler, which
 * either loads the day ranking or closes the screen. Week and month rankings are fetched only the
 * first time their tab is chosen, or again after a failed fetch, while swiping any list refetches
 * that period. Every fetch ends in checkGotListFinish, which closes the shared progress dialog and
 * stops the active refresh spinner. A like button on the day header and a settings popup make up
 * the rest.
 */
package com.alteto.fd010.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.net.base.BaseHttpRespone;
import com.zensatix.net.entity.RankItemEntity;
import com.zensatix.net.interfaces.GetRankCallBack;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.net.HttpAsynTask;
import com.zensatix.net.util.NetWorkUtils;
import com.alteto.fd010.R;
import com.alteto.fd010.ui.view.adapter.DayRankedListAdapter;
import com.alteto.fd010.ui.view.adapter.MonthRankedListAdapter;
import com.alteto.fd010.ui.view.adapter.WeekRankedListAdapter;
import com.alteto.fd010.utils.BitmapUtils;
import com.alteto.fd010.utils.ToastUtil;
import com.alteto.fd010.utils.UploadUtil;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.plugin.CustomProgressDialog;
import com.gallavik.basecomm.util.LogUtils;

import java.util.List;

/**
 * @描述 步数排行榜
 */
public class MomentsActivity extends BaseActivity {

    private static final String TAG = "MomentsActivity";
    /**
     * The three my-rank rows hold the current user's own entry for day, week and month;
     * setMyRankItem fills them from the first element of each fetched list.
     */
    private RelativeLayout rlTitleBar,rlMyRankItem_day,rlMyRankItem_week,rlMyRankItem_month;
    private RadioGroup group;
    /**
     * One list per period; only the one for the selected tab is visible, and each is given a new
     * adapter on every successful fetch.
     */
    private ListView lvDayRank,lvWeekRank,lvMonthRank;
    private SwipeRefreshLayout refreshLayoutDay,refreshLayoutWeek,refreshLayoutMonth;

    /**
     * True means the month ranking still has to be fetched when its tab is selected. It starts
     * true in initViews, turns false after a successful fetch, and goes back to true on failure so
     * the next tab selection retries.
     */
    private boolean isGetMonthRank;
    private boolean isGetWeekRank;
    /**
     * Read once in onCreate and used for the first day fetch and for tab switches; the
     * swipe-refresh listener reads a fresh token itself instead.
     */
    private String token;

    /**
     * Message codes posted from the network-state callback to mHandler so the follow-up work runs
     * on the main thread.
     */
    private static final int MSG_NETWORK_BAD = 0;
    private static final int MSG_NETWORK_GOOD = 1;
    /**
     * Receives the network check result from onCreate. A good network uploads statistics sport
     * data and then starts the day ranking fetch, whose callback closes the progress dialog; a bad
     * network closes the dialog itself, shows a toast and finishes the activity.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NETWORK_GOOD) {
                UploadUtil.uploadStatisticsSportData();
                getDayRank(token);
            } else if (msg.what == MSG_NETWORK_BAD) {
                CustomProgressDialog.closeProgessDialog();
                ToastUtil.makeText(MomentsActivity.this, R.string.toast_network_unavailable,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
            // The superclass call comes after both branches, so it also runs after finish() on the
            // bad-network path.
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_layout_moments);
        this.setTitle(R.string.moments_title);

        this.initViews();
        // initViews runs before the token is read, but no fetch starts until the network callback
        // arrives, so every fetch sees the token already set.
        this.token = XUserManage.getToken(BandApplication.getAppContext());

        // The dialog stays open until checkGotListFinish or the bad-network branch of mHandler
        // closes it.
        CustomProgressDialog.showProgessDialog(this);
        // The callback may arrive on another thread, so it only posts a message; all UI work
        // happens in mHandler.handleMessage.
        NetWorkUtils.isNetworkAvailable(this, new NetWorkUtils.NetworkStateCallback() {
            @Override
            public void onNetworkState(boolean isNetWell) {
                mHandler.obtainMessage(isNetWell ? MSG_NETWORK_GOOD : MSG_NETWORK_BAD).sendToTarget();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog in case a fetch is still running when the activity goes away.
        CustomProgressDialog.closeProgessDialog();
        super.onDestroy();
    }

    @Override
    protected void baseHandler(Message msg) {
        super.baseHandler(msg);
    }

    private void initViews() {
        // Both flags start true so the first selection of the week or month tab triggers a fetch;
        // the day ranking needs no flag because it is loaded at start.
        this.isGetWeekRank = true;
        this.isGetMonthRank = true;

        rlTitleBar = (RelativeLayout) this.findViewById(R.id.moments_rl_title_bar);
        group = (RadioGroup) this.findViewById(R.id.moments_rg_rank);
        // The listener uses the row, list and refresh fields assigned below it. This is fine
        // because it only runs when the user changes the tab, after initViews has returned.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked button back from the group rather than using checkedId; both
                // give the same id here. Each branch shows one period's row, list and refresh
                // layout and hides the other two.
                int radioButtonId = group.getCheckedRadioButtonId();
                if (R.id.moments_rb_rank_day == radioButtonId) {
                    rlMyRankItem_day.setVisibility(View.VISIBLE);
                    rlMyRankItem_week.setVisibility(View.GONE);
                    rlMyRankItem_month.setVisibility(View.GONE);

                    lvDayRank.setVisibility(View.VISIBLE);
                    lvWeekRank.setVisibility(View.GONE);
                    lvMonthRank.setVisibility(View.GONE);

                    refreshLayoutDay.setVisibility(View.VISIBLE);
                    refreshLayoutWeek.setVisibility(View.GONE);
                    refreshLayoutMonth.setVisibility(View.GONE);
                } else if (R.id.moments_rb_rank_week == radioButtonId) {
                    // Fetches the week list only while isGetWeekRank is still true, so switching
                    // back and forth after a successful load costs no request.
                    if (isGetWeekRank) {
                        CustomProgressDialog.showProgessDialog(MomentsActivity.this);
                        getWeekRank(token);
                    }
                    rlMyRankItem_day.setVisibility(View.GONE);
                    rlMyRankItem_week.setVisibility(View.VISIBLE);
                    rlMyRankItem_month.setVisibility(View.GONE);

                    lvDayRank.setVisibility(View.GONE);
                    lvWeekRank.setVisibility(View.VISIBLE);
                    lvMonthRank.setVisibility(View.GONE);

                    refreshLayoutDay.setVisibility(View.GONE);
                    refreshLayoutWeek.setVisibility(View.VISIBLE);
                    refreshLayoutMonth.setVisibility(View.GONE);
                } else if (R.id.moments_rb_rank_month == radioButtonId) {
                    // Same rule as the week tab: a fetch runs on the first selection and again
                    // only after a failed attempt.
                    if (isGetMonthRank) {
                        CustomProgressDialog.showProgessDialog(MomentsActivity.this);
                        getMonthRank(token);
                    }
                    rlMyRankItem_day.setVisibility(View.GONE);
                    rlMyRankItem_week.setVisibility(View.GONE);
                    rlMyRankItem_month.setVisibility(View.VISIBLE);

                    lvDayRank.setVisibility(View.GONE);
                    lvWeekRank.setVisibility(View.GONE);
                    lvMonthRank.setVisibility(View.VISIBLE);

                    refreshLayoutDay.setVisibility(View.GONE);
                    refreshLayoutWeek.setVisibility(View.GONE);
                    refreshLayoutMonth.setVisibility(View.VISIBLE);
                }
            }
        });

        // These lookups must stay inside initViews, since the tab listener above and every fetch
        // callback use the fields they set.
        rlMyRankItem_day = (RelativeLayout) this.findViewById(R.id.moments_rl_my_rank_day);
        rlMyRankItem_week = (RelativeLayout) this.findViewById(R.id.moments_rl_my_rank_week);
        rlMyRankItem_month = (RelativeLayout) this.findViewById(R.id.moments_rl_my_rank_month);

        lvDayRank = (ListView) this.findViewById(R.id.moments_lv_rank_day);
        lvWeekRank = (ListView) this.findViewById(R.id.moments_lv_rank_week);
        lvMonthRank = (ListView) this.findViewById(R.id.moments_lv_rank_month);

        refreshLayoutDay = (SwipeRefreshLayout)this.findViewById(R.id.moments_swipe_refresh_layout_day);
        refreshLayoutWeek = (SwipeRefreshLayout)this.findViewById(R.id.moments_swipe_refresh_layout_week);
        refreshLayoutMonth = (SwipeRefreshLayout)this.findViewById(R.id.moments_swipe_refresh_layout_month);

        // One listener class serves all three layouts; each instance keeps its layout so onRefresh
        // can tell which period to fetch again.
        refreshLayoutDay.setOnRefreshListener(new ItemOnRefreshListener(refreshLayoutDay));
        refreshLayoutWeek.setOnRefreshListener(new ItemOnRefreshListener(refreshLayoutWeek));
        refreshLayoutMonth.setOnRefreshListener(new ItemOnRefreshListener(refreshLayoutMonth));
    }

    /**
     * Maps a pull-to-refresh gesture on one of the three layouts to the fetch for that period.
     */
    class ItemOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        private final SwipeRefreshLayout layout;

        public ItemOnRefreshListener(SwipeRefreshLayout layout) {
            super();
            this.layout = layout;
        }

        @Override
        public void onRefresh() {
            LogUtils.i(TAG, "OnRefreshListener...");
            // Reads the token again rather than using the field, so a refresh uses whatever token
            // is stored at that moment.
            String token = XUserManage.getToken(BandApplication.getAppContext());
            // Compares by equals against the activity's fields; a layout matching none of the
            // three triggers no fetch.
            if(refreshLayoutDay.equals(layout)) {
                getDayRank(token);
            } else if(refreshLayoutWeek.equals(layout)) {
                getWeekRank(token);
            } else if(refreshLayoutMonth.equals(layout)) {
                getMonthRank(token);
            }
        }
    }

    /**
     * Called once at the end of every fetch, successful or not. It closes the progress dialog and
     * then stops only the first layout found refreshing, checking day, then week, then month. A
     * toast appears only when a swipe refresh was running, so the first load and tab-triggered
     * loads finish quietly.
     */
    private void checkGotListFinish(boolean success) {
        CustomProgressDialog.closeProgessDialog();
        int resId;
        if(success) {
            resId = R.string.moments_refresh_success;
        } else {
            resId = R.string.moments_refresh_failed;
        }
        // The toast is tied to the refresh layout, so success or failure is reported only for
        // fetches the user started by swiping.
        if(refreshLayoutDay.isRefreshing()) {
            refreshLayoutDay.setRefreshing(false);
            ToastUtil.makeText(this, resId, Toast.LENGTH_SHORT).show();
        } else if(refreshLayoutWeek.isRefreshing()) {
            refreshLayoutWeek.setRefreshing(false);
            ToastUtil.makeText(this, resId, Toast.LENGTH_SHORT).show();
        } else if(refreshLayoutMonth.isRefreshing()) {
            refreshLayoutMonth.setRefreshing(false);
            ToastUtil.makeText(this, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The "3" argument selects the month period. It has the same shape as getWeekRank and
     * getDayRank, which pass "2" and "1".
     */
    private void getMonthRank(String token) {
        HttpManager.getRank(token, "3", new GetRankCallBack() {
            @Override
            public void onSuccess(List<RankItemEntity> rankedList) {
                // The first element is taken to be the user's own entry. It is removed, so the
                // adapter gets only the remaining ranked entries, and it fills the month header
                // row.
                RankItemEntity entity = rankedList.remove(0);
                setMyRankItem(entity, rlMyRankItem_month, 3);
                lvMonthRank.setAdapter(new MonthRankedListAdapter(MomentsActivity.this, rankedList));
                // Cleared only after a successful fetch, so later month tab selections reuse the
                // loaded list.
                isGetMonthRank = false;
                checkGotListFinish(true);
            }

            @Override
            public void onFail() {
                // Set back to true so the next selection of the month tab retries the fetch.
                isGetMonthRank = true;
                checkGotListFinish(false);
            }
        });
    }

    /**
     * Week fetch with period "2"; it follows the same steps as getMonthRank, using the week row,
     * list, adapter and flag.
     */
    private void getWeekRank(String token) {
        HttpManager.getRank(token, "2", new GetRankCallBack() {
            @Override
            public void onSuccess(List<RankItemEntity> rankedList) {
                RankItemEntity entity = rankedList.remove(0);
                setMyRankItem(entity, rlMyRankItem_week, 2);
                lvWeekRank.setAdapter(new WeekRankedListAdapter(MomentsActivity.this, rankedList));
                isGetWeekRank = false;
                checkGotListFinish(true);
            }

            @Override
            public void onFail() {
                isGetWeekRank = true;
                checkGotListFinish(false);
            }
        });
    }

    /**
     * Day fetch with period "1". It keeps no loaded flag, because it runs at start, after the
     * network check, and on each day swipe refresh.
     */
    private void getDayRank(String token){
        HttpManager.getRank(token, "1", new GetRankCallBack() {
            @Override
            public void onSuccess(List<RankItemEntity> rankedList) {
                RankItemEntity entity = rankedList.remove(0);
                setMyRankItem(entity, rlMyRankItem_day, 1);
                lvDayRank.setAdapter(new DayRankedListAdapter(MomentsActivity.this, rankedList));
                checkGotListFinish(true);
            }

            @Override
            public void onFail() {
                checkGotListFinish(false);
            }
        });
    }

    /**
     * rankPeriod is 1 for day, 2 for week and 3 for month. Day rows show the like button with its
     * count; week and month rows show the reached count and a target icon instead.
     */
    private void setMyRankItem(RankItemEntity entity, RelativeLayout itemLayout, int rankPeriod) {
        // The whole row opens the detail screen for this entry's user.
        itemLayout.setOnClickListener(new MyRankItemOnClickListener(entity));

        //头像
        ImageView im_avatar = (ImageView) itemLayout.findViewById(R.id.rank_item_im_avatar);
        // The default icon is set first, so a missing avatar or one marked with the literal text
        // "NULL" keeps it.
        im_avatar.setImageResource(R.drawable.my_icon_user);
        String url = entity.getUrl();
        // "NULL" is a sentinel value; viewOnClick also uses it when the stored avatar URL is null.
        // Other values are treated as a path and prefixed with the fixed server address before
        // loading.
        if (url != null && !url.equals("NULL")) {
            String imageUrl = new StringBuilder("https://api.example:8202").append(url).toString();
            BitmapUtils.displayImage(this, imageUrl, im_avatar, true);
        }

        //姓名
        TextView tv_username = (TextView) itemLayout.findViewById(R.id.rank_item_tv_username);
        tv_username.setText(entity.getUsername());

        //步数
        TextView tv_steps = (TextView) itemLayout.findViewById(R.id.rank_item_tv_steps);
        String record = this.getResources().getString(R.string.moments_rank_item_step);
        tv_steps.setText(String.format(record, entity.getRecord()));

        //排名
        TextView tv_rank = (TextView) itemLayout.findViewById(R.id.rank_item_tv_rank);
        int rank = entity.getRank();
        // A rank of 0 means the user is not ranked, so the field is left blank.
        if (rank == 0) {//未参与排名
            tv_rank.setText("");
        } else {
            String string = this.getResources().getString(R.string.moments_rank_item_rank);
            tv_rank.setText(String.format(string, rank));
            // Only the week rank is saved through BaseHeadActivity.saveMyRank; day and month ranks
            // are shown but not stored.
            if(rankPeriod == 2) {
                BaseHeadActivity.saveMyRank(rank);
            }
        }

        if(rankPeriod == 1) {
            //按钮
            boolean flag = entity.isFlag();
            // The like button is taken from the day row, which matches itemLayout whenever
            // rankPeriod is 1.
            CheckBox like_button = (CheckBox) rlMyRankItem_day.findViewById(R.id.rank_item_im_like_button);

            Log.i(TAG, "like count : " + entity.getCount());
            like_button.setText(String.valueOf(entity.getCount()));
            like_button.setChecked(flag);
            if (flag) {
                like_button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_like, 0, 0, 0);
            } else {
                like_button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_like_p, 0, 0, 0);
            }
            like_button.setOnClickListener(new LikeOnClickListener(entity));
        } else {
            // Week and month rows show a reached count formatted into the
            // moments_rank_item_reached string.
            TextView tv_reacheds = (TextView) itemLayout.findViewById(R.id.rank_item_tv_reacheds);
            String reached = this.getResources().getString(R.string.moments_rank_item_reached);
            tv_reacheds.setText(String.format(reached, entity.getReacheds()));
            // In these rows the like checkbox gets the target icon as its background and no click
            // listener is set here.
            CheckBox like_button = (CheckBox) itemLayout.findViewById(R.id.rank_item_im_like_button);
            like_button.setBackgroundResource(R.drawable.my__icon_target);
        }

    }

    /**
     * Holds the entity of the header row it is attached to and opens MyDetailActivity for that
     * user.
     */
    class MyRankItemOnClickListener implements View.OnClickListener {

        private final RankItemEntity entity;

        public MyRankItemOnClickListener(RankItemEntity entity) {
            super();
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MomentsActivity.this, MyDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("userid", entity.getUserid());
            bundle.putString("url", entity.getUrl());
            // Sends "select" as "1", the same value viewOnClick sends when opening the user's own
            // detail screen.
            bundle.putString("select","1");
            intent.putExtras(bundle);
            MomentsActivity.this.startActivity(intent);
        }
    }

    /**
     * Sends a like or unlike for the header row's user, depending on the checkbox state after the
     * tap, and updates the shown count when the server replies.
     */
    class LikeOnClickListener implements View.OnClickListener {

        private final RankItemEntity entity;

        public LikeOnClickListener(RankItemEntity entity) {
            super();
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            final String token = XUserManage.getToken(BandApplication.getAppContext());
            final String friendid = entity.getUserid();
            final CheckBox buttonView = (CheckBox) v;
            // Blocks repeat taps while a request is in flight; the button is enabled again by the
            // server response or by the delayed runnable, whichever runs first.
            buttonView.setClickable(false);
            // After 5000 ms the button is enabled again even if no response has arrived.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buttonView.setClickable(true);
                }
            }, 5000);
            // A CheckBox has already toggled its checked state when onClick runs, so checked here
            // means the user has just liked, and "1" is sent.
            if (buttonView.isChecked()) {
                HttpManager.submitLikeButton(token, "1", friendid,
                    new HttpAsynTask.HttpResultListener() {
                        @Override
                        public void onResult(BaseHttpRespone httpBaseRespone) {
                            buttonView.setClickable(true);
                            if (httpBaseRespone != null) {
                                buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_like, 0, 0, 0);
                                // The count is read back from the button text and raised by one.
                                // This relies on the text holding only the integer set in
                                // setMyRankItem. A null response sets the checked state back while
                                // the icon and count stay unchanged.
                                buttonView.setText(String.valueOf(Integer.parseInt((String) buttonView.getText()) + 1));
                                Log.i(TAG, "点赞成功！");
                            } else {
                                buttonView.setChecked(false);
                                Log.e(TAG, "点赞失败！");
                            }
                        }
                    });
            } else {
                // Unchecked means the user has just withdrawn the like, so "0" is sent.
                HttpManager.submitLikeButton(token, "0", friendid,
                    new HttpAsynTask.HttpResultListener() {
                        @Override
                        public void onResult(BaseHttpRespone httpBaseRespone) {
                            buttonView.setClickable(true);
                            if (httpBaseRespone != null) {
                                buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_like_p, 0, 0, 0);
                                // Lowers the count by one, with the same reliance on the button
                                // text holding only the integer.
                                buttonView.setText(String.valueOf(Integer.parseInt((String) buttonView.getText()) - 1));
                                Log.i(TAG, "取消点赞！");
                            } else {
                                // On a null response the checkbox is set back to checked so it
                                // matches the like the server still has.
                                buttonView.setChecked(true);
                                Log.e(TAG, "取消赞失败！");
                            }
                        }
                    });
            }

        }
    }

    /**
     * Created on the first call to showPopupWindow and reused afterwards.
     */
    private PopupWindow popupWindow = null;
    private View popupView;
    /**
     * Handles clicks by view id for the popup entries, the settings icon and the back button; ids
     * not listed do nothing.
     */
    public void viewOnClick(View view) {
        int viewId = view.getId();
        switch(viewId) {
            case R.id.moments_popup_ll_settings_find_friend:
                Intent it = new Intent(MomentsActivity.this, FindFriendActivity.class);
                this.startActivity(it);
                popupWindow.dismiss();
                break;
            case R.id.moments_popup_ll_settings_my_detail:
                Intent intent = new Intent(this, MyDetailActivity.class);
                Bundle bundle = new Bundle();
                String userid = XUserManage.getUserId(BandApplication.getAppContext());
                bundle.putString("userid", userid);
                String avatarUrl = XUserManage.getAvatarUrl(BandApplication.getAppContext());
                // A null avatar URL is sent as the "NULL" sentinel, which setMyRankItem also
                // treats as no avatar.
                if(avatarUrl == null) {
                    bundle.putString("url","NULL");
                } else {
                    bundle.putString("url",avatarUrl);
                }
                bundle.putString("select","1");
                intent.putExtras(bundle);
                this.startActivity(intent);
                popupWindow.dismiss();
                break;
            case R.id.moments_iv_settings:
                this.showPopupWindow(this.rlTitleBar);
                break;
            case R.id.topbar_btn_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    private void showPopupWindow(ViewGroup parent) {
        Log.i(TAG, "++showPopupWindow++");
        // The popup view is inflated only once. Inflating against the parent without attaching it
        // gives the root view layout params, whose width and height then size the window.
        if(popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.popup_layout_moments, parent, false);
            ViewGroup.LayoutParams parentParams = popupView.getLayoutParams();
            popupWindow = new PopupWindow(popupView, parentParams.width, parentParams.height);
        }
        // Focusable and outside-touchable, together with a background drawable, let the popup
        // close when the user touches outside it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Screen metrics are read on each call so the horizontal offset follows the current
        // display width.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams parentParams = popupView.getLayoutParams();
        // The x offset places the popup 20 pixels from the right edge of the screen. For example,
        // with a 1080-pixel-wide screen and a 400-pixel popup, x is 1080 - 400 - 20 = 660. The y
        // offset moves it a further popup height below the title bar.
        popupWindow.showAsDropDown(parent, dm.widthPixels - parentParams.width - 20, parentParams.height);
    }

}
