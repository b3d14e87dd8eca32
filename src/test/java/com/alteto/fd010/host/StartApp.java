/*
 * Runs the app under Robolectric as a scripted session: it resolves the launcher activity named by
 * app.entry, launches it through AppHost, then replays each ';'-separated step from app.steps.
 * After the launch and after every step it prints the host's description of the screen and saves a
 * screenshot. The kind of step is chosen by checking its text in a fixed order, and the host is
 * stopped in a finally block even when a step throws.
 */
package com.alteto.fd010.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * App 的启动（README 的启动命令）：-Dapp.entry 选清单里的启动入口（默认 WelcomeActivity，工厂测试为
 * TestEntryActivity），-Dapp.steps 是用 ';' 分开的用户操作：视图 id 名为点击，id=文字 为输入，+毫秒 为等待，
 * <id 为在该视图上向左划，back 为返回键，~页面名 为等到该页面出现。每一步后打印显示的页面和文字，并把画面写到 target/app-start/。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.start();
        try {
            // The name is matched against the app's own launcher activities, so an activity
            // without a launcher entry cannot be started this way.
            host.launch(entry(host, System.getProperty("app.entry", "WelcomeActivity")));
            // Number 0 is the screen right after launch; user steps are numbered from 1, so
            // pictures sort in the order they were taken.
            show(host, 0, "start");
            String steps = System.getProperty("app.steps", "").trim();
            int n = 1;
            // An unset or blank property gives no steps, so only the launch screen is shown.
            for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
                step = step.trim();
                // The checks run in this order, so the prefixes win over '='. For example "+500"
                // advances 500 ms, and "<list" swipes on view "list".
                if (step.equals("back")) {
                    host.back();
                } else if (step.startsWith("+")) {
                    host.advance(Long.parseLong(step.substring(1)));
                } else if (step.startsWith("<")) {
                    host.swipeLeft(id(host, step.substring(1)));
                } else if (step.startsWith("~")) {
                    String screen = step.substring(1);
                    // Polls until the current activity's simple class name equals the text after
                    // '~', for example "~MainActivity".
                    host.waitFor(() -> host.current() != null && host.current().getClass().getSimpleName().equals(screen));
                } else if (step.contains("=")) {
                    // Splits at the first '=', so the typed text may itself contain '='. For
                    // example "note=a=b" types "a=b" into view "note".
                    host.type(id(host, step.substring(0, step.indexOf('='))), step.substring(step.indexOf('=') + 1));
                } else {
                    host.click(id(host, step));
                }
                // Numbered after the step runs, so each picture shows the result of that step.
                show(host, n++, step);
            }
        } finally {
            host.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> entry(AppHost host, String name) throws ClassNotFoundException {
        // Limited to this app's package, so launcher activities of other installed packages cannot
        // match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName());
        for (ResolveInfo info : host.app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // Accepts the full class name or just the part after the last package dot. For example
            // "WelcomeActivity" matches "x.y.WelcomeActivity". The first match in query order is
            // returned.
            if (info.activityInfo.name.equals(name) || info.activityInfo.name.endsWith("." + name)) {
                return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            }
        }
        throw new IllegalArgumentException("no launcher entry " + name);
    }

    private static int id(AppHost host, String name) {
        // getIdentifier returns 0 when no id resource has that name, which is turned into an error
        // naming the missing id.
        int id = host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no view id " + name);
        }
        return id;
    }

    private static void show(AppHost host, int n, String step) throws Exception {
        // The file name uses the current activity's class name, so an activity must be showing
        // after every step. For example step 2 on MainActivity writes
        // target/app-start/2-MainActivity.png.
        File png = host.screenshot(new File("target/app-start/" + n + "-" + host.current().getClass().getSimpleName() + ".png"));
        System.out.println("== " + n + ": " + step + "\n" + host.describe() + "\n(picture: " + png + ")");
    }
}
