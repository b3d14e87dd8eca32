/*
 * Shows a profile header (portrait, nickname and a weekly "beyond" notice) that can be dragged
 * between a collapsed and a full portrait height, and lets the user edit and save the nickname.
 * Subclasses pass touch events to onTouch and clicks to viewOnClick. The gesture detector stores
 * the fling speed in velocityY, and ResizeAnimation reads it and clears it when the finger lifts.
 * minHeight and mediumHeight are computed on the first ACTION_DOWN and maxHeight in onResume, so
 * DOWN must come before MOVE or UP. The weekly rank is fetched over HTTP and cached in shared
 * preferences with its fetch time.
 */
package com.alteto.fd010.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.net.entity.RankItemEntity;
import com.zensatix.net.interfaces.GetRankCallBack;
import com.zensatix.net.manager.HttpManager;
import com.zensatix.net.manager.NspParamsFactory;
import com.alteto.fd010.R;
import com.alteto.fd010.db.impl.UserInfoDB;
import com.alteto.fd010.utils.PortraitUtil;
import com.alteto.fd010.utils.ToastUtil;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.gallavik.basecomm.BandApplication;
import com.gallavik.basecomm.XUserManage;
import com.gallavik.basecomm.util.ImageUtils;
import com.gallavik.basecomm.util.LogUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;

import java.util.List;

/**
 * 用于在需要显示个人头像的界面中显示
 */
public class BaseHeadActivity extends BaseActivity {
    
    /**
     * 
     * 快速滑动Touch事件的Action
     */
    class ResizeAnimation extends Animation {
        /** 
         * 最小滑动速度 (像素/s)
         */
        private static final int minVelocityY = 1500;
        
        private final int startHeight;
        private final double acceleration;
        private int targetHeight;
        
        /**
         * Picks its own end height from velocityY and the midpoint between minHeight and
         * maxHeight. A downward fling faster than minVelocityY expands the header. Any other fast
         * fling collapses it. Without a fast fling, the height at release decides which way it
         * goes.
         */
        public ResizeAnimation(View v, int targetHeight) {
            
            float mediumHeight = (maxHeight + minHeight) / 2;
            startHeight = v.getHeight();
            
            if ((velocityY > minVelocityY)
                    || (Math.abs(velocityY) < minVelocityY && startHeight > mediumHeight)) {
                this.targetHeight = (int)maxHeight;
                // 设置NickName的Padding和Margin大小
                setNickNameMarginToPadding();
            } else {
                this.targetHeight = (int)minHeight;
                setNickNamePaddingToMargin();
            }
            
            // velocityY is cleared after it is read, so a later release with no fling is judged
            // only by height. Speeds below minVelocityY are raised to it so the duration stays
            // bounded.
            float absVelocityY = Math.abs(velocityY);
            velocityY = 0;
            if (absVelocityY < minVelocityY) {
                absVelocityY = minVelocityY;
            }
            
            int totalDistance = Math.abs(targetHeight - startHeight);
            
            // Treats the move as slowing steadily from absVelocityY to zero over totalDistance, so
            // a = v²/(2d) and t = v/a = 2d/v. Example: v = 1500 and d = 300 px give a = 3750 and t
            // = 0.4 s, a 400 ms animation. With d = 0 the acceleration is infinite and the
            // duration becomes 0.
            acceleration = square(absVelocityY) / (totalDistance * 2);
            double durationSec = absVelocityY / acceleration;
            LogUtils.i("BaseHeadActivity", "durationSec:" + durationSec);
            
            setDuration((long)(durationSec * 1000));
            
        }
        
        private double square(double value) {
            return value * value;
        }
        
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            
            // Each frame goes through setPortraitRelativeLayoutParams, so the children's alpha and
            // the nickname's margin follow the animated height, not just the layout height.
            double distance = (targetHeight - startHeight) * interpolatedTime;
            
            int newHeight = (int)(startHeight + distance);
            // 设置高度
            setPortraitRelativeLayoutParams(newHeight);
            
            if (interpolatedTime == 1) {
                // 动画结束
                Log.d("ResizeAnimation", "Animation end...");
            }
            
        }
        
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
        
