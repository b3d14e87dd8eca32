/*
 * Checks helpers of the base module: Utils' digest of a byte array against that of a stream, its
 * little-endian byte decoder, and DateConvertUtils' week bounds and month stepping. The week test
 * changes the default time zone and locale, so the fields capture the originals and tearDown
 * restores them after each test.
 */
package com.gallavik.basecomm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** 基础模块的工具：Utils 的摘要与字节解码，DateConvertUtils 的周与月 */
public class BaseUtilsTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void streamDigestIsTheDigestOfTheStreamsBytes() {
        byte[] data = "fd010".getBytes(StandardCharsets.US_ASCII);
        // Both overloads must give the same digest for the same five ASCII bytes, so the stream
        // version has to consume the stream to its end.
        assertArrayEquals(Utils.getDigest(data), Utils.getDigest(new ByteArrayInputStream(data)));
    }

    @Test
    public void byteArrayDecodesLittleEndian() {
        // Two bytes from offset 1, lowest first: 0x34 + 0x12 * 256 = 0x1234; the leading 0x00 is
        // skipped by the offset.
        assertEquals(0x1234, Utils.byteArraytoInt(new byte[]{0x00, 0x34, 0x12}, 1, 2));
        // 0xC8 is negative as a Java byte; getting 200 back shows each byte is taken unsigned.
        assertEquals(0xC8, Utils.byteArraytoInt(new byte[]{(byte) 0xC8, 0x00}, 0, 2));
    }

    @Test
    public void weekSectionIsTheLocalWeekOfTheGivenTime() {
        // The service time string is read as UTC, so 15:30 becomes 23:30 Saturday in Shanghai;
        // with the US locale the week starts on Sunday, so Saturday is its last day and the start
        // is six days earlier.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Locale.setDefault(Locale.US);
        // 北京时间 2015-01-17（周六）23:30
        DateConvertUtils week = DateConvertUtils.getTimeSectionOfWeek(
                DateConvertUtils.convertServiceTypeToMill("2015-01-17 15:30:00"));
        assertEquals(20150111, week.mStartTime);
        assertEquals(20150117, week.mEndTime);

        // 周一为一周之始时，周日 2015-01-18 属于 12 日开始的那一周
        Locale.setDefault(Locale.GERMANY);
        week = DateConvertUtils.getTimeSectionOfWeek(
                DateConvertUtils.convertServiceTypeToMill("2015-01-18 04:00:00"));
        assertEquals(20150112, week.mStartTime);
        assertEquals(20150118, week.mEndTime);
    }

    @Test
    public void nextMonthLandingOnDecemberKeepsItsYear() {
        // Twelve months on from mid-December lands on December of the following year; both cases
        // return day 01 as a yyyyMMdd int.
        assertEquals(20161201, DateConvertUtils.getNextMonth(20151215, 12));
        // Month 11 + 3 = 14 rolls over to month 2 of the next year.
        assertEquals(20160201, DateConvertUtils.getNextMonth(20151101, 3));
    }
}
