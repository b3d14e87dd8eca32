package com.alteto.fd010.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.band.BandHost;
import com.alteto.fd010.band.StandInBand;
import com.alteto.fd010.service.BandService;
import com.alteto.fd010.ui.activity.BleScanActivity;
import com.alteto.fd010.ui.activity.LoginActivity;
import com.alteto.fd010.ui.activity.MainActivity;
import com.alteto.fd010.ui.activity.MineActivity;
import com.zensatix.net.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * 宿主：让 App 像在 Android 上一样运行，Robolectric 代替手机。
 * 启动替身服务器和替身手环，授予清单申请的权限，把 bindService 接到真的 BandService，
 * 启动清单里的启动入口；之后像系统一样把 App 打开的页面依次建起来、把关闭的页面销毁并把结果交回调用者。
 * 打开别的 App 的意图（浏览器、分享、相机、图库）记在 outside 里。
 */
public class AppHost {
    public static final String BAND_NAME = "FD010";
    public static final String BAND_MAC = "C8:0F:10:A1:B2:C3";

    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    public final StandInBand band;
    public final ServiceController<BandService> bandService;
    /** 打开别的 App 的意图 */
    public final List<Intent> outside = new ArrayList<>();

    private final List<Screen> stack = new ArrayList<>();
    /** 用户在别的 App（桌面、浏览器、相机……）里 */
    private boolean away;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /** 以 startActivityForResult 打开时的意图和打开它的页面 */
        final Intent requestIntent;
        final Activity caller;
        /** 窗口已得到过焦点 */
        boolean focused;

