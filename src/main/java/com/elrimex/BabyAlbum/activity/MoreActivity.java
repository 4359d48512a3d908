/*
 * Presents the "more" menu, a column of tappable rows that open other screens, the store listing,
 * a version check or logout. onCreate must call findViewById, then initListener, then
 * setOnClickListener, because the last one attaches both the click handlers and the shared touch
 * listener that initListener builds. The version row sends a JSONAccessor request and compares the
 * reply with the app's version_name string; on a mismatch a dialog can start UpdateTask.
 * UpdateTask downloads the APK into Setting.APK_SAVE and reports progress through a notification
 * held on mApplication, then hands the file to the package installer.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.elrimex.BabyAlbum.BabyAlbumApplication;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.UpdateVersionRequestData;
import com.elrimex.BabyAlbum.communication.data.UpdateVersionResponseData;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

public class MoreActivity extends BaseActivity {

	private RelativeLayout inviteFriendsLayout;

	private RelativeLayout babyInfoLayout;

	private RelativeLayout accountsManagerLayout;

	private RelativeLayout photoAlbumSetLayou;

	private RelativeLayout adviceLayout;

	private RelativeLayout gradeLayout;

	private RelativeLayout updateVersionLayout;

	private RelativeLayout aboutOurSoftLayout;

	private TextView logOutBtn;

	/**
	 * Built in initListener and shared by all nine rows; it must exist before setOnClickListener
	 * attaches it, or the rows get no press highlight.
	 */
	private View.OnTouchListener myOnTouchListener;

	/**
	 * Reused by every click handler, so it only holds the intent most recently launched.
	 */
	private Intent moveto;

	/**
	 * Replaced with a new accessor on each tap of the update row.
	 */
	private JSONAccessor jsonAccessor;
	/**
	 * Takes the download URL as params[0], publishes whole percentages from 0 to 100 and yields
	 * the saved APK, or null when the download fails.
	 */
	private class UpdateTask extends AsyncTask<String, Integer, File> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download; the manager and notification are kept on
			// mApplication so onProgressUpdate and onPostExecute update the same notification
			// under the same id.
			mApplication.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mApplication.mNotification = new Notification(R.drawable.default_small,
					String.format(getString(R.string.notify_title), 0), System.currentTimeMillis());
			// FLAG_NO_CLEAR keeps the user from dismissing the progress notification; it is
			// removed only by the cancel call in onPostExecute.
			mApplication.mNotification.flags = Notification.FLAG_NO_CLEAR;
			mApplication.mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
			Intent notificationIntent = new Intent(MoreActivity.this, MoreActivity.class);
			mApplication.mNotification.contentIntent = PendingIntent
					.getActivity(MoreActivity.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			mApplication.mNotification.contentView.setTextViewText(R.id.notify_text,
					String.format(getString(R.string.notify_content), 0));
			// The bar's maximum of 100 matches the percentages sent by publishProgress.
			mApplication.mNotification.contentView.setProgressBar(R.id.notify_pb, 100, 0, false);
			mApplication.mNotificationManager.notify(BabyAlbumApplication.mNotificationId, mApplication.mNotification);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Each update rewrites the text and bar, then re-posts under the same id, which
			// replaces the notification already shown.
			mApplication.mNotification.contentView.setTextViewText(R.id.notify_text,
					String.format(getString(R.string.notify_content), values[0]));
			mApplication.mNotification.contentView.setProgressBar(R.id.notify_pb, 100, values[0], false);
			mApplication.mNotificationManager.notify(BabyAlbumApplication.mNotificationId, mApplication.mNotification);
		}

		@Override
		protected void onPostExecute(File result) {
			// A null result means doInBackground failed and has already queued its own error
			// toast, so only success opens the installer.
			if (result != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
				startActivity(intent);
			}
			// The notification is cancelled and finishProgram is called on both success and
			// failure.
			mApplication.mNotificationManager.cancel(BabyAlbumApplication.mNotificationId);
			mApplication.finishProgram();
		}

		@Override
		protected File doInBackground(String... params) {
			BufferedInputStream is = null;
			BufferedOutputStream os = null;
			// Both files are deleted first, so update.apk exists only if this run completes its
			// rename.
			File tempFile = new File(Setting.APK_SAVE, "update.apk.tmp");
			tempFile.delete();
			File update = new File(Setting.APK_SAVE, "update.apk");
			update.delete();
			try {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// Mobile state comes from CommonUtil and Wi-Fi state straight from the
				// ConnectivityManager; connected or connecting on either one lets the download go
				// ahead.
				NetworkInfo.State mobileNetworkState = CommonUtil.getNetworkState(cm, ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State wifiNetworkState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if ((mobileNetworkState.equals(NetworkInfo.State.CONNECTED))
						|| (mobileNetworkState.equals(NetworkInfo.State.CONNECTING))
						|| (wifiNetworkState.equals(NetworkInfo.State.CONNECTED))
						|| (wifiNetworkState.equals(NetworkInfo.State.CONNECTING))) {
					long notifyTime = System.currentTimeMillis();
					URL url = new URL(params[0]);
					URLConnection conn = url.openConnection();
					conn.setConnectTimeout(Setting.NETWORK_TIMEOUT);
					conn.setReadTimeout(Setting.NETWORK_TIMEOUT);
					conn.connect();
					// getContentLength gives -1 when the server sends no length; the fileLength >
					// 0 check then skips intermediate progress, leaving only the final 100.
					int fileLength = conn.getContentLength();
					int downLoadCount = 0;
					is = new BufferedInputStream(conn.getInputStream());
					tempFile.getParentFile().mkdirs();
					tempFile.createNewFile();
					os = new BufferedOutputStream(new FileOutputStream(tempFile));
					byte buffer[] = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer, 0, buffer.length)) != -1) {
						os.write(buffer, 0, len);
						downLoadCount += len;
						long now = System.currentTimeMillis();
						// report progress at most every two seconds
						if (fileLength > 0 && now - notifyTime > 2000L) {
							notifyTime = now;
							// The 100L makes the product a long so it cannot overflow: with
							// 30,000,000 of 60,000,000 bytes read, 30,000,000 * 100 exceeds
							// Integer.MAX_VALUE as an int, but as a long it divides to 50.
							publishProgress((int) (downLoadCount * 100L / fileLength));
						}
					}
					// Sent regardless of how many interim updates ran, so the bar always ends
					// full.
					publishProgress(100);
					os.flush();
					os.close();
					// Cleared so the finally block does not close the already closed stream again.
					os = null;
					// Renaming only after the full write means update.apk is never a partial
					// download.
					tempFile.renameTo(update);
				} else {
					// Having no network is routed through the same catch branch as socket errors,
					// so it shows the network error message.
					throw new SocketException();
				}
			} catch (Exception e) {
				update = null;
				final int errorMessageId;
				// InterruptedIOException includes the socket timeouts caused by the connect and
				// read limits set above, so timeouts also get err_network; every other exception
				// gets err_system.
				if (e instanceof SocketException || e instanceof InterruptedIOException) {
					errorMessageId = R.string.err_network;
				} else {
					errorMessageId = R.string.err_system;
				}
				// doInBackground has no Looper, so the toast is shown from a new thread that
				// prepares its own Looper and then loops to process it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						Toast.makeText(MoreActivity.this, errorMessageId, Toast.LENGTH_SHORT).show();
						Looper.loop();
					}

				}).start();
				e.printStackTrace();
			} finally {
				// Streams are closed on both paths; after a normal finish os is already null and
				// only the input stream is closed here.
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return update;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		// mTitleText and the two title buttons are inherited; this screen shows a title but
		// neither side button.
		mTitleText.setText(getResources().getString(R.string.more));
		mTitleLeftButton.setVisibility(View.INVISIBLE);
		mTitleRightButton.setVisibility(View.INVISIBLE);
		// The order matters: views must be found before listeners attach to them, and the touch
		// listener must be built before setOnClickListener assigns it.
		findViewById();
		initListener();
		setOnClickListener();
	}

	private void findViewById() {
		inviteFriendsLayout = (RelativeLayout) findViewById(R.id.invite_friends_layout);
		babyInfoLayout = (RelativeLayout) findViewById(R.id.baby_info_layout);
		accountsManagerLayout = (RelativeLayout) findViewById(R.id.accounts_manager_layout);
		photoAlbumSetLayou = (RelativeLayout) findViewById(R.id.photo_album_set_layout);
		adviceLayout = (RelativeLayout) findViewById(R.id.advice_layout);
		gradeLayout = (RelativeLayout) findViewById(R.id.grade_layout);
		updateVersionLayout = (RelativeLayout) findViewById(R.id.update_version_layout);
		aboutOurSoftLayout = (RelativeLayout) findViewById(R.id.about_our_soft_layout);
		logOutBtn = (TextView) findViewById(R.id.log_out_btn);
	}

	public void initListener() {
		myOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each row gets a pressed background on ACTION_DOWN and has it restored on
				// ACTION_UP or ACTION_CANCEL; handling cancel keeps the highlight from sticking
				// when a gesture ends without lifting on the row.
				switch (v.getId()) {
					case R.id.invite_friends_layout :
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.blue_background_up);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundDrawable(null);
						}
						break;
					case R.id.baby_info_layout :
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(Color.BLUE);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundDrawable(null);
						}
						break;
					case R.id.accounts_manager_layout :
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.blue_background_down);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundDrawable(null);
						}
						break;
					case R.id.photo_album_set_layout :
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.blue_background);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							// The photo album, about and logout entries restore corners_background
							// instead of clearing it, keeping their drawn background after the
							// press.
							v.setBackgroundResource(R.drawable.corners_background);
						}
						break;
					case R.id.advice_layout :
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.blue_background_up);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundDrawable(null);
						}
						break;
					case R.id.grade_layout :
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(Color.BLUE);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundDrawable(null);
						}
						break;
					case R.id.update_version_layout :
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.blue_background_down);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundDrawable(null);
						}
						break;
					case R.id.about_our_soft_layout :
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.blue_background);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.corners_background);
						}
						break;
					case R.id.log_out_btn :
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(R.drawable.blue_background);
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundResource(R.drawable.corners_background);
						}
						break;
				}
				// Returning false leaves the event unconsumed, so the view's normal handling runs
				// and the click listeners still fire.
				return false;
			}
		};
	}

	private void setOnClickListener() {
		inviteFriendsLayout.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				moveto = new Intent(MoreActivity.this, InvitationActivity.class);
				startActivity(moveto);
			}
		});

		babyInfoLayout.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				moveto = new Intent(MoreActivity.this, BabyInfoActivity.class);
				startActivity(moveto);
			}
		});

		accountsManagerLayout.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				moveto = new Intent(MoreActivity.this, AccountsManagerActivity.class);
				startActivity(moveto);
			}
		});

		photoAlbumSetLayou.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				moveto = new Intent(MoreActivity.this, PhotoAlbumSetActivity.class);
				startActivity(moveto);
			}
		});

		adviceLayout.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				moveto = new Intent(MoreActivity.this, FeedBackActivity.class);
				startActivity(moveto);
			}
		});

		gradeLayout.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				// Opens the app's listing through the market: URI scheme rather than an activity
				// inside this app.
				moveto = new Intent(Intent.ACTION_VIEW);
				moveto.setData(Uri.parse("market://details?id=com.elrimex.BabyAlbum"));
				startActivity(moveto);
			}
		});

		updateVersionLayout.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				// The reply arrives in the lambda; a null reply ends the check with no dialog.
				jsonAccessor = new JSONAccessor(MoreActivity.this);
				UpdateVersionRequestData updataVersionRequestData = new UpdateVersionRequestData(null);
				jsonAccessor.access(updataVersionRequestData, (UpdateVersionResponseData updataVersionResponseData) -> {
				// no answer (the accessor has told why): nothing to compare
				if (updataVersionResponseData == null) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
				// The comparison is exact equality, so any difference from the server's version,
				// not only a newer one, offers the update.
				if (MoreActivity.this.getText(R.string.version_name).equals(updataVersionResponseData.getVersion())) {
					Toast.makeText(MoreActivity.this, R.string.newly_msg, Toast.LENGTH_SHORT).show();
				} else {
					builder.setTitle(R.string.more_newmsg).setMessage(updataVersionResponseData.getUpdateMsg())
							.setPositiveButton(R.string.more_update, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A fresh task is created on each confirm because an AsyncTask
									// instance can be executed only once.
									UpdateTask updateTask = new UpdateTask();
									// The server's update URL becomes params[0] in doInBackground.
									updateTask.execute(updataVersionResponseData.getUpdateUrl());
									dialog.dismiss();
								}

							}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).show();
				}
				});
			}
		});

		aboutOurSoftLayout.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				moveto = new Intent(MoreActivity.this, AboutActivity.class);
				startActivity(moveto);
			}
		});

		logOutBtn.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				new AlertDialog.Builder(MoreActivity.this).setTitle(R.string.app_name)
						.setMessage(MoreActivity.this.getResources().getText(R.string.exit_dialog_msg))
						.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Stored credentials are overwritten with empty strings before
								// going to the login screen, and finish removes this screen so
								// Back does not return to it.
								mApplication.mAppSetting.setLoginInfo("", "");
								moveto = new Intent(MoreActivity.this, LoginActivity.class);
								startActivity(moveto);
								MoreActivity.this.finish();
							}
						}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							// Cancelling does nothing beyond the dialog's own dismissal on a
							// button press.
							public void onClick(DialogInterface dialog, int id) {
							}
						}).show();
			}
		});

		// The same touch listener serves all nine views, telling them apart by view id.
		inviteFriendsLayout.setOnTouchListener(myOnTouchListener);
		babyInfoLayout.setOnTouchListener(myOnTouchListener);
		accountsManagerLayout.setOnTouchListener(myOnTouchListener);
		photoAlbumSetLayou.setOnTouchListener(myOnTouchListener);
		adviceLayout.setOnTouchListener(myOnTouchListener);
		gradeLayout.setOnTouchListener(myOnTouchListener);
		updateVersionLayout.setOnTouchListener(myOnTouchListener);
		aboutOurSoftLayout.setOnTouchListener(myOnTouchListener);
		logOutBtn.setOnTouchListener(myOnTouchListener);
	}

}
