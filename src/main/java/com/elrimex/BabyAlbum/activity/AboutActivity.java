/*
 * Shows the about screen inside BaseActivity's title-bar frame, with a white background, its own
 * title and the right title button hidden. Three clicks are handled: the left title button closes
 * the screen, the website row opens a web page with ACTION_VIEW, and the phone row asks for
 * confirmation before placing a call.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrimex.BabyAlbum.R;

public class AboutActivity extends BaseActivity {
	private RelativeLayout company_internet_layout,service_phone_layout;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);
		super.setBackgroundColor(Color.WHITE);
		mTitleText.setText(getResources().getString(R.string.about_our_soft));
		mTitleRightButton.setVisibility(View.INVISIBLE);

		// Views must be looked up first, because setOnClickListener dereferences both layout
		// fields.
		findViewById();
		setOnClickListener();
		
	}

	private void findViewById() {
		company_internet_layout = (RelativeLayout) findViewById(R.id.company_internet_layout);
		service_phone_layout  = (RelativeLayout) findViewById(R.id.service_phone_layout);
	}

	private void setOnClickListener() {
		mTitleLeftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		company_internet_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent openInternet = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.babyalbum.example"));
				startActivity(openInternet);
			}
		});
		service_phone_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder mDialog = new AlertDialog.Builder(AboutActivity.this);
				mDialog.setTitle(R.string.app_name);
				mDialog.setMessage(AboutActivity.this.getResources().getText(R.string.call_service_phone_msg));
				mDialog.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// ACTION_CALL places the call directly rather than opening the dialer;
						// Android only allows it when the app holds the CALL_PHONE permission.
						final Intent makephonecall = new Intent(Intent.ACTION_CALL,Uri.parse("tel:05550000000"));
						startActivity(makephonecall);
					}				
				});
				mDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog; no call is made.
						dialog.dismiss();	
					}	
				});
				mDialog.show();
			}
		});
	}
}
