/*
 * Resolves a bitmap for a view in three steps: a soft-reference memory cache, then a file under
 * Setting.PICTURE_PATH named after the URL, then a background download through PictureAccessor. A
 * static map of running tasks lets a second request for the same image join that task's holder
 * list instead of starting another download. Each view is tagged with the image name. When a
 * download finishes, only views whose tag still matches receive the listener callback.
 */
package com.elrimex.BabyAlbum.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.elrimex.BabyAlbum.communication.PictureAccessor;
import com.elrimex.BabyAlbum.communication.data.PictureRequestData;
import com.elrimex.BabyAlbum.communication.data.PictureResponseData;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageLoader {
	private Context mContext;
	/**
	 * Static, so every loader instance shares in-flight downloads. An entry lives from
	 * onPreExecute until onPostExecute.
	 */
	private static Map<String, ImageLoaderTask> mTaskManager = new HashMap<String, ImageLoaderTask>();
	/**
	 * SoftReference lets the garbage collector reclaim bitmaps under memory pressure; a cleared
	 * reference is treated below as a cache miss.
	 */
	private Map<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();

	public ImageLoader(Context context) {
		mContext = context;
	}

	private class ImageLoaderHolder {
		public View targetView;
		public OnLoadListener onLoadListener;
	}

	public void loadImage(String imageUrl, View targetView, OnLoadListener onLoadListener) {
		if (imageUrl == null || imageUrl.length() <= 0) {
			return;
		}
		
		String imageName = ImageUtil.getImageFullNameByUrl(imageUrl);
		// The tag is set before the lookups so that a later download result can check whether the
		// view still wants this image.
		targetView.setTag(imageName);
		
		Bitmap bitmap = null;
		if (mImageCache.containsKey(imageName) && mImageCache.get(imageName).get() != null) {
			bitmap = mImageCache.get(imageName).get();
			if (onLoadListener != null) {
				onLoadListener.onLoad(bitmap, targetView);
			}
		} else {
			File file = new File(Setting.PICTURE_PATH, imageName);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
				mImageCache.put(imageName, new SoftReference<Bitmap>(bitmap));
				if (onLoadListener != null) {
					onLoadListener.onLoad(bitmap, targetView);
				}
			} else {
				ImageLoaderHolder loaderHolder = new ImageLoaderHolder();
				loaderHolder.targetView = targetView;
				loaderHolder.onLoadListener = onLoadListener;
				// execute runs onPreExecute synchronously, so a new task is already in
				// mTaskManager when the next loadImage call for the same name arrives.
				if (mTaskManager.containsKey(imageName)) {
					ImageLoaderTask task = mTaskManager.get(imageName);
					task.addHolder(loaderHolder);
				} else {
					ImageLoaderTask task = new ImageLoaderTask(imageUrl, imageName);
					task.addHolder(loaderHolder);
					task.execute();
				}
			}
		}
	}

	private class ImageLoaderTask extends AsyncTask<Void, Void, String> {
		private String mImageUrl;
		private String mImageName;
		private List<ImageLoaderHolder> mHolderList = new ArrayList<ImageLoaderHolder>();
		
		public ImageLoaderTask(String imageUrl, String imageName) {
			mImageUrl = imageUrl;
			mImageName = imageName;
		}

		@Override
		protected void onPreExecute() {
			mTaskManager.put(mImageName, this);
		}

		public void addHolder(ImageLoaderHolder holder) {
			mHolderList.add(holder);
		}

		@Override
		protected String doInBackground(Void... params) {
			if (mImageUrl == null || mImageUrl.length() <= 0) {
				return null;
			}
			
			PictureRequestData requestData = new PictureRequestData();
			requestData.setPictureUrl(mImageUrl);
			PictureAccessor accessor = new PictureAccessor(mContext);
			PictureResponseData responseData = (PictureResponseData) accessor.access(requestData);
			String path = null;
			if (responseData != null) {
				path = responseData.getPictureFilePath();
			}
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			// Removed before the null check, so a failed download lets a later request start a
			// fresh one.
			mTaskManager.remove(mImageName);
			
			if (result == null) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(result);
			mImageCache.put(mImageName, new SoftReference<Bitmap>(bitmap));
			for (ImageLoaderHolder holder : mHolderList) {
				// A view since tagged with another image is skipped, though the bitmap is still
				// cached under this name.
				if (holder.targetView != null && mImageName.equals(holder.targetView.getTag())) {
					if (holder.onLoadListener != null) {
						holder.onLoadListener.onLoad(bitmap, holder.targetView);
					}
				}
			}
			mHolderList.clear();
		}
	}

	public static interface OnLoadListener {
		public void onLoad(Bitmap bitmap, View view);
	}
}
