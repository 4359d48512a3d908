/*
 * Switches between two layouts inside one activity. The chooser starts the camera or the system
 * picker, and the editing view previews filters and rotation on the returned bitmap.
 * onActivityResult decodes the camera file or the picked image and records the source in
 * Setting.PHOTOFROM; for picked images it also records the date taken. On confirm, the filtered
 * bitmap is handed over through the static Setting.TMPBMP, the growth-record screen starts, and
 * this screen returns to the chooser. imageHandle holds the current original, possibly rotated,
 * and each filter is applied to a fresh copy of it, so filters never stack.
 */
package com.elrimex.BabyAlbum.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.view.ImageHandle;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;

/**
 * 拍照或从相册选择照片，加滤镜或旋转后交给成长记录画面(BabyGrowUpRecordActivity)
 */
public class TakePhotosActivity extends BaseActivity {
	/**
	 * Request codes that tell onActivityResult which source returned.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 相册
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int[] FILTERS = { R.id.original, R.id.lomo, R.id.gorgeous, R.id.wave, R.id.spring };

	private File picFile;
	private ImageHandle imageHandle;
	private ImageView photoView;
	/**
	 * Resource id of the chosen filter thumbnail. It is reset to original whenever a new photo is
	 * shown.
	 */
	private int filter = R.id.original;
	private String createdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showChooser();
	}

	/**
	 * 选择照片来源：拍照或相册
	 */
	private void showChooser() {
		setContentView(R.layout.take_photos_layout);
		mTitleText.setText(R.string.take_photo);
		mTitleRightButton.setVisibility(View.INVISIBLE);
		// 在主菜单的标签页中时没有返回
		mTitleLeftButton.setVisibility(getParent() == null ? View.VISIBLE : View.INVISIBLE);
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnphotoupload).setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				// The camera writes to this fixed temp file, which is kept in a field because
				// onActivityResult reads it later. Any old file is deleted first so that a
				// previous capture is not decoded again.
				picFile = new File(Setting.PICTURE_TEMP, "tmp_takephoto.jpg");
				picFile.getParentFile().mkdirs();
				picFile.delete();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
				startActivityForResult(intent, PHOTOHRAPH);
			}
		});
		findViewById(R.id.btngalleryupload).setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result leaves the chooser unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == PHOTOHRAPH) {
			Setting.PHOTOFROM = Constant.FROM_CAMERA;
			bitmap = BitmapFactory.decodeFile(picFile.getPath());
		} else if (requestCode == PHOTOZOOM && data != null && data.getData() != null) {
			Setting.PHOTOFROM = Constant.FROM_SYSTEM_ALBUM;
			createdate = getDateTaken(data.getData());
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			showHandle(bitmap);
		}
	}

	/**
	 * 相册照片的拍摄日期(Y年M月D日)，取不到时为今天
	 */
	private String getDateTaken(Uri uri) {
		Calendar date = Calendar.getInstance();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATE_TAKEN }, null, null, null);
			// The stored time is used only when it is positive. No row, a value of 0 or below, or
			// a query error all keep today's date.
			if (cursor != null && cursor.moveToFirst() && cursor.getLong(0) > 0) {
				date.setTimeInMillis(cursor.getLong(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Calendar months start at 0, hence the +1; for example, a MONTH value of 0 prints as 1月.
		return date.get(Calendar.YEAR) + "年" + (date.get(Calendar.MONTH) + 1) + "月" + date.get(Calendar.DAY_OF_MONTH) + "日";
	}

	/**
	 * 照片处理：滤镜、旋转，确定后进入成长记录
	 */
	private void showHandle(Bitmap bitmap) {
		setContentView(R.layout.photo_handle_layout);
		mTitleText.setText(R.string.photo_to_handle);
		mTitleLeftButton.setVisibility(View.VISIBLE);
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showChooser();
			}
		});
		mTitleRightButton.setVisibility(View.VISIBLE);
		mTitleRightButton.setText(R.string.confirm);
		mTitleRightButton.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				// Set before startActivity so that the next screen can read the filtered bitmap
				// from static state.
				Setting.TMPBMP = applyFilter();
				Intent intent = new Intent(TakePhotosActivity.this, BabyGrowUpRecordActivity.class);
				// Only picked photos carry a createdate extra; camera photos send none.
				if (Setting.PHOTOFROM != Constant.FROM_CAMERA) {
					intent.putExtra("createdate", createdate);
				}
				startActivity(intent);
				// Returns to the chooser right away, so coming back from the record screen shows
				// the source buttons again.
				showChooser();
			}
		});
		photoView = (ImageView) findViewById(R.id.photo_handle);
		imageHandle = new ImageHandle(bitmap, this);
		filter = R.id.original;
		// Each listener captures its own filter id, and each click rebuilds the preview from the
		// original.
		for (final int id : FILTERS) {
			findViewById(id).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					filter = id;
					photoView.setImageBitmap(applyFilter());
				}
			});
		}
		findViewById(R.id.rotate_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bitmap original = imageHandle.getOriginal_image();
				Matrix matrix = new Matrix();
				// Replaces the stored original with a copy turned 90 degrees clockwise. Repeated
				// taps add up, and later filters work on the rotated image; the thumbnails and
				// preview are rebuilt after each turn.
				matrix.postRotate(90);
				imageHandle.setOriginal_image(Bitmap.createBitmap(original, 0, 0, original.getWidth(),
						original.getHeight(), matrix, true));
				showFilters();
			}
		});
		showFilters();
	}

	private void showFilters() {
		Drawable[] images = imageHandle.getImglist();
		// Thumbnails are matched to FILTERS by index, so getImglist must return them in the same
		// order, with at least five entries.
		for (int i = 0; i < FILTERS.length; i++) {
			((ImageView) findViewById(FILTERS[i])).setImageDrawable(images[i]);
		}
		photoView.setImageBitmap(applyFilter());
	}

	/**
	 * 在原图的可修改副本上加所选的滤镜
	 */
	private Bitmap applyFilter() {
		// A mutable ARGB_8888 copy, so the filter methods can write into it without changing the
		// stored original. Any other id falls to default and returns the unfiltered copy.
		Bitmap bitmap = imageHandle.getOriginal_image().copy(Bitmap.Config.ARGB_8888, true);
		switch (filter) {
		case R.id.lomo:
			return imageHandle.LOMO(bitmap);
		case R.id.gorgeous:
			return imageHandle.GORGEOUS(bitmap);
		case R.id.wave:
			return imageHandle.WAVE(bitmap);
		case R.id.spring:
			return imageHandle.SPRING(bitmap);
		default:
			return bitmap;
		}
	}
}