        /**
         * Returns true because the animation changes the view's layout height, not only how it is
         * drawn.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
        
    }
    
    /**
     * Caps the nickname by its drawn width in pixels from the EditText's Paint, not by character
     * count, and rejects some punctuation as it is typed. Deleting text inside onTextChanged fires
     * this watcher again, so trims and rejections can nest.
     */
    public class MaxLengthWatcher implements TextWatcher {
        
        private int maxLenPixels = 0;
        private EditText editText = null;
        /**
         * 不允许输入的字符
         */
        private String regEx =
                "[`~!@#$%^&*()+=|{}':;',.<>/?~！@#￥%……*（）——+|{}【】‘；：”“’。，、？]";
        
        public MaxLengthWatcher(int maxLen, EditText editText) {
            
            this.maxLenPixels = maxLen;
            this.editText = editText;
            if (maxLen <= 0) {
                throw new RuntimeException("MaxLengthWatcher error:maxLen <= 0, maxLen:" + maxLen);
            }
        }
        
        @Override
        public void afterTextChanged(Editable arg0) {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            
        }
        
        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            
            Editable editable = editText.getText();
            
            float txtMeasuredLenght = this.editText.getPaint().measureText(editable.toString());
            
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            
            // 如果包含特殊字符则删除特殊字符
            if (selEndIndex > 0) {
                // Only the character just before the cursor is checked, that is, the one just
                // typed. When it is rejected it is removed and the method returns before the width
                // check.
                String subStr = str.substring(selEndIndex - 1, selEndIndex);
                
                if (regEx.contains(subStr)) {
                    editable.delete(selEndIndex - 1, selEndIndex);
                    Toast.makeText(BaseHeadActivity.this, R.string.mine_nickname_cannot_symbol, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            
            if (txtMeasuredLenght > maxLenPixels && selEndIndex > 0) {
                // 删除多出来的字符
                ToastUtil.makeText(BaseHeadActivity.this, R.string.toast_nick_name_length_beyond, Toast.LENGTH_SHORT).show();
               
                // Trims one character per loop before the cursor until the measured width of str
                // up to endIndex fits. str is a snapshot taken before the deletes, and endIndex
                // counts down in step with them. Each delete runs this watcher again, which may
                // trim further, so the measure never goes past the text's current length.
                int endIndex = str.length();
                
                while ((this.editText.getPaint().measureText(str, 0, Math.min(endIndex, editable.length())) > maxLenPixels)) {
                    endIndex--;
                       
                    // 存在选中部分
                    if (selEndIndex > editable.length()) {
                        endIndex -= selEndIndex - editable.length();
                        selEndIndex = editable.length();
                    }
                    
                    editable.delete(selEndIndex - 1, selEndIndex);
                    selEndIndex--;
                }
            }
        }
    }
    
    private static final String TAG = "BaseHeadActivity";
    
    private boolean isEditingNickName = false;
    /**
     * 事件监听实现类
     */
    private GestureDetector mGestureDetector = null;
    /**
     * Set by onFling and read and reset by ResizeAnimation. In screen coordinates, positive values
     * mean a downward fling.
     */
    private float velocityY = 0;
    // 初始起点坐标
    private float startY;
    // 包含用于个人成绩显示的的RelativeLayout
    private RelativeLayout mRelativeLayout = null;
    // 初始头像高度
    private float minHeight = -1;
    // 第二档次个人头像高度
    private float mediumHeight = -1;
    // 最大个人头像高度
    private float maxHeight = -1;
    // 最初Touch按下时的高度
    private float startHeight = -1;
    
    /**
     * A {@link android.view.GestureDetector.SimpleOnGestureListener} constrainting the fling Action
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2,
                float velocityX, float velocityY) {
            BaseHeadActivity.this.velocityY = velocityY;
            LogUtils.i(TAG, "velocityY:" + velocityY);
            return super.onFling(motionEvent1, motionEvent2, velocityX, velocityY);
        }
    };
    
    private View nickNameView;
    private View portraitView;
    private View beyondView;
    protected boolean dispatched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        isEditingNickName = false;
        mGestureDetector = new GestureDetector(this, mGestureListener);
    }
    
    @Override
    protected void onResume() {
        // 设置头像高度
        setHeadHeight();
        super.onResume();
    }
    
    private void setHeadHeight() {
        
        // If the header is at minHeight it is left collapsed. Otherwise it is reset to the
        // portrait height, which also becomes the maximum drag height.
        float height = PortraitUtil.getPortraitHeightPixels(this);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.head_head_portrait).getParent();
        
        if (relativeLayout.getLayoutParams().height != (int) (minHeight)) {
            relativeLayout.getLayoutParams().height = (int) height;
            relativeLayout.requestLayout();
            relativeLayout.invalidate();
            maxHeight = height;
        }
        
    }

	protected void selectWeekRank() {
		Context context = BandApplication.getAppContext();
		// The fetch time is stored in seconds, the same unit as curTime, so the two can be
		// compared directly.
		int getRankTime = SharedPreferencesUtils.getSharedIntData(context, SharedPreferencesUtils.RANK_ME_GET_TIME);
		int curTime = (int)(System.currentTimeMillis() / 1000);
		int beijingDayStartSec = NspParamsFactory.getBeijingDayStartTimeSec(curTime);
		int myRank = SharedPreferencesUtils.getSharedIntData(context, SharedPreferencesUtils.RANK_ME);
		
		// A rank fetched after today's start, as given by
		// NspParamsFactory.getBeijingDayStartTimeSec, is reused. A positive rank is always reused.
		// A rank of zero or less is fetched again once 30 minutes have passed.
		if(getRankTime > beijingDayStartSec) {
		    if (myRank > 0)
		        return;
		    if (curTime - getRankTime < 30 * 60) {
		        // get beyond_x_person_per_week each 30 mins once
		        return;
		    }
		}

		
		String mToken = XUserManage.getToken(BandApplication
				.getAppContext());
		HttpManager.getRank(mToken, "2",
				new GetRankCallBack() {

					@Override
					public void onSuccess(List<RankItemEntity> rankedList) {
						// The first entry in the list is taken as the user's own rank. The people
						// beaten this week is that rank minus one, so rank 5 shows 4. A rank of 0
						// gives -1, which shows a blank.
						int myRank = rankedList.get(0).getRank();
						saveMyRank(myRank);
						setBeyondMePerWeekNumber(myRank - 1);
					}
					
					@Override
					public void onFail() {
						Log.e(TAG, "getRank Fail !");
					}
				});
	}
	
	/**
	 * Stores the rank and the current time in seconds. selectWeekRank reads both to decide whether
	 * to fetch again.
	 */
	public static void saveMyRank(int myRank) {
		Context context = BandApplication.getAppContext();
		int curTime = (int) (System.currentTimeMillis() / 1000);
		SharedPreferencesUtils.setSharedIntData(context, SharedPreferencesUtils.RANK_ME_GET_TIME, curTime);
		SharedPreferencesUtils.setSharedIntData(context, SharedPreferencesUtils.RANK_ME, myRank);
	}
    
    protected boolean onTouch(MotionEvent ev) {
        
        // The detector is fed first so that onFling has set velocityY before the ACTION_UP case
        // reads it and ResizeAnimation uses it.
        mGestureDetector.onTouchEvent(ev);
        
        switch (ev.getAction()) {
        
            case MotionEvent.ACTION_DOWN:
                dispatched = false;
                onTouchDown(ev.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                dispatched = true;
                onTouchMove(ev.getY());
                break;

            case MotionEvent.ACTION_UP:
                LogUtils.i(TAG, "(event.getY() - startY):" + (ev.getY() - startY)
                        + ", velocityY:" + velocityY);

                // A release less than 10 px from the start point with no fling counts as a tap, so
                // the caller gets false and can handle a click.
                if (Math.abs(ev.getY() - startY) < 10 && velocityY == 0) {
                    dispatched = false;
                } 

                onTouchUp(ev.getY());
                break;
                
        }

        // 事件是否被分发
        return dispatched;
    }
    
    /**
     * The expanded layout keeps the nickname's bottom spacing as padding. The collapsed layout
     * (below) moves the same dimension into the margin, so the total spacing stays the same.
     */
    private void setNickNameMarginToPadding() {
        setNickNamePaddingAndMargin(
                getResources().getDimensionPixelSize(R.dimen.target_nickname_margin_bottom), 0);
    }
    
    private void setNickNamePaddingToMargin() {
        setNickNamePaddingAndMargin(0,
                getResources().getDimensionPixelSize(R.dimen.target_nickname_margin_bottom));
    }
    
    /**
     * 设置NickName的Padding和Margin大小
     * @param paddingBottom
     * @param marginBottom
     */
    private void setNickNamePaddingAndMargin(int paddingBottom, int marginBottom) {
        nickNameView.setPadding(nickNameView.getPaddingLeft(), nickNameView.getPaddingTop(),
                nickNameView.getPaddingRight(), paddingBottom);
        
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)nickNameView.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, marginBottom);
        nickNameView.setLayoutParams(lp);
        nickNameView.requestLayout();
    }
    
