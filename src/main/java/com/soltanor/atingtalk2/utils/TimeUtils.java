package com.soltanor.atingtalk2.utils;

import android.content.Context;
import android.provider.CallLog;

import com.soltanor.atingtalk2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils
{

    public class TimeStruct
    {
        public int h = 0, m = 0, s = 0;
        
        public TimeStruct(int h, int m , int s)
        {
            this.h = h;
            this.m = m;
            this.s = s;
        }
    }
    
    /**
     * Formats a timestamp as the time of day, with a prefix for older days. A difference of 0 or
     * less gives just HH:mm, 1 gives "yesterday", and more gives a weekday or a date. Days are
     * counted by DAY_OF_YEAR, across New Year too.
     */
    public static String formatLocalDate(Context ctx, Long timestamp){
    	StringBuilder result = new StringBuilder();
    	Date date = new Date(timestamp);
		Date now = new Date();
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTime(now);
        int day1 = aCalendar.get(Calendar.DAY_OF_YEAR);
        int year1 = aCalendar.get(Calendar.YEAR);
        aCalendar.setTime(date);
        int day2 = aCalendar.get(Calendar.DAY_OF_YEAR);
        int diffDay = day1 - day2;
        // Each year from the date's up to this one adds its length, so Dec 31 is 1 day before Jan 1.
        for (int year = aCalendar.get(Calendar.YEAR); year < year1; year++) {
            aCalendar.set(Calendar.YEAR, year);
            diffDay += aCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
		if(diffDay == 1){
			result.append(ctx.getString(R.string.yesterday)+" ");
	    }else if(diffDay > 1){
	    	// getDay is the weekday, 0 for Sunday. On a Thursday (4), a date 3 days back shows its
	    	// weekday, while 4 or more days back shows the date pattern.
	    	int nowDay = now.getDay();
	    	if(diffDay < nowDay){
	    		result.append(new SimpleDateFormat("E ").format(date));
	    	}else{
	    		result.append(new SimpleDateFormat(ctx.getString(R.string.date)+" ").format(date));
	    	}
	    }
    	result.append(new SimpleDateFormat("HH:mm").format(date));
    	
    	return result.toString();
    }
    
    
    /**
     * Splits seconds into hours, minutes and seconds. For example, 3725 gives h=1, m=2, s=5.
     * Exactly 3600 takes the else branch and gives m=60, s=0.
     */
    private static TimeStruct calDuration(int duration)
    {
        int h = 0 ,m = 0, s = 0;
        int temp = duration % 3600;
        if (duration > 3600)
        {
            h = duration / 3600;
            if (temp != 0)
            {
                if (temp >= 60)
                {
                    m = temp / 60;
                    if (temp % 60 != 0)
                    {
                        s = temp % 60;
                    }
                }
                else
                {
                    s = temp;
                }
            }
        }
        else
        {
            m = duration / 60;
            if (duration % 60 != 0)
            {
                s = duration % 60;
            }
        }
        // TimeStruct is an inner class, so it needs an enclosing TimeUtils instance.
        return new TimeUtils().new TimeStruct(h, m, s);
    }
    
    /**
     * Types 1 and 2 are incoming and outgoing calls, and duration is in seconds. Any other type
     * treats duration as a ring count.
     */
    public static String formatDuration(Context ctx, int type, int duration)
    {
        StringBuilder sDuration = new StringBuilder();
        if(type == CallLog.Calls.INCOMING_TYPE || type == CallLog.Calls.OUTGOING_TYPE)
        {
        	TimeStruct ts = calDuration(duration);
        	if (duration != 0)
            {
                if (type == CallLog.Calls.INCOMING_TYPE)
                {
                    sDuration.append(ctx.getString(R.string.call_in)+" ");
                }
                else
                {
                    sDuration.append(ctx.getString(R.string.call_out)+" ");
                }
                if (ts.h != 0)
                {
                    // Hours are folded into minutes, so 3725 prints as 62 minutes and 5 seconds.
                    ts.m += ts.h * 60;
                }
                    
                if (ts.m != 0)
                {
                    sDuration.append(ts.m+ctx.getString(R.string.minute));
                }
                // Seconds are always appended, even when 0.
                sDuration.append(ts.s+ctx.getString(R.string.second));
            }
            else
            {
                sDuration.append(ctx.getString(R.string.didnt_connect));
            }
        }else{
        	sDuration.append(String.format(ctx.getString(R.string.ring_count), duration));
        }
        
        
        return sDuration.toString();
    }
}