        Screen(ActivityController<? extends Activity> controller, Intent requestIntent, Activity caller) {
            this.controller = controller;
            this.requestIntent = requestIntent;
            this.caller = caller;
        }
    }

    private AppHost() throws IOException {
        // 动画的帧跟着时钟走，不自己把时钟往前推
        ShadowChoreographer.setPaused(true);
        // 视图动画像手机上一样在画每一帧时往前走（见 drawFrame）
        ShadowView.setUseRealViewAnimations(true);
        server = StandInServer.start();
        band = BandHost.start(BAND_NAME, BAND_MAC, -50);
        band.setBattery(80);
        bandService = BandHost.registerBandService();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 准备好替身和权限，App 还没有打开页面 */
    public static AppHost start() throws IOException {
        return new AppHost();
    }

    /** 像点击桌面图标一样打开启动入口 */
    public Activity launch(Class<? extends Activity> entry) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, entry).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stack.add(new Screen(Robolectric.buildActivity(entry, intent).setup(), null, null));
        settle();
        return current();
    }

    /**
     * 像新用户一样从登录页开始：注册帐号、登录、搜索并连接手环、在资料页点完成，回到主页。
     */
    public MainActivity signUpAndBind(String phone, String password) {
        waitFor(LoginActivity.class);
        click(R.id.bt_login_register);
        type(R.id.ed_register_account, phone);
        type(R.id.ed_register_code, "1234");
        type(R.id.ed_register_password, password);
        click(R.id.bt_register_submit);
        waitFor(LoginActivity.class);
        type(R.id.ed_login_password, password);
        click(R.id.bt_login_login);
        waitFor(BleScanActivity.class);
        click(R.id.scan_btn_ble_search);
        advance(8000);
        click(R.id.scan_btn_mac);
        advance(3000);
        waitFor(MineActivity.class);
        click(R.id.mine_list_next_btn);
        return waitFor(MainActivity.class);
    }

    /** 最上面的页面 */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** 一帧的时间 */
    private static final Duration FRAME = Duration.ofMillis(16);

    /** 主线程运行一帧，打开新页面、关闭结束的页面，直到不再变化 */
    public void settle() {
        boolean changed = true;
        while (changed | focusTop()) {
            drawFrame();
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            changed = openStarted() | closeFinished();
        }
    }

    /** 最上面页面的窗口第一次画出来后得到焦点（onWindowFocusChanged），像窗口管理器那样 */
    private boolean focusTop() {
        if (stack.isEmpty() || away) {
            return false;
        }
        Screen top = stack.get(stack.size() - 1);
        Activity activity = top.controller.get();
        if (top.focused || activity.isFinishing() || !activity.getWindow().getDecorView().isAttachedToWindow()) {
            return false;
        }
        top.focused = true;
        top.controller.windowFocusChanged(true);
        return true;
    }

    /**
     * 像屏幕刷新一样把最上面的窗口画一帧（只记录，不出像素）：视图动画、抽屉的拉出、平滑滚动都在画的时候往前走
     */
    private void drawFrame() {
        Activity top = current();
        if (top == null || away || top.isFinishing()) {
            return;
        }
        drawWindow(top.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            drawWindow(dialog.getWindow().getDecorView());
        }
    }

    private static void drawWindow(View root) {
        if (!root.isAttachedToWindow() || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        // 动画按这一帧的时间计算（手机上由 ViewRootImpl 在画之前设置）
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Picture picture = new Picture();
        root.draw(picture.beginRecording(root.getWidth(), root.getHeight()));
        picture.endRecording();
    }

    /** 时间前进 ms 毫秒（延时消息、动画、定时器），其间一帧一帧地画 */
    public void advance(long ms) {
        for (long done = 0; done < ms; done += FRAME.toMillis()) {
            drawFrame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(FRAME.toMillis(), ms - done)));
        }
        settle();
    }

    /** 等待后台线程（网络）的结果，其间主线程照常运行；30 秒内没等到则失败 */
    public void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        settle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + describe());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
    }

    public <T extends Activity> T waitFor(Class<T> screen) {
        waitFor(() -> screen.isInstance(current()));
        return screen.cast(current());
    }

    public View view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : current().findViewById(id);
    }

    /** 像手指一样点击（对话框在上面时点对话框里的） */
    public void click(int id) {
        View view = view(id);
        if (view == null || !view.isShown()) {
            throw new AssertionError("no visible view " + app.getResources().getResourceEntryName(id) + " on " + describe());
        }
        view.performClick();
        settle();
    }

    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        settle();
    }

    /** 手指在视图上从右向左划过（翻到下一页） */
    public void swipeLeft(int id) {
        View view = view(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float from = at[0] + view.getWidth() * 0.9f;
        float to = at[0] + view.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        advance(1000);
    }

    /** 用户从别的 App 回到本 App（带回别的 App 的结果时交给打开它的页面） */
    public void bringToFront(int resultCode, Intent data) {
        Activity top = current();
        ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
        if (forResult != null) {
            shadowOf(top).receiveResult(forResult.intent, resultCode, data);
        }
        if (away) {
            away = false;
            topController().restart().start().resume();
        }
        settle();
    }

    public void bringToFront() {
        bringToFront(Activity.RESULT_CANCELED, null);
    }

    /** 按下并松开返回键 */
    public void back() {
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** 按 Home 键：系统广播关闭系统对话框（reason homekey），App 退到后台；bringToFront() 回来 */
    public void home() {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        if (!away) {
            topController().pause().stop();
            away = true;
        }
        settle();
    }

    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (!activity.isDestroyed()) {
                stack.get(i).controller.pause().stop().destroy();
            }
        }
        stack.clear();
        bandService.destroy();
        server.stop();
    }

    private boolean openStarted() {
        boolean opened = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Activity caller = current();
            Intent requestIntent = null;
            if (caller != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(caller).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == intent) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    requestIntent = intent;
                }
            }
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                    component = new ComponentName(app, info.activityInfo.name);
                }
            }
            if (component == null || !app.getPackageName().equals(component.getPackageName())) {
                outside.add(intent);
                if (caller != null && !caller.isFinishing() && !away) {
                    topController().pause().stop();
                    away = true;
                }
                continue;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                clearTop(component.getClassName());
            }
            if (caller != null && !caller.isFinishing() && !away) {
                topController().pause().stop();
            }
            away = false;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
                stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), requestIntent, caller));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            opened = true;
        }
        return opened;
    }

    private void clearTop(String className) {
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass().getName().equals(className)) {
                for (int j = i; j < stack.size(); j++) {
                    stack.get(j).controller.get().finish();
                }
                return;
            }
        }
    }

    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) {
                screen.controller.pause();
            }
            screen.controller.stop().destroy();
            if (screen.requestIntent != null && !screen.caller.isDestroyed()) {
                shadowOf(screen.caller).receiveResult(screen.requestIntent,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (wasTop && !away && !stack.isEmpty() && !current().isFinishing()) {
                topController().restart().start().resume();
            }
            closed = true;
        }
        return closed;
    }

    private ActivityController<? extends Activity> topController() {
        return stack.get(stack.size() - 1).controller;
    }

    /** 显示的页面、对话框和提示及其中看得见的文字 */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity activity = current();
        sb.append("screen: ").append(activity == null ? "none" : activity.getClass().getSimpleName());
        if (activity != null) {
            texts(activity.getWindow().getDecorView(), sb);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("\ndialog:");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("\nlatest toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        for (Intent intent : outside) {
            sb.append("\nopened outside the app: ").append(intent);
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append("\n  ").append(text.toString().trim().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    /** 把当前页面（和上面的对话框）画成 PNG（需要 Robolectric 的 NATIVE 图形模式） */
    public File screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(100, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f,
                    (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
