/*
 * Static helpers: MD5 digests of bytes or streams, MAC address format checks, little-endian byte
 * decoding, a timed wait on a Future, year-based age conversion, "hh:mm" parsing and a digit
 * check. None of them keep state between calls.
 */
package com.gallavik.basecomm.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Computes a cryptographic digest of the provided byte array. Currently
     * it is MD5 hash.
     * 
     * @param bin
     * @return
     */
    public static byte[] getDigest(byte[] bin) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            
            // The result is the 16-byte MD5 hash; any exception from lookup or hashing becomes
            // UnsupportedOperationException.
            return md.digest(bin);
        } catch (Exception e) {
            throw new UnsupportedOperationException("MD5 algorithm not " +
                    "available on this device.");
        }        
    }
    
    /**
     * Reads the stream to its end and returns the MD5 of what it contains.
     */
    public static byte[] getDigest(InputStream is) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            DigestInputStream dis = new DigestInputStream(is, md);
            byte[] buffer = new byte[4096];
            // Reading through DigestInputStream feeds each byte to md, so the loop body is empty;
            // the stream is read to its end but not closed here.
            while (dis.read(buffer) != -1) {
            }
            
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException("MD5 algorithm not " +
                    "available on this device.");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    public static boolean validateMac(String macAddress) {
        boolean valid = false;
        
        if (macAddress != null) {
            Pattern p = Pattern.
                    compile("^([a-fA-F0-9]{2}[:-]){5}[a-fA-F0-9]{2}$");
            Matcher m = p.matcher(macAddress);
            Pattern p2 = Pattern.
                    compile("^([a-fA-F0-9]{4}\\.){2}[a-fA-F0-9]{2}$");
            Matcher m2 = p2.matcher(macAddress);
            
            valid = m.find() || m2.find();
        }
        return valid;
    }
    
    public static int byteArraytoInt(final byte[] bytes, int off, int len) {
    	int val = 0;
    	for (int i = 0; i < len; i++) {
    	    // Little-endian: byte i goes to bits 8*i, taken unsigned.
    	    val |= ((bytes[off + i] & 0xFF) << (8 * i));
    	}
    	// Example: bytes {0x01, 0x02} with off 0 and len 2 give 0x0201, which is 513; a len above
    	// 4 shifts past 32 bits and Java masks the shift count.
    	return val;
    }
    
    public static <T> T retrieveFuture(Future<T> future, String tag,
            long timeout, TimeUnit unit) {        
        T value = null;
        if (future == null) {
            return null;
        }
        try {
            value = future.get(timeout, unit);
        } catch (InterruptedException e) {
            Log.d(tag, "Interrupted while waiting for response", e);
        } catch (ExecutionException e) {
            Log.d(tag, "Caught execution exception, this should never happen",
                    e);
        } catch (TimeoutException e) {
            Log.d(tag, "Timed out waiting for a response, device is " +
                		"probably uncontactable", e);
        }
        // Null comes back for a null future, interruption, execution failure or timeout, so
        // callers cannot tell these apart from a future whose result is null.
        return value;
    }
    
    /**
     * 计算年龄
     * @param birthday
     * @return age
     */
    public static String birthdayToage(String birthday){
    	// Only the first four characters are read as the year, so month and day are ignored and
    	// the age can be one year high; a string shorter than 4 characters throws.
    	String birthday_Year = birthday.substring(0, 4);
    	Calendar mCal = Calendar.getInstance();
    	int NowYear = mCal.get(Calendar.YEAR);
    	return Integer.toString(NowYear-Integer.parseInt(birthday_Year));
    }

    /**
     * 根据年龄计算年份
     * @param age
     * @return birthday
     */
    public static String ageTobirthday(String age){
    	Calendar mCal = Calendar.getInstance();
    	int NowYear = mCal.get(Calendar.YEAR);
    	int birthYear = NowYear-Integer.parseInt(age);
    	// Returns the birth year followed by the fixed suffix "0101", so birthdayToage on the
    	// result gives back the same age.
    	return birthYear+"0101";
    }
    
    public static int stringTimeToIntTime(String str){
    	int res = 0;
        try {
            String[] datas = str.split(":");
            // Converts "hh:mm" to minutes, for example "08:30" gives 8*60 + 30 = 510; a missing
            // ":" or a non-number is logged and returns 0.
            res = Integer.parseInt(datas[0])*60 + Integer.parseInt(datas[1]);
        } catch (Exception e) {
            Log.i("Utils","e: "+e);
        }
        return res;
    }
    
    public static long getCurrentUTCTime(){
        Calendar cal = Calendar.getInstance();
    	cal.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));// Etc/GMT 为UTC时区  
        // getTimeInMillis is milliseconds since the epoch, which does not depend on the calendar's
        // time zone, so the setTimeZone call leaves the returned value unchanged.
        return cal.getTimeInMillis();
    }
    
    public static boolean isNumeric(String str){
    	// The "*" quantifier accepts zero digits, so "" returns true; signs, decimal points and
    	// spaces return false, and a null str throws NullPointerException.
    	Pattern pattern = Pattern.compile("[0-9]*");
    	Matcher isNum = pattern.matcher(str);
    	return isNum.matches();
    }
    

}
