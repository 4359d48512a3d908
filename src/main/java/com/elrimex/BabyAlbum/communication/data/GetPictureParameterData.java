/*
 * Plain holder with no constructor logic, so every field is set through its setter. Until then
 * imgUrl and view are null, toRound is false and position is 0, the same as a real first position.
 */
package com.elrimex.BabyAlbum.communication.data;

import android.view.View;

/**
 * 图片加载参数：图片URL、显示的View、是否圆角及列表中的位置
 */
public class GetPictureParameterData {
	private String imgUrl;
	private View view;
	private boolean toRound;
	private int position;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public boolean isToRound() {
		return toRound;
	}

	public void setToRound(boolean toRound) {
		this.toRound = toRound;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
