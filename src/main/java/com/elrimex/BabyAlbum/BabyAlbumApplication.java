/*
 * Sets up process-wide state when the app starts. A default uncaught-exception handler shows a
 * fatal-error dialog over the most recently added activity, or ends the program at once when none
 * is tracked. The instance is then published to BaseActivity before startProgram runs.
 * startProgram records display metrics in Setting, opens the database, picks storage directories,
 * loads AppSetting and clears temporary and cached images. Activities enter and leave
 * mActivityList through addActivity and removeActivity. Both the crash handler and finishProgram
 * read that list, and finishProgram tears everything down and exits the process.
 */
package com.elrimex.BabyAlbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.elrimex.BabyAlbum.activity.BaseActivity;
import com.elrimex.BabyAlbum.common.AppSetting;
import com.elrimex.BabyAlbum.common.ImageUtil;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.database.DatabaseHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BabyAlbumApplication extends Application {
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_SCOPE = "get_user_info";
    /** Notification Id **/
    public static final int mNotificationId = 1;

    /** Notification Manager **/
    public NotificationManager mNotificationManager;
    public Notification mNotification;
    /**
     * Kept in the order addActivity was called; the crash handler treats the last element as the
     * activity to show its dialog on.
     */
    public List<Activity> mActivityList = new ArrayList<Activity>();  
	public AppSetting mAppSetting;
	public String mOpenId;
	
	public DatabaseHelper mDatabaseHelper;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Thread.setDefaultUncaughtExceptionHandler (new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {					
				// The dialog is shown from a fresh thread that prepares its own Looper and then
				// loops, so the builder has a message queue to run on; Looper.loop blocks this
				// thread until finishProgram exits the process.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// With no activity to show the dialog on, the program ends as the dialog's
						// confirmation would end it.
						if (mActivityList.isEmpty()) {
							finishProgram();
							return;
						}
						Looper.prepare();
						new AlertDialog.Builder(mActivityList.get(mActivityList.size() - 1)).setTitle(R.string.app_name)
							.setMessage(R.string.err_fatal)
							.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finishProgram();
									dialog.dismiss();
								}
							}
						).show();
						Looper.loop();
					}					
				}).start();
				
				// Runs right after the dialog thread starts; the handler itself returns without
				// ending the process, leaving that to the dialog's confirm button.
				ex.printStackTrace();
			}
	    });
		
		// Published before startProgram so that activities created afterwards can reach this
		// instance through BaseActivity.
		BaseActivity.mApplication = this;
		
		startProgram();
	}
	public void startProgram(){
		
		Setting.DISPLAY_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		Setting.DISPLAY_WIDTH = getResources().getDisplayMetrics().widthPixels;
		// Stays 0 when the reflective lookup in getStatusBarHeight fails.
		Setting.STATUS_BAR_HEIGHT = getStatusBarHeight();
		
		mDatabaseHelper = new DatabaseHelper(this);
		mDatabaseHelper.open(true);
			
		// Picks a root for the four folders. If storage is mounted, "/mnt/sdcard" is used when it
		// exists, otherwise "/sdcard". For package com.elrimex.BabyAlbum with /mnt/sdcard present,
		// the temp folder becomes "/mnt/sdcard/com.elrimex.BabyAlbum/tmp". When storage is not
		// mounted, the data directory path with a "/" prepended is used instead.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (new File("/mnt/sdcard").exists()) {
				Setting.PICTURE_TEMP = "/mnt/sdcard/" + getPackageName() + "/tmp";
				Setting.PICTURE_PATH = "/mnt/sdcard/" + getPackageName() + "/pic";
				Setting.PICTURE_SAVE = "/mnt/sdcard/" + getPackageName() + "/save";
				Setting.APK_SAVE = "/mnt/sdcard/" + getPackageName() + "/apk";
			} else {
				Setting.PICTURE_TEMP = "/sdcard/" + getPackageName() + "/tmp";
				Setting.PICTURE_PATH = "/sdcard/" + getPackageName() + "/pic";
				Setting.PICTURE_SAVE = "/sdcard/" + getPackageName() + "/save";
				Setting.APK_SAVE = "/sdcard/" + getPackageName() + "/apk";
			}
		} else {	
			Setting.PICTURE_TEMP = "/" + Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/tmp"; 
			Setting.PICTURE_PATH = "/" + Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/pic";
			Setting.PICTURE_SAVE = "/" + Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/save";
			Setting.APK_SAVE = "/" + Environment.getDataDirectory().getPath() + "/data/" + getPackageName() + "/apk";
		}
		// Runs only after every Setting path above has been assigned.
		mAppSetting = new AppSetting(this);
		ImageUtil.deleteAllTempFile();
		ImageUtil.cleanCacheFile();
	}
	
	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}
	
	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * Finishes each tracked activity, or its parent when it is hosted inside one. The list itself
	 * is not emptied here; entries leave only through removeActivity.
	 */
	public void clearActivityList() {
		for(int i = 0; i < mActivityList.size(); i++) {
			Activity activity = mActivityList.get(i);
			if(activity.getParent() == null) {
				activity.finish();
			} else {
				activity.getParent().finish();
			}
		}
	}

	/**
	 * Order matters: activities close first, then the notification is cancelled only if both the
	 * manager and the notification were set. The database is closed, temp and cache images are
	 * removed, and System.exit ends the process, so nothing after it runs.
	 */
	public void finishProgram() {	
		clearActivityList();
	    if(mNotificationManager != null && mNotification != null) {
	    	mNotificationManager.cancel(mNotificationId);
	    }
	    
	    mDatabaseHelper.close();
	    
	    ImageUtil.deleteAllTempFile();
	    ImageUtil.cleanCacheFile();
	    
	    System.gc();
		System.exit(0);
	}
	
	/**
	 * Reads the resource id from the status_bar_height field of the platform's internal dimen
	 * class through reflection, going through toString and parseInt. That id is then resolved to
	 * pixels. Any exception on the way yields 0.
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);	
		} catch (Exception e1) {
			return statusBarHeight;
		}
		return statusBarHeight;
	}
}