    /**
     * 当Touch按下时调用
     * @param y Touch点的y坐标
     */
    private void onTouchDown(float y) {
        startY = y;
        // Views and heights are looked up once, on the first touch, when the layout has already
        // been measured.
        if (mRelativeLayout == null) {
            assignNickNameView();
            mRelativeLayout = ((RelativeLayout)findViewById(R.id.head_head_portrait).getParent());
            // Set margin to padding
            setNickNamePaddingToMargin();
            
            // Example: a nickname 60 px high, with margin_bottom 20 and a narrow margin of 8,
            // gives jianduHeight 40, minHeight 8·2+40 = 56 and mediumHeight 20+40 = 60.
            int jianduHeight = nickNameView.getHeight()
                    - getResources().getDimensionPixelSize(R.dimen.target_nickname_margin_bottom);
            minHeight = getResources().getDimensionPixelSize(
                    R.dimen.target_nickname_margin_vertical_narrow)
                    * 2
                    + jianduHeight;
            mediumHeight = getResources().getDimensionPixelSize(
                    R.dimen.target_nickname_margin_bottom)
                    + jianduHeight;
            
        }
        
        startHeight = mRelativeLayout.getHeight();
    }
    
    /**
     * 当Touch移动时调用
     * @param y Touch点的y坐标
     */
    private void onTouchMove(float y) {

        // Dragging down makes dY negative and the header taller. Example: startHeight 300, startY
        // 500 and y 540 give dY -40 and a height of 340.
        float dY = startY - y;

        float curHeight = startHeight - dY;

        // Out-of-range positions are ignored rather than clamped, so the header stays at the last
        // height that was in range.
        if (curHeight >= minHeight && curHeight <= maxHeight) {
            // 设置高度
            setPortraitRelativeLayoutParams(curHeight);
        }

    }
    
