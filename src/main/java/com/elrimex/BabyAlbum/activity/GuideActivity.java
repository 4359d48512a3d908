/*
 * Shows five guide images in a Gallery with no title bar. Tapping any page except the last moves
 * the selection one page forward. Tapping the last page opens the login screen and finishes the
 * guide, so Back does not return to it.
 */
package com.elrimex.BabyAlbum.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elrimex.BabyAlbum.R;

/**
 * 首次启动的引导页：左右滑动浏览，点击最后一页进入登录画面
 */
@SuppressWarnings("deprecation")
public class GuideActivity extends BaseActivity {
	/**
	 * The array order is the display order, and the last entry is the page whose tap leads to
	 * login.
	 */
	private static final int[] PAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3,
			R.drawable.guide4, R.drawable.guide5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout, TitleStyle.None);
		Gallery gallery = (Gallery) findViewById(R.id.gallery_guide);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				return PAGES.length;
			}

			public Object getItem(int position) {
				return PAGES[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled item view when the Gallery passes one in, and inflates a new
				// one only when none is given.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.gallery_image_layout, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.galleryImage)).setImageResource(PAGES[position]);
				return convertView;
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == PAGES.length - 1) {
					startActivity(new Intent(GuideActivity.this, LoginActivity.class));
					finish();
				} else {
					((Gallery) parent).setSelection(position + 1);
				}
			}
		});
	}
}
