/*
 * A singleton that turns incoming sample packets into text lines and appends them to a text file.
 * analysisBytes formats each packet and writes the text into one of two in-memory buffers. When
 * the next chunk would push the active buffer past CAPACITY, the buffer is written to disk and the
 * other one takes over. Each call also restarts a 5-second timer on the main looper. If no packet
 * arrives before it fires, the active buffer is written out and the index flips, so data from
 * quiet periods still reaches the file. analysisBytes and the main-thread Handler share baosIndex.
 */
package com.alteto.fd010sdk.entity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alteto.fd010sdk.utils.SdkUtils;
import com.gallavik.basecomm.util.DateConvertUtils;
import com.gallavik.basecomm.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class FD010CollectData {

    private static FD010CollectData instance = null;
    /**
     * This is the write-out threshold for each buffer. A single chunk larger than this is still
     * accepted, because ByteArrayOutputStream grows as needed.
     */
    private int CAPACITY = 1024;
    
    /**
     * Idle time after the last packet before the active buffer is written out.
     */
    private int TIME_OUT_MILLS = 5000;
    private long curMills;
    private Runnable runnable;
    /**
     * Runs on the main thread. It writes out the active buffer, which also empties it, then
     * switches to the other buffer.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            saveToFile(baos[baosIndex]);
            baosIndex = (baosIndex + 1) % 2;
            super.handleMessage(msg);
        }

    };

    private ByteArrayOutputStream[] baos = new ByteArrayOutputStream[2];
    private int baosIndex;

    private FD010CollectData(){
        baos[0] = new ByteArrayOutputStream(CAPACITY);
        baos[1] = new ByteArrayOutputStream(CAPACITY);

        baosIndex = 0;
    }

    public static FD010CollectData getInstance(){
        if(null == instance){
            synchronized (FD010CollectData.class){
                if(null == instance){
                    instance = new FD010CollectData();
                }
            }
        }
        return instance;
    }

    // 超时未收到新数据时，将当前缓冲写入文件
    private void timeOut(){
        // Cancels the earlier pending check, so only the timer for the latest packet stays live.
        if(null != runnable){
            mHandler.removeCallbacks(runnable);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                // Checks the idle time again against curMills before writing, with 10 ms of slack
                // for Handler timing.
                if(System.currentTimeMillis() - curMills > TIME_OUT_MILLS - 10){
                    mHandler.obtainMessage().sendToTarget();
                }
            }
        };
        mHandler.postDelayed(runnable, TIME_OUT_MILLS);
    }

    public void analysisBytes(byte[] bytes){
        curMills = System.currentTimeMillis();
        timeOut();
        // Packets shorter than 8 bytes are ignored, though the timer has already been restarted.
        // Eight bytes is the 2-byte header plus one 6-byte sample.
        if(bytes.length >= 8){
            StringBuilder sb = new StringBuilder();
            // Byte 1 is a counter read as unsigned: 0xFF becomes -1, then 255. The same value
            // starts every line from this packet.
            int counter = bytes[1];
            int counter_i = counter < 0 ? (256 + counter) : counter;
            int startIndex = 2;
            int perLength = 6;
            // Counts the whole 6-byte samples after the header and drops any leftover bytes. For
            // example, 20 bytes give (20-2)/6 = 3 samples.
            int num = (bytes.length - startIndex != 0) ? ((bytes.length - startIndex)/perLength) : 0;
            for (int i = 0; i < num; i++) {
                sb.append(counter_i).append(", ");
                // Each line is stamped with the phone's current time, not a time taken from the
                // packet.
                sb.append(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "HH:mm:ss"));
                int x_index = startIndex + i * perLength;
                int y_index = x_index + 2;
                int z_index = y_index + 2;
                // Each axis is two little-endian bytes cast to short, so values are signed, from
                // -32768 to 32767.
                short x = (short) SdkUtils.bytesToInt(bytes, x_index,2, ByteOrder.LITTLE_ENDIAN);
                short y = (short) SdkUtils.bytesToInt(bytes, y_index,2, ByteOrder.LITTLE_ENDIAN);
                short z = (short) SdkUtils.bytesToInt(bytes, z_index,2, ByteOrder.LITTLE_ENDIAN);
                // Each line reads "counter, HH:mm:ss," followed by three right-aligned 7-wide
                // numbers and CRLF.
                sb.append(String.format(",%7d,%7d,%7d\r\n", x,y,z));


            }
            byte[] data = sb.toString().getBytes(Charset.forName("UTF-8"));
            // Writes the buffer out first when this chunk would push it past CAPACITY, so a buffer
            // only ever holds whole packets.
            if (baos[baosIndex].size() + data.length > CAPACITY) {
                saveToFile(baos[baosIndex]);
                baosIndex = (baosIndex + 1) % 2;
            }
            try {
                baos[baosIndex].write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 保存流到文件
     * @param baos
     */
    private void saveToFile(ByteArrayOutputStream baos){
        // Writes the contents to the file, then resets the stream so it can be reused later as the
        // empty alternate buffer.
        saveToFile(baos.toByteArray());
        try {
            baos.flush();
            baos.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存字节数组到文件
     * @param bytes
     */
    private void saveToFile(byte[] bytes) {
        // Every write-out goes to the same collect_data.txt under FileUtils.getFolderPath(), and
        // the folder is created on first use.
        String path = FileUtils.getFolderPath() + "log/collect_data/";
        String filename = "collect_data"+".txt";
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        FileOutputStream out = null;
        try{
            // The true flag opens the file in append mode, so earlier data survives across
            // write-outs and app runs.
            out = new FileOutputStream(path+filename, true);
            out.write(bytes);
            out.close();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

}
