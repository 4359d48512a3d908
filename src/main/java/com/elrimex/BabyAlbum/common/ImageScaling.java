package com.elrimex.BabyAlbum.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageScaling {
	private float scaleM; // 第一次缩放比例
	private float scale1; // 根据分辩率再次的缩放比列
	private Matrix matrix; // 矩阵
	private Bitmap resizedBitmap; // 新生成的图片

	public void intMatrix(int dw, int dh, int bitw, int bith, float density) {
		
		if(bitw<=dw&&bith<=dh){
			scaleM=(float)bitw/bitw;
		}else if(bitw>dw&&bith>dh){
			if((float)bitw/dw>=(float)bith/dh){
				//扫描默认的水平
				scaleM=(float)dw/bitw;
			}else{
				//扫描竖直的
				scaleM=(float)dh/bith;
			}
		}else if(bitw>dw){
			//扫描默认的水平
			scaleM=(float)dw/bitw;
		}else if(bith>dh){
			scaleM=(float)dh/bith;
		}
		//根据density的不同再次进行缩放
		if (density == 1) {
			scaleM=scaleM/(float)1.5;
		} else if (density == (float)0.5) {
			scaleM=scaleM/(float)2.0;
		}
		
		scale1=scaleM * density;
		// CREATE Matrix for the manipulation
		matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scale1,scale1);
	}

	public Drawable resizeImage(Bitmap bitmap, int dw, int dh, float density) {
		// get bitmap
		Bitmap BitmapOrg = bitmap;
		// get bitmap's width
		int widthBitmap = bitmap.getWidth();
		// get bitmap's height
		int heightBitmap = bitmap.getHeight();
		intMatrix(dw, dh, widthBitmap, heightBitmap, density);

		// RECREATE the new Bitmap
		resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, widthBitmap,
				heightBitmap, matrix, false);
		// make a DrawableObject from Bitmap
		Drawable bmd = new BitmapDrawable(resizedBitmap);
		return bmd;

	}
	/**
	 * @param filepath 需要缩放图像的本地路径
	 * @param dw  			手机屏幕的宽度
	 * @param dh			手机屏幕的高度
	 * @param density 		屏幕密度的缩放系数
	 * @return
	 */
	public Drawable matrixImage(String filepath, int dw, int dh, float density) {
		Bitmap bm = BitmapFactory.decodeFile(filepath);
		Drawable drawable=resizeImage(bm, dw, dh, density);
		if (bm != resizedBitmap && !bm.isRecycled()) {
			bm.recycle();
			System.gc();
		}
		return drawable;
	}
}
