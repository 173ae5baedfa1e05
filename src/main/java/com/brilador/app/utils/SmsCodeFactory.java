/*
 * Tracks SMS code sends per phone and action in AppPreferences and returns a wait time that grows
 * with repeated sends. A single shared instance keeps the preferences from the first context
 * passed.
 */
package com.brilador.app.utils;

import android.content.Context;
import android.icu.text.SimpleDateFormat;

import java.util.Date;

public class SmsCodeFactory{

    private static SmsCodeFactory instance;
    private AppPreferences prefs;

    public static SmsCodeFactory getInstance(Context ctx){
        if(instance == null){
            instance = new SmsCodeFactory(ctx);
        }

        return instance;
    }

    public SmsCodeFactory(Context ctx) {
        prefs = AppPreferences.getInstance(ctx);
    }

    public void saveSendRecord(String phone, String action, int count){
        // Keys take the form action_phone_count and action_phone_time, and saving also restamps
        // the time to now.
        prefs.putInt(action + "_" +phone+"_count", count);
        prefs.putLong(action + "_" +phone+"_time", System.currentTimeMillis());
    }

    /**
     * 获取发送时间间隔
     */
    public Long getSendInterval(String phone, String action) {
        int count = prefs.getInt(action + "_" +phone+"_count", 0);
        Long timeStamp = prefs.getLong(action + "_" +phone+"_time", -1L);
        int hours = toHours(System.currentTimeMillis() - timeStamp);
        Long interval;

        // Each call counts as a send and restamps the time: counts 1, 2 and 3 or more wait 1, 3
        // and 5 minutes. With no record, the -1 stamp makes the elapsed time huge and the count
        // restarts at 1.
        if (hours < 24) {
            count++;
            saveSendRecord(phone, action, count);

            if (count < 2) {
                interval = 60 * 1000L;
            } else if (count < 3){
                interval = 3 * 60 * 1000L;
            } else {
                interval = 5 * 60 * 1000L;
            }
        } else {
            saveSendRecord(phone, action, 1);
            interval = 60 * 1000L;
        }

        return interval;
    }

    public int toHours(long ms){

        // Whole days times 24 plus the leftover hours gives total whole hours; for example,
        // 90,000,000 ms is 1 day and 1 hour, giving 25.
        return (int)(ms / 1000 / 60 / 60 / 24) * 24 + (int)(ms / 1000 / 60 / 60 %24);
    }

    /**
     * 格式化时间戳
     */
    public String formatTimestamp(String time) { // 格式化时间
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // The string must hold epoch milliseconds; other text makes Long.parseLong throw.
        Date date = new Date(Long.parseLong(time));

        return formatter.format(date);
    }
}
