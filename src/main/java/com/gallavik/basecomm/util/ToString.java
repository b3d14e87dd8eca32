/*
 * Logs each element of a list under a numbered separator through LogUtils.d while DEBUG is true,
 * and logs an error instead when the list is null or empty.
 */
package com.gallavik.basecomm.util;

import java.util.List;

public class ToString {
    private static boolean DEBUG = true; 
    
    public static void listToPrint(List<?> listClass) {
        if (listClass == null || listClass.size() == 0){
            LogUtils.e("---listToPrint--", "your list is null or size is zero!");
        }else {
            for (int i = 0; i < listClass.size(); i++) {
                StringBuilder str = new StringBuilder();
                str.append("---------------------"+i+"----------------------");
                str.append("\n");
                // Each element's toString is called, so a null element throws
                // NullPointerException.
                str.append(" [ "+i+" ] "+listClass.get(i).toString());
                str.append("\n");
                if (DEBUG) {
                    LogUtils.d("---listToPrint--", str.toString());
                }
            }
        }
       
    }


}
