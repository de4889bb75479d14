/*
 * Shows stored news in a list and one item's details on the same screen, switching between the two
 * views. The news field is the switch: it is null while the list is shown and holds the tapped
 * item while details are shown. It is handed over on configuration changes through
 * onRetainNonConfigurationInstance, so after rotation onCreate reopens the same details instead of
 * the list. back() returns from the details to the list before leaving the screen.
 */
package com.welreno.rcc.screen;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welreno.rcc.L;
import com.welreno.rcc.R;
import com.welreno.rcc.ZebraApplication;
import com.welreno.rcc.cache.ImageLoader;
import com.welreno.rcc.model.News;
import com.welreno.rcc.net.JobActivity;
import com.welreno.rcc.ui.ZebraAdapter;

import java.util.Date;

public class NewsActivity extends JobActivity {

	private ListView	list;
	private TextView	title;
	private ScrollView	info;
	private Button		back;

	private TextView	info_title;
	private TextView	info_full;
	private ImageView	info_img;
	private Button		info_click;

	/**
	 * Selected item; null while the list is shown.
	 */
	private News		news		= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		list = (ListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.title);
		info = (ScrollView) findViewById(R.id.groups);
		back = (Button) findViewById(R.id.back);

		info_title = (TextView) findViewById(R.id.info_title);
		info_full = (TextView) findViewById(R.id.info_descr);
		info_img = (ImageView) findViewById(R.id.info_img);
		info_click= (Button) findViewById(R.id.info_click);
		
		info_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing when no item is selected or the item has no link.
				if(news!=null && news.getLinkValue()!=null){
					Uri uriUrl = Uri.parse(news.getLinkValue());
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					startActivity(launchBrowser);
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLists();
			}
		});

		// Non-null only when the previous instance returned a News from
		// onRetainNonConfigurationInstance.
		Object retained = getLastNonConfigurationInstance();
		if (retained instanceof News) {
			news = (News) retained;
			L.d("load " + this.getClass().getSimpleName());
			showDetails();
		} else {
			showLists();
		}
	}

	@Override
	@Deprecated
	public Object onRetainNonConfigurationInstance() {
		L.d("save " + this.getClass().getSimpleName());
		super.onRetainNonConfigurationInstance();
		return news;
	}

	private void showLists() {
		news = null;
		// Resets the detail scroll position so the next item opens at the top.
		info.fullScroll(View.FOCUS_UP);
		back.setVisibility(View.GONE);
		info.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		title.setText(R.string.news);

		// The cursor columns image, name and date fill the views temp, tag and sub of each row,
		// pairing them by position.
		String[] from = new String[] { "image", "name", "date" };
		int[] to = new int[] { R.id.temp, R.id.tag, R.id.sub };

		// The cursor of the list shown before is let go.
		ZebraAdapter.releaseCursor(this, list);
		Cursor cursor = ((ZebraApplication)getApplication()).getDB().getNewses();
		cursor.registerContentObserver(new ContentObserver(new Handler()) {
		});
		// The cursor is told of changes notified for News.URI.
		cursor.setNotificationUri(getContentResolver(), News.URI);
		// From here on the activity manages the cursor's lifecycle.
		startManagingCursor(cursor);
		ZebraAdapter adapter = new ZebraAdapter(this, R.layout.item_list, cursor, from, to , 1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row under the tapped position becomes the selected item.
				news = News.toObject((Cursor) parent.getItemAtPosition(position));
				showDetails();
			}
		});
	}

	private void showDetails() {
		back.setVisibility(View.VISIBLE);
		info.setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);

		String date=news.getDate();
		// A date with no dash is taken as seconds since the epoch. For example, "1300000000"
		// becomes 1300000000000 ms, which is passed to ZebraAdapter.DF.format and shown in the
		// title. A dashed date leaves the title as it was.
		if(!date.contains("-")){
			date = ZebraAdapter.DF.format(new Date(Long.parseLong(date) * 1000));
			title.setText(date);
		}		
		
		ImageLoader imgLoader=((ZebraApplication)getApplicationContext()).getImageLoader();
		imgLoader.DisplayImage(news.getImg(), info_img);
		info_title.setText(news.getName());
		info_full.setText(news.getDesc());
		info_click.setText(news.getLinkHeader());

	}

	@Override
	public void back() {
		// isShown is true only while the detail view is visible, so back closes the details first.
		if (info.isShown()) {
			showLists();
		} else {
			super.back();
		}
	}
}
