/*
 * User profile for subclasses to encode through getBytes. It holds an id, a name, an avatar
 * bitmap, age, gender, height and weight (each in one signed byte) and an optional birth year and
 * month. Most setters return this for chaining. setBirth also derives age, so a later setAge
 * overrides that value and a later setBirth replaces it. Birth converts to and from a "year/month"
 * string.
 */
package com.zensatix.healthdata.entity;

import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.Locale;

/**
 * @ClassName: IUserInfo
 * @Description: 用户信息数据基类
 */
public abstract class IUserInfo {

    private String userId;
    private String userName;
    private Bitmap headImgBitmap;

    private byte age;
    private byte gender;
    /**
     * A Java byte is signed, so only -128..127 can be stored: a caller passing (byte) 180 reads
     * back -76.
     */
    private byte height;
    private byte weight;
    private Birth birth;

    public Birth getBirth() {
        return birth;
    }

    /**
     * 设置出生年月，同时按当前年份计算年龄
     */
    public IUserInfo setBirth(Birth birth) {
        this.birth = birth;
        // A null birth clears the field but keeps whatever age was there before.
        if (birth != null) {
            // Uses the year alone, so someone born 2016/12 gets the current year minus 2016
            // whatever the current month is.
            age = (byte) (Calendar.getInstance().get(Calendar.YEAR) - birth.getYear());
        }
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public IUserInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public IUserInfo setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public byte getAge() {
        return age;
    }

    public IUserInfo setAge(byte age) {
        this.age = age;
        return this;
    }

    /**
     * 0-male, 1-female
     */
    public static final byte GENDER_MALE = 0, GENDER_FEMALE = 1;

    /**
     * 获取性别
     * 0-male, 1-female
     */
    public byte getGender() {
        return gender;
    }

    /**
     * 设置性别
     * 0-male, 1-female
     */
    public IUserInfo setGender(byte gender) {
        this.gender = gender;
        return this;
    }


    /**
     * 获取身高
     */
    public byte getHeight() {
        return height;
    }

    /**
     * 设置身高
     */
    public IUserInfo setHeight(byte height) {
        this.height = height;
        return this;
    }

    /**
     * 获取体重
     */
    public byte getWeight() {
        return weight;
    }

    /**
     * 设置体重
     */
    public IUserInfo setWeight(byte weight) {
        this.weight = weight;
        return this;
    }

    public Bitmap getHeadImgBitmap() {
        return headImgBitmap;
    }

    /**
     * Returns void, unlike most setters here, so it can't sit inside a chain.
     */
    public void setHeadImgBitmap(Bitmap headImgBitmap) {
        this.headImgBitmap = headImgBitmap;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UserInfoData--userId:").append(userId)
                .append(", userName:").append(userName)
                .append(", age:").append(age)
                .append(", gender:").append(gender) //0-male, 1-female
                .append(", height:").append(height)
                .append(", weight:").append(weight);
        // Appends the padded form, for example "2016/04".
        if (birth != null) {
            stringBuilder.append(", birth:").append(birth.toString());
        }
        return stringBuilder.toString();
    }

    public abstract byte[] getBytes();

    public static class Birth {
        // year 年，例：2016
        private int year;
        // month 月，例：4
        private int month;

        public Birth(int year, int month) {
            this.year = year;
            this.month = month;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        /**
         * 将年月字符串转换成 birth 对象
         *
         * @param birth 格式为 "{year}/{month}" 的年月字符串
         */
        public static Birth valueOf(String birth) {
            Birth result = null;
            // Strings shorter than 6 characters give null, so "2016/4" passes but "99/4" does not;
            // a missing or leading slash also gives null.
            if (birth != null && birth.length() >= 6) {
                int splitIndex = birth.indexOf("/");
                if (splitIndex > 0) {
                    // Integer.valueOf throws NumberFormatException on a part that is not a number,
                    // as in "2016/ab", and that exception is not caught here.
                    int year = Integer.valueOf(birth.substring(0, splitIndex));
                    int month = Integer.valueOf(birth.substring(splitIndex + 1));
                    result = new IUserInfo.Birth(year, month);
                }
            }
            return result;
        }

        /**
         * @return 返回出生年月字符串
         */
        @Override
        public String toString() {
            // Zero-pads the month, so Birth(2016, 4) gives "2016/04", which valueOf parses back to
            // the same year and month.
            return String.format(Locale.getDefault(), "%d/%02d", year, month);
        }
    }

}
