/*
 * Keeps one shared Toast so that a new message cancels the one still showing. Each constructor
 * cancels the static mToast and makes a new one, and show displays whichever was made last.
 */
package com.alteto.fd010.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Static, so it is shared by every instance.
     */
    private static Toast mToast;

    public ToastUtil(Context context, View view){
        cancelToast();
        mToast = new Toast(context);
        mToast.setView(view);
    }

    private ToastUtil(Context context, CharSequence text, int duration) {
        cancelToast();
        mToast = Toast.makeText(context, text, duration);
    }

    private void cancelToast(){
        if(mToast != null){
            mToast.cancel();
            mToast = null;
        }
    }

    public Toast getToast(){
        return mToast;
    }

    public static ToastUtil makeText(Context context, CharSequence text, int duration) {
        return new ToastUtil(context, text, duration);
    }

    /**
     * Looks up the text through the context's resources, so an unknown id throws
     * NotFoundException.
     */
    public static ToastUtil makeText(Context context, int resId, int duration)
            throws Resources.NotFoundException {

        CharSequence text = context.getResources().getText(resId);
        return new ToastUtil(context,text,duration);
    }

    public void show(){
        // Shows the toast made most recently by any instance, which may not be this one's.
        mToast.show();
    }
}
