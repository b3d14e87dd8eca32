package com.alteto.fd010.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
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

    /**
     * The last element is the top screen; openStarted appends to it, and closeFinished and
     * clearTop take screens off it.
     */
    private final List<Screen> stack = new ArrayList<>();
    /** 用户在别的 App（桌面、浏览器、相机……）里 */
    private boolean away;
    /** 系统下载服务处理的下一个下载请求 */
    private long nextDownload;

    /**
     * One opened activity, plus what closeFinished needs to return its result to the caller.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /** 以 startActivityForResult 打开时的意图和打开它的页面 */
        final Intent requestIntent;
        /**
         * Both caller and requestIntent are null for the launched entry; requestIntent is also
         * null for screens not started for a result.
         */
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
        // 视图动画像手机上一样在画每一帧时往前走（见 frame）
        ShadowView.setUseRealViewAnimations(true);
        // The server and band are up before BandService is registered, and the whole setup happens
        // before any activity exists.
        server = StandInServer.start();
        band = BandHost.start(BAND_NAME, BAND_MAC, -50);
        band.setBattery(80);
        bandService = BandHost.registerBandService();
        try {
            // Granting every permission the manifest requests means the app's runtime permission
            // checks succeed without any prompt.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // 系统的下载服务（DownloadManager 所在的包）已安装
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        // The package manager can now find this package by name, as it would on a phone.
        shadowOf(app.getPackageManager()).installPackage(downloads);
    }

    /** 准备好替身和权限，App 还没有打开页面 */
    public static AppHost start() throws IOException {
        return new AppHost();
    }

    /** 像点击桌面图标一样打开启动入口 */
    public Activity launch(Class<? extends Activity> entry) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, entry).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() takes the activity through create, start, resume and visible; settle then
        // handles whatever the entry started.
        stack.add(new Screen(Robolectric.buildActivity(entry, intent).setup(), null, null));
        settle();
        return current();
    }

    /**
     * 像新用户一样从登录页开始：注册帐号、登录、搜索并连接手环、在资料页点完成，回到主页。
     */
    public MainActivity signUpAndBind(String phone, String password) {
        signUpAndLogIn(phone, password);
        click(R.id.scan_btn_ble_search);
        // Advancing time lets the scan run for 8 s of looper time before the MAC button is
        // clicked, then 3 s after it.
        advance(8000);
        click(R.id.scan_btn_mac);
        advance(3000);
        waitFor(MineActivity.class);
        click(R.id.mine_list_next_btn);
        return waitFor(MainActivity.class);
    }

    /** 从登录页注册帐号并登录，到搜索手环页 */
    public BleScanActivity signUpAndLogIn(String phone, String password) {
        waitFor(LoginActivity.class);
        click(R.id.bt_login_register);
        type(R.id.ed_register_account, phone);
        type(R.id.ed_register_code, "1234");
        type(R.id.ed_register_password, password);
        click(R.id.bt_register_submit);
        waitFor(LoginActivity.class);
        type(R.id.ed_login_password, password);
        click(R.id.bt_login_login);
        return waitFor(BleScanActivity.class);
    }

    /** 最上面的页面 */
    public Activity current() {
        // Returns null before launch and after stop, which frame, focusTop and describe all check
        // for.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** 一帧的时间 */
    private static final Duration FRAME = Duration.ofMillis(16);

    /** 主线程运行一帧并画出来，打开新页面、关闭结束的页面，直到不再变化 */
    public void settle() {
        boolean changed = true;
        // The non-short-circuit | makes focusTop and every step on the next line run on each pass;
        // with || a true result would skip the rest. The loop runs at least one frame.
        while (changed | focusTop()) {
            frame(FRAME.toMillis());
            changed = openStarted() | closeFinished() | completeDownloads();
        }
    }

    /** 时间前进 ms 毫秒（延时消息、动画、定时器），一帧一帧地走 */
    public void advance(long ms) {
        // Time moves in frame-sized steps; for example, 40 ms becomes frames of 16, 16 and 8, then
        // settle. A value of 0 or less only settles.
        for (long left = ms; left > 0; left -= FRAME.toMillis()) {
            frame(Math.min(left, FRAME.toMillis()));
        }
        settle();
    }

    /** 最上面页面的窗口第一次画出来后得到焦点（onWindowFocusChanged），像窗口管理器那样 */
    private boolean focusTop() {
        if (stack.isEmpty() || away) {
            return false;
        }
        Screen top = stack.get(stack.size() - 1);
        Activity activity = top.controller.get();
        // Each screen gets focus once, and only after its decor view is attached, the same gate
        // the window manager uses for the first draw.
        if (top.focused || activity.isFinishing() || !activity.getWindow().getDecorView().isAttachedToWindow()) {
            return false;
        }
        top.focused = true;
        top.controller.windowFocusChanged(true);
        return true;
    }

    /**
     * 时钟走 ms 毫秒，再像屏幕刷新一样把最上面的窗口（和上面的对话框）画一帧（只记录，不出像素）：
     * 视图动画、抽屉的拉出、平滑滚动都在画的时候往前走
     */
    private void frame(long ms) {
        // The clock is paused, so idleFor both moves it forward and runs every main-looper task
        // that falls due, before anything is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Activity top = current();
        if (top == null || away || top.isFinishing()) {
            return;
        }
        drawWindow(top.getWindow().getDecorView());
        Dialog dialog = dialogOnTop();
        if (dialog != null) {
            drawWindow(dialog.getWindow().getDecorView());
        }
    }

    private static void drawWindow(View root) {
        // Views that are not invalidated, not attached or not yet laid out are not drawn; a zero
        // size could not be recorded.
        if (!root.isDirty() || !root.isAttachedToWindow() || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        // 动画按这一帧的时间计算（手机上由 ViewRootImpl 在画之前设置）
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        // A Picture only records the draw calls, so draw code and animations run without any
        // pixels being produced.
        Picture picture = new Picture();
        root.draw(picture.beginRecording(root.getWidth(), root.getHeight()));
        picture.endRecording();
    }

    /** 等待后台线程（网络）的结果，其间主线程照常运行；30 秒内没等到则失败 */
    public void waitFor(BooleanSupplier done) {
        // The deadline uses wall-clock time, not looper time; sleeping 10 ms gives background
        // threads CPU time, and settle keeps the main thread going between checks. On timeout,
        // describe() is added to the error.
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
        // The cast cannot fail, because the loop exits only once the current screen is an instance
        // of the class.
        return screen.cast(current());
    }

    /** 显示在最上面页面上的对话框（下面页面的对话框被上面的页面盖住） */
    private Dialog dialogOnTop() {
        // Only the most recent dialog is checked. Its context is unwrapped through ContextWrappers
        // to find the owning Activity; a dialog whose context is not an activity counts as on top.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context context = dialog == null ? null : dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return dialog != null && dialog.isShowing() && (!(context instanceof Activity) || context == current()) ? dialog : null;
    }

    public View view(int id) {
        // Lookup order is the showing popup, then the dialog on top, then the current activity, so
        // views in the overlay take precedence over the same id underneath.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View view = popup != null && popup.isShowing() ? popup.getContentView().findViewById(id) : null;
        Dialog dialog = dialogOnTop();
        if (view == null && dialog != null) {
            view = dialog.findViewById(id);
        }
        return view != null ? view : current().findViewById(id);
    }

    /** 像手指一样点击（弹出菜单或对话框在上面时点其中的） */
    public void click(int id) {
        View view = view(id);
        // isShown also requires every ancestor to be visible; the error names the id's resource
        // entry and dumps the screen.
        if (view == null || !view.isShown()) {
            throw new AssertionError("no visible view " + app.getResources().getResourceEntryName(id) + " on " + describe());
        }
        view.performClick();
        settle();
    }

    /** 点击列表（ListView、GridView）的第 position 行 */
    public void clickItem(int id, int position) {
        AdapterView<?> list = (AdapterView<?>) view(id);
        // Child indices count from the first visible row; for example, position 12 with first
        // visible 10 is child 2. A row that is off screen is passed as a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        settle();
    }

    /** 列表（ListView）里每一行的内容 */
    public List<String> rows(int id) {
        ListAdapter adapter = ((ListView) view(id)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }

    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        settle();
    }

    /** 手指在视图上从右向左划过（翻到下一页） */
    public void swipeLeft(int id) {
        // The finger moves from 90% to 10% of the width at mid-height, in ten 10 ms steps, so the
        // motion is fast.
        gesture(id, 0.9f, 0.5f, 0.1f, 0.5f, 10);
    }

    /** 手指在视图上从上向下拉（下拉刷新） */
    public void pullDown(int id) {
        gesture(id, 0.5f, 0f, 0.5f, 0.9f, 10);
    }

    /** 手指按在视图中间，慢慢拖过 (dx, dy) 像素再抬起，不算快速滑动（滚轮、滑条）；dx、dy 为 0 时是轻点 */
    public void drag(int id, float dx, float dy) {
        View view = view(id);
        // Pixels become fractions of the view; for example, width 200 and dx 50 give an end point
        // of 0.5 + 0.25 = 0.75. Steps of 1000 ms keep the motion slow.
        gesture(id, 0.5f, 0.5f, 0.5f + dx / view.getWidth(), 0.5f + dy / view.getHeight(), 1000);
    }

    /** 手指从视图上 (fromX, fromY) 处（按视图宽高的比例）分十步移到 (toX, toY) 再抬起，每步 stepMs 毫秒 */
    private void gesture(int id, float fromX, float fromY, float toX, float toY, long stepMs) {
        View view = view(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Coordinates are in window space because the events go to the root view.
        float x0 = at[0] + view.getWidth() * fromX, y0 = at[1] + view.getHeight() * fromY;
        float x1 = at[0] + view.getWidth() * toX, y1 = at[1] + view.getHeight() * toY;
        // Every event shares down time t, and event times advance by stepMs while the looper is
        // idled by the same amount, so timing-based gesture code sees consistent times.
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMs, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 11 * stepMs, MotionEvent.ACTION_UP, x1, y1, 0));
        // The extra second lets any fling or animation started by the gesture run out before
        // control returns.
        advance(1000);
    }

    /** 用户从别的 App 回到本 App（带回别的 App 的结果时交给打开它的页面） */
    public void bringToFront(int resultCode, Intent data) {
        Activity top = current();
        ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
        // Only the top screen's queue is searched; the first entry that was started for a result
        // gets resultCode and data.
        while (forResult != null && forResult.requestCode < 0) { // 不要结果的打开（startActivity）
            forResult = shadowOf(top).getNextStartedActivityForResult();
        }
        if (forResult != null) {
            shadowOf(top).receiveResult(forResult.intent, resultCode, data);
        }
        // Resuming happens only if the app was actually in the background, so calling this while
        // in front only delivers the result and settles.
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
        // Both halves of the key press are sent, like a real press, each to whatever activity is
        // current at that moment.
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** 按 Home 键：系统广播关闭系统对话框（reason homekey），App 退到后台；bringToFront() 回来 */
    public void home() {
        // The broadcast goes out before the pause and stop; a second home() while away only sends
        // it again.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        if (!away) {
            topController().pause().stop();
            away = true;
        }
        settle();
    }

    public void stop() {
        // 像 App 的进程结束一样收起还显示着的对话框，单例里留下的对话框不再是显示着的
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Screens are torn down from the top down, skipping any already destroyed; the service and
        // server are stopped after all activities.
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
        // Drains every queued start in order; caller is re-read on each pass, so if A starts B and
        // C in one turn, C's caller is B.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Activity caller = current();
            ComponentName component = intent.getComponent();
            if (component == null) {
                // An implicit intent that resolves to an activity in this package is treated like
                // an explicit one.
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                    component = new ComponentName(app, info.activityInfo.name);
                }
            }
            // An intent for another app is recorded, and the app is backgrounded at most once
            // until it comes to the front again.
            if (component == null || !app.getPackageName().equals(component.getPackageName())) {
                outside.add(intent);
                if (caller != null && !caller.isFinishing() && !away) {
                    topController().pause().stop();
                    away = true;
                }
                continue;
            }
            // 别的 App 的结果由 bringToFront 交回，本 App 的页面的结果在它关闭时交回
            Intent requestIntent = null;
            if (caller != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(caller).peekNextStartedActivityForResult();
                // Matching by identity means the for-result entry is consumed only for this same
                // intent; any other entries stay queued for bringToFront.
                if (forResult != null && forResult.intent == intent) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    requestIntent = intent;
                }
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // This runs before the new screen is added, so only the existing instance and the
                // screens above it are finished; closeFinished removes them in the same settle
                // pass.
                clearTop(component.getClassName());
            }
            if (caller != null && !caller.isFinishing() && !away) {
                topController().pause().stop();
            }
            // Opening one of the app's own screens brings the app back to the front.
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

    /**
     * 像系统的下载服务一样处理 DownloadManager 收到的请求：取下请求的地址写到目标文件，
     * 记下成功或失败，再广播 ACTION_DOWNLOAD_COMPLETE
     */
    private boolean completeDownloads() {
        // Requests are taken by consecutive ids starting at nextDownload and stop at the first id
        // that has no request.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        boolean completed = false;
        DownloadManager.Request request;
        while ((request = downloads.getRequest(nextDownload)) != null) {
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            // The URL is actually fetched; any IOException marks the download failed, and the
            // completion broadcast is still sent.
            try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                byte[] bytes = in.readAllBytes();
                Files.write(new File(shadow.getDestination().getPath()).toPath(), bytes);
                shadow.setTotalSize(bytes.length);
                shadow.setBytesSoFar(bytes.length);
                shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                shadow.setStatus(DownloadManager.STATUS_FAILED);
            }
            // The post-increment reports the current id and then moves on to the next one.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, nextDownload++));
            completed = true;
        }
        return completed;
    }

    private void clearTop(String className) {
        // The oldest matching instance is found, and it and every screen above it are finished.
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
        // Going from the top down keeps the indices still to visit valid after a removal; only the
        // top screen is resumed, so only it gets paused.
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
            // The result code and intent the finished activity set are passed to its caller,
            // unless the caller was destroyed.
            if (screen.requestIntent != null && !screen.caller.isDestroyed()) {
                shadowOf(screen.caller).receiveResult(screen.requestIntent,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            // The new top is resumed only when the top screen closed, the app is in front, and the
            // new top is not itself finishing; a finishing top is removed later in this same loop.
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
        // The summary is used in the failure messages of click and waitFor.
        StringBuilder sb = new StringBuilder();
        Activity activity = current();
        sb.append("screen: ").append(activity == null ? "none" : activity.getClass().getSimpleName());
        if (activity != null) {
            texts(activity.getWindow().getDecorView(), sb);
        }
        Dialog dialog = dialogOnTop();
        if (dialog != null) {
            sb.append("\ndialog:");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            sb.append("\npopup:");
            texts(popup.getContentView(), sb);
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
        // Hidden subtrees are skipped. Any TextView, including buttons and edit fields, adds its
        // trimmed text on a single line; a TextView is not descended into.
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
        // The bitmap is at least 1×1, since createBitmap rejects zero sizes; this needs
        // Robolectric's native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialogOnTop();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            // A dialog is drawn centred over a translucent black scrim, as a phone shows it.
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
