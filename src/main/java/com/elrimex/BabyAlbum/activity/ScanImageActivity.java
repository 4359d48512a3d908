/*
 * Shows one photo full screen with no title bar and closes on any tap. LoadTask passes the
 * photoUrl extra to PictureAccessor in the background, which gives a local file path. It then
 * scales that file to the display size using the screen density and sets the result on the image
 * view on the main thread. If the accessor returns null or scaling returns null, the view stays
 * empty.
 */
package com.elrimex.BabyAlbum.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.common.ImageScaling;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.PictureAccessor;
import com.elrimex.BabyAlbum.communication.data.PictureRequestData;
import com.elrimex.BabyAlbum.communication.data.PictureResponseData;

/**
 * 全屏查看照片："photoUrl"为照片URL或本地路径，按屏幕大小缩放，点击关闭
 */
public class ScanImageActivity extends BaseActivity {
	private ImageView scaledImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanimage_layout, TitleStyle.None);
		scaledImage = (ImageView) findViewById(R.id.scaledImage);
		scaledImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		new LoadTask().execute(getIntent().getStringExtra(Constant.PHOTOURL));
	}

	private class LoadTask extends AsyncTask<String, Void, Drawable> {
		@Override
		protected Drawable doInBackground(String... params) {
			PictureRequestData request = new PictureRequestData();
			request.setPictureUrl(params[0]);
			PictureResponseData response = (PictureResponseData) new PictureAccessor(ScanImageActivity.this).access(request);
			if (response == null) {
				return null;
			}
			// Setting.DISPLAY_WIDTH and DISPLAY_HEIGHT are read at this point, so they must
			// already hold the screen size.
			return new ImageScaling().matrixImage(response.getPictureFilePath(), Setting.DISPLAY_WIDTH,
					Setting.DISPLAY_HEIGHT, getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result != null) {
				scaledImage.setImageDrawable(result);
			}
		}
	}
}