    private void setPortraitRelativeLayoutParams(float curHeight) {
        
        // Below mediumHeight the nickname is pinned to the bottom with a margin that shrinks to
        // the narrow margin at minHeight. Example: min 56, narrow 8 and height 58 give a bottom
        // margin of 10.
        if (curHeight < mediumHeight) {
            float marginBottom = curHeight - minHeight
                    + getResources().getDimensionPixelSize(
                            R.dimen.target_nickname_margin_vertical_narrow);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    nickNameView.getLayoutParams());
            layoutParams.bottomMargin = (int)marginBottom;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            nickNameView.setLayoutParams(layoutParams);
            nickNameView.requestLayout();
            
        }
        
        // 计算RelativeLayout内的子控件alpha值
        float alpha = 1 - (maxHeight - curHeight) / (maxHeight - minHeight);

        // 将alpha值进行逐渐递减的设置
        for (int i = 0; i < mRelativeLayout.getChildCount(); i++) {
            View view = mRelativeLayout.getChildAt(i);
            // The nickname is skipped so it stays fully visible while the portrait and notice
            // fade.
            if (view.getId() == R.id.head_nickname) {
                continue;
            }
            view.setAlpha(alpha);
        }
        
        // 设置RelativeLayout的Height
        mRelativeLayout.getLayoutParams().height = (int)curHeight;
        // 重绘布局
        mRelativeLayout.requestLayout();
    }
    
