/*
 * Sends each View click on to the subclass's doOnClick with the same clicked view.
 */
package com.elrimex.BabyAlbum.view;

import android.view.View;

/**
 * 点击事件监听：onClick 交给子类的 doOnClick 处理
 */
public abstract class MyOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		doOnClick(v);
	}

	public abstract void doOnClick(View v);
}
