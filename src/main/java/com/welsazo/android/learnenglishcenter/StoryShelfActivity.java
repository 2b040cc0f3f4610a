/*
 * Shows the downloaded word books as a grid of icons and titles. The header button opens the
 * download screen, and tapping a book opens it for learning. The book list is read in onResume,
 * not onCreate, so it is refreshed every time the screen comes back, for example after a download.
 */
package com.welsazo.android.learnenglishcenter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsazo.android.framework.R;
import com.welsazo.android.framework.activity.BaseActivity;
import com.welsazo.android.learnenglishcenter.model.LocalBook;
import com.welsazo.android.learnenglishcenter.util.LocalBookUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的单词书：本地单词书的书架
 */
public class StoryShelfActivity extends BaseActivity {

	private List<LocalBook> mBooks = new ArrayList<LocalBook>();
	private BaseAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storyshelf);
		// Must follow setContentView, because initNavigator looks the title and back views up in
		// the layout. The next line uses the mTitle it sets.
		super.initNavigator();
		mTitle.setText("我的单词书");

		// 下载更多单词书
		View func = findViewById(R.id.func);
		func.setVisibility(View.VISIBLE);
		func.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StoryShelfActivity.this, DownloadActivity.class));
			}
		});

		GridView grid = (GridView) findViewById(R.id.gridview);
		mAdapter = new ShelfAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StoryShelfActivity.this, LearnEnglishActivity.class);
				// The position indexes the same mBooks list the adapter drew from. The book's id
				// goes under the extra key id, which opens that book on the learning screen.
				intent.putExtra("id", mBooks.get(position).getId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scans again, so books downloaded meanwhile are shown.
		mBooks = LocalBookUtil.getLocalBooks(true);
		// The adapter reads the mBooks field on every call instead of keeping its own copy, so
		// replacing the list and then notifying is enough to redraw the grid.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds mBooks to grid cells. Every method reads the current field, so the grid reflects the
	 * latest scan once notified.
	 */
	private class ShelfAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBooks.size();
		}

		@Override
		public Object getItem(int position) {
			return mBooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, so an id names a place in the grid, not a book.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are rebound in full: the icon and the title are both set on every
			// call, so nothing from a previous book remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_storyshelf, parent, false);
			}
			LocalBook book = mBooks.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.story_icon);
			// decodeFile returns null when the icon cannot be read, which leaves the image view
			// empty.
			icon.setImageBitmap(BitmapFactory.decodeFile(book.getIconPath()));
			((TextView) convertView.findViewById(R.id.story_name)).setText(book.getTitle());
			return convertView;
		}
	}
}