    /**
     * 当Touch抬起时调用
     * @param y Touch点的y坐标
     */
    private boolean onTouchUp(float y) {

        float dY = startY - y;
        boolean dispatched = false;
        
        // A release exactly where the touch started starts no animation. Any other release snaps
        // to one end of the range.
        if (dY == 0) {
            // DoNothing
        } else {
            
            float curHeight = startHeight - dY;
            ResizeAnimation animation;
            float thresholdHeight = (maxHeight + minHeight) / 2;
            float targetHeight = thresholdHeight > curHeight ? minHeight : maxHeight;
            // The animation's constructor chooses the final height from velocityY and the
            // midpoint, and it also resets the nickname's padding and margin to match.
            animation = new ResizeAnimation(mRelativeLayout, (int)targetHeight);

            mRelativeLayout.startAnimation(animation);
            dispatched = true;
        }
        
        return dispatched;
        
    }
	
	protected void setHeadPortraitClickable(boolean clickable) {
	    View headView = findViewById(R.id.head_rl);
	    // Checked for null because the current layout may have no head_rl view.
	    if(headView != null) {
	        headView.setClickable(clickable);
	    }
	}
	
	private void assignNickNameView() {
		// The lookup and the width watcher are added only once. Adding the watcher again on each
		// call would stack watchers, and each would trim the text again.
		if(nickNameView == null) {
		    nickNameView = findViewById(R.id.head_nickname);
		    EditText nickNameText = (EditText)nickNameView;
		    nickNameText.addTextChangedListener(new MaxLengthWatcher(700, nickNameText));
		}
	}
	
	private void startEditUserName() {
		
	    assignNickNameView();
	    nickNameView.setFocusable(true);
		nickNameView.setFocusableInTouchMode(true);
		nickNameView.requestFocus();
		
		isEditingNickName = true;
		
		InputMethodManager imm = (InputMethodManager) nickNameView.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested before the keyboard is shown, since showSoftInput acts on the view
		// that has focus.
		imm.showSoftInput(nickNameView, 0);
	}
	
	private void finishEditUserName() {
		
		assignNickNameView();
		nickNameView.setFocusable(false);
		isEditingNickName = false;
		InputMethodManager imm = (InputMethodManager) nickNameView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(nickNameView.getWindowToken(), 0);
		}
		
		// With no stored user info, a default record is created, so the name is always saved
		// somewhere.
		FD010UserInfoData data = UserInfoDB.getInstance().queryData();
		
		if(data == null) {
			data = FD010UserInfoData.createDefaultUserInfoData();
		}
		
		String userName = ((EditText)nickNameView).getText().toString();
		
		// An empty or all-blank name is not saved. The stored name, or the default name if none is
		// stored, is put back into the field and saved instead.
		if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(userName.trim())) {
		   Toast.makeText(BandApplication.getAppContext(), R.string.toast_nick_name_cannot_be_null, Toast.LENGTH_LONG).show();
		   if(data.getUserName() != null) {
		       userName = data.getUserName();
		   } else {
		       userName = getString(R.string.default_nick_name);
		   }
		   ((EditText)nickNameView).setText(userName);
		}
		
		data.setUserName(userName);
		UserInfoDB.getInstance().updateData(data);
	}
	
	/**
	 * 放置头像图片
	 */
	protected void setHeadPortraitBitmap(Bitmap bitmap) {
		if (portraitView == null) {
		    portraitView = findViewById(R.id.head_head_portrait);
		}
		// 放置头像
		((ImageView)portraitView).setImageBitmap(ImageUtils.getRadialGradientBitmap(bitmap));
	}
	
	protected void setNickName(CharSequence name) {
		assignNickNameView();
		((EditText)nickNameView).setText(name);
	}
	
	protected void setBeyondMePerWeekNumber(int number) {
	    if (beyondView == null) {
	        beyondView = findViewById(R.id.head_nickname_notice);
	    }
		String text = getString(R.string.head_beyond_me_per_week, number);
		// A negative count, as after a rank of 0, shows a single space instead of the formatted
		// message.
		if(number < 0) {
			text = " ";
		}
		((TextView)beyondView).setText(text);
	}
	
	/**
	 * Returns true when the click was used for nickname editing. While editing, any click in the
	 * header ends the edit and saves. Otherwise a click on the nickname or the notice starts
	 * editing.
	 */
	public boolean viewOnClick(View v) {
	    
		boolean handled = true;
		if(isEditingNickName) {
			finishEditUserName();
		} else if(v.getId() == R.id.head_nickname || v.getId() == R.id.head_nickname_notice) {
			startEditUserName();
		} else {
		    handled = false;
		}
		return handled;
	}
}
