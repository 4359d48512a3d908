package com.elrimex.BabyAlbum;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Host stand-in for the device's media store, which Robolectric lacks: a picture handed to it
 * (the camera's shot, before the crop screen) stays where it is and is named by its file URI.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreImages {
	@Implementation
	protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description)
			throws FileNotFoundException {
		File file = new File(imagePath);
		if (!file.exists()) {
			throw new FileNotFoundException(imagePath);
		}
		return Uri.fromFile(file).toString();
	}
}
