/*
 * Keeps a static stack of open activities that screens add and remove themselves from, with the
 * most recently added one treated as the current activity. The finish methods call finish() on
 * activities and drop them from the stack. exitApp also kills the process, while exitActivity only
 * finishes the activities. hideKeyboard and isMainActivity both read the top of the stack.
 */
package com.alteto.fd010;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Stack;

public class ActManger {
	private static ActManger actManger;

	private ActManger() {
	}

	public static ActManger getInstance() {
		if (actManger == null) {
			actManger = new ActManger();
		}
		return actManger;
	}

	/**
	 * The stack is static, so every caller sees the same stack whether or not it goes through
	 * getInstance.
	 */
	public static Stack<Activity> actStack = new Stack<Activity>();

	public void addAct(Activity act) {
		actStack.add(act);
	}

	public void removeAct(Activity act) {
		actStack.remove(act);
	}

	public Activity getCurAct() {
		return actStack.size() > 0 ? actStack.lastElement() : null;
	}

	public void finishAct() {
		finishAct(actStack.lastElement());
	}

	public void finishAct(Class<?> cls) {
		// The loop runs over a copy because finishAct(Activity) removes entries from actStack
		// while the loop is running, and only the exact class matches, not subclasses.
		for (Activity activity : new ArrayList<Activity>(actStack)) {
			// 如果栈中有同类型的activity则全部关闭
			if (activity.getClass().equals(cls)) {
				finishAct(activity);
			}
		}
	}

	public void finishAct(Activity activity) {
		if (activity != null) {
			activity.finish();
			actStack.remove(activity);
		}
	}

	public void finishAllAct() {
		for (int i = 0; i < actStack.size(); i++) {
			Activity act = actStack.get(i);
			if (act != null) {
				act.finish();
			}
		}
		// finish() only asks each activity to close, so the loop leaves the stack alone and clears
		// it once afterwards, which avoids skipping entries by removing while indexing.
		actStack.clear();
	}

	public void exitApp(Context context) {
		finishAllAct();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void exitActivity(Context context) {
		finishAllAct();
	}

	public void hideKeyboard(View v) {
		if (v == null) {
			// When no view is passed, the focused view of the top activity is used, and nothing
			// happens if no view has focus.
			v = actManger.getCurAct().getCurrentFocus();
			if (v == null) {
				return;
			}
		}
		InputMethodManager im = (InputMethodManager) actManger.getCurAct()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static int getActSize() {
		return actStack.size();
	}

	public static boolean isMainActivity() {
		// The check matches on the class name text, so any top activity whose class name contains
		// MainActivity counts.
		return (ActManger.getInstance() != null
				&& ActManger.getInstance().getCurAct() != null && ActManger
				.getInstance().getCurAct().getClass().toString()
				.contains("MainActivity")) ? true : false;
	}
}
