/*
 * Builds filtered thumbnails of one photo. The constructor keeps a working copy whose shorter side
 * is capped at 640 pixels and records the waves frame size once. getImglist copies that image for
 * each of LOMO, GORGEOUS, WAVE and SPRING, which paint onto the bitmap they receive and return it.
 * Each result is then shrunk to a fifth of its size.
 */
package com.elrimex.BabyAlbum.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elrimex.BabyAlbum.R;

/**
 * 生成原图及各滤镜效果的缩略图
 */
public class ImageHandle {

	private Bitmap original_image;
	private Context context;
	private Rect mRect;
	private Drawable[] imglist;
	public ImageHandle(Bitmap bmp,Context context) {

		this.context = context;
		float scale = 0;
		int h = bmp.getHeight();
		int w = bmp.getWidth();
		// 短边超过640时按比例缩小到640
		if ((h >= w && w > 640) || (w >= h && h > 640)) {
			Matrix matrix = new Matrix();
			if ((h >= w && w > 640))
				scale = (float) 640 / w;
			if ((w >= h && h > 640))
				scale = (float) 640 / h;
			matrix.postScale(scale, scale);
			original_image = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);

			h = original_image.getHeight();
			w = original_image.getWidth();
		} else {
			// The copy is made mutable in RGB_565, which has no alpha channel.
			original_image = Bitmap.createBitmap(bmp).copy(Bitmap.Config.RGB_565, true);

		}

		// 边框源区域取自 waves 图片的尺寸
		Bitmap tmpframe = BitmapFactory.decodeResource(context.getResources(), R.drawable.waves);
		// All three frame effects use this rectangle as their source region, sized by the waves
		// image.
		mRect = new Rect(0, 0, tmpframe.getWidth(), tmpframe.getHeight());
		tmpframe.recycle();
		
		
	}

	public Bitmap LOMO(Bitmap bmp) {
		Bitmap image;
		image = bmp;
		Canvas canvas = new Canvas(image);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);

		ColorMatrix cm = new ColorMatrix();
		// 饱和度
		Matrix imageMatrix = new Matrix();
		imageMatrix.postScale(0.1f, 0.5f);
		// Each of the red, green and blue rows mixes all three input channels and subtracts
		// 70.735; the alpha row passes alpha through unchanged.
		cm.set(new float[] { 2.46197436f, -0.44730276f, -0.30467153f, 0, -70.735f,
				-0.34850550f, 2.07440420f, -0.01589874f, 0, -70.735f, -0.12673946f,
				-0.78829790f, 2.62503740f, 0, -70.735f, 0, 0, 0, 1, 0 });

		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.SOLID));
		// Drawing the bitmap onto a canvas built on itself applies the colour filter in place.
		canvas.drawBitmap(image, 0, 0, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);

		return image;

	}

	public Bitmap GORGEOUS(Bitmap bmp) {
		Bitmap image;
		Bitmap frame;
		image = bmp;
		frame = BitmapFactory.decodeResource(context.getResources(), R.drawable.multicolored);
		Canvas canvas = new Canvas(image);
		// The source rectangle is stretched across the whole image, so the frame covers the photo
		// whatever its aspect ratio.
		canvas.drawBitmap(frame, mRect, new Rect(0, 0, image.getWidth(),
				image.getHeight()), null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		frame.recycle();
		return image;
	}

	public Bitmap WAVE(Bitmap bmp) {

		final Bitmap image;
		final Bitmap frame;
		image = bmp;
		frame = BitmapFactory.decodeResource(context.getResources(), R.drawable.waves);
		Canvas canvas = new Canvas(image);
		canvas.drawBitmap(frame, mRect, new Rect(0, 0, image.getWidth(),
				image.getHeight()), null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		frame.recycle();
		return image;
	}

	public Bitmap SPRING(Bitmap bmp) {
		final Bitmap image;
		final Bitmap frame;

		image = bmp;
		frame = BitmapFactory.decodeResource(context.getResources(),R.drawable.spring);
		Canvas canvas = new Canvas(image);
		canvas.drawBitmap(frame, mRect, new Rect(0, 0, image.getWidth(),
				image.getHeight()), null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		frame.recycle();
		return image;
	}
	
	public Drawable[] getImglist(){
		Bitmap lomo,gorgeous,wave,spring;
		Drawable lomoD,gorgeousD,waveD,springD;
		
		//lomo
		Bitmap temp=Bitmap.createBitmap(original_image).copy(Bitmap.Config.RGB_565, true);
		temp = LOMO(temp);
		// Width and height are both cut to a fifth by integer division (853x640
		// gives 170x128) and reused for all thumbnails.
		int w = temp.getWidth();
		int h = temp.getHeight();
		w=w/5;h=h/5;
		lomo=Bitmap.createScaledBitmap(temp,w,h,false);
		
		lomoD = new BitmapDrawable(lomo);
		temp.recycle();
		//gorgeous
		temp = Bitmap.createBitmap(original_image);
		temp = GORGEOUS(temp);
		temp = temp.copy(Bitmap.Config.RGB_565, true);
		
		gorgeous=Bitmap.createScaledBitmap(temp,w,h,false);
		
		gorgeousD = new BitmapDrawable(gorgeous);
		//wave
		temp = Bitmap.createBitmap(original_image);
		temp = WAVE(temp);
		temp = temp.copy(Bitmap.Config.RGB_565, true);
		
		wave=Bitmap.createScaledBitmap(temp,w,h,false);
		
		waveD = new BitmapDrawable(wave);
		//spring
		temp = Bitmap.createBitmap(original_image);
		temp = SPRING(temp);
		temp = temp.copy(Bitmap.Config.RGB_565, true);
		
		spring=Bitmap.createScaledBitmap(temp,w,h,false);
		
		springD = new BitmapDrawable(spring);
		// Index 0 is the full-size working image, not a thumbnail, followed by the four effects in
		// the order LOMO, GORGEOUS, WAVE, SPRING.
		imglist=new Drawable[]{
			new BitmapDrawable(original_image), lomoD, gorgeousD, waveD, springD 
		};
		
		return imglist;
	}

	/**
     * @return the original_image
     */
	public Bitmap getOriginal_image() {
		return original_image;
	}

	/**
     * @param original_image the original_image to set
     */
	public void setOriginal_image(Bitmap original_image) {
		// Replacing the image affects later getImglist calls; mRect is not recomputed and no 640
		// cap is applied here.
		this.original_image = original_image;
	}
	
}
