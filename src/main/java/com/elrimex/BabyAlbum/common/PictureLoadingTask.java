/*
 * Downloads one picture on a background thread through PictureAccessor, decodes it, and optionally
 * rounds its corners with radius 12. The result becomes the background of the target ImageView.
 * The view, list position and URL come from the first GetPictureParameterData argument; further
 * arguments are ignored. The view, position and drawable are kept in fields between doInBackground
 * and onPostExecute, so each instance serves one execute.
 */
package com.elrimex.BabyAlbum.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.elrimex.BabyAlbum.communication.PictureAccessor;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.PictureRequestData;
import com.elrimex.BabyAlbum.communication.data.PictureResponseData;

public class PictureLoadingTask extends AsyncTask<GetPictureParameterData, Integer, Drawable>{
	PictureAccessor pictureAccessor;
    ImageView imageView;
    Drawable bmDrawable;
    int position = 0;
	
    public PictureLoadingTask(Context context){ 
    	pictureAccessor = new PictureAccessor(context);
    }
	
	@Override
	protected Drawable doInBackground(GetPictureParameterData... params) {
		try{
			imageView = (ImageView)params[0].getView();
			position = params[0].getPosition();
			PictureRequestData pictureRequest = new PictureRequestData();
			pictureRequest.setPictureUrl(params[0].getImgUrl());
			PictureResponseData pictureResponse = (PictureResponseData)pictureAccessor.access(pictureRequest);
			if(pictureResponse != null){
			    Bitmap bm = BitmapFactory.decodeFile(pictureResponse.getPictureFilePath());
			    if(params[0].isToRound()){
			        bmDrawable = new BitmapDrawable(ImageUtil.toRoundCorner(bm,12));
			    }else{
			        bmDrawable = new BitmapDrawable(bm);
			    }
			    return bmDrawable;
			}	
		}catch(Exception e){
			// Any exception is printed and the method returns null, which onPostExecute ignores.
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Drawable result) {
		if(result != null) {
		    // An untagged view always gets the image. A tagged view gets it only while its Integer
		    // tag still equals the captured position, so a row reused for another position is left
		    // alone.
		    if(imageView.getTag() == null || position == (Integer)imageView.getTag()){
		        imageView.setBackgroundDrawable(bmDrawable);
		    }
		}		
	}


}
