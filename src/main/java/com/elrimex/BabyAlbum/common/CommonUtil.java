/*
 * Static helpers that convert between dp and px, read the connection state of one network type,
 * and turn the gap between two dates into a localized relative-time string.
 */
package com.elrimex.BabyAlbum.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrimex.BabyAlbum.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
	 * 0.5 = 5.0, so 5.
	 */
	public static final int dp2px(Context context,float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static final int px2dp(Context context,float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * The state of one kind of network; DISCONNECTED where the device has none of that kind (a
	 * Wi-Fi-only tablet has no mobile network info).
	 */
	public static final NetworkInfo.State getNetworkState(ConnectivityManager manager, int networkType) {
		NetworkInfo info = manager.getNetworkInfo(networkType);
		return info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
	}

	public static final String getTimeDiff(Context context,Date beforeTime,Date afterTime){
		String resultStr = "";
		if(beforeTime==null||afterTime==null){
			return resultStr;
		}
		// Whole seconds. If afterTime is earlier, the count is negative, no hour or minute branch
		// matches, and the seconds string shows the negative value.
		long diffSecond = ( afterTime.getTime()-beforeTime.getTime() )/ 1000 ;
		long temp=0;
		// temp is assigned inside the condition and reused below. 7,200 seconds gives 2, so the
		// hours string is used; 90,000 gives 25, so afterTime itself is printed as a full
		// timestamp.
		if((temp=diffSecond/3600)>=24){
			SimpleDateFormat smft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			resultStr = smft.format(afterTime);
		}else if(temp>0&&temp<24){			
			resultStr = context.getString(R.string.time_diff_hours,temp);
		}else{
			temp=diffSecond/60;
			if(temp>0){
				resultStr = context.getString(R.string.time_diff_minutes,temp);
			}else{
				resultStr = context.getString(R.string.time_diff_seconds,diffSecond);
			}
		}
		return resultStr;
	}
}
