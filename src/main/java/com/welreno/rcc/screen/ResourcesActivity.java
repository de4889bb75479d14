/*
 * Lists stored resources and shows one of them in a detail view where the user can request it by
 * email, switching between the two views on one screen. The res field holds the selected resource.
 * It is null while the list is shown, and it survives configuration changes through
 * onRetainNonConfigurationInstance, so the detail view is reopened after rotation. Sending queues
 * a SendResource job with the resource id and the typed address, and shows progress. onPostExecute
 * later hides the progress and reports success or failure based on the job's JSON result.
 */
package com.welreno.rcc.screen;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.welreno.rcc.L;
import com.welreno.rcc.R;
import com.welreno.rcc.Validator;
import com.welreno.rcc.ZebraApplication;
import com.welreno.rcc.model.Resource;
import com.welreno.rcc.model.Response;
import com.welreno.rcc.net.JobActivity;
import com.welreno.rcc.net.NetJob;
import com.welreno.rcc.net.NetManager;
import com.welreno.rcc.net.job.SendResource;
import com.welreno.rcc.ui.ZebraAdapter;

public class ResourcesActivity extends JobActivity {

	private ListView	list;
	private TextView	title;
	private ScrollView	resource;
	private Button		back;

	private TextView	res_title;
	/**
	 * Selected resource; null while the list is shown.
	 */
	private Resource	res;
	private EditText 	res_mail;
	private Button 		res_send;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resources);
		list = (ListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.title);
		resource = (ScrollView) findViewById(R.id.resource);
		back = (Button) findViewById(R.id.back);

		res_title = (TextView) findViewById(R.id.res_title);
		res_mail = (EditText) findViewById(R.id.res_mail);
		res_send = (Button) findViewById(R.id.res_send);
		res_mail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard once the email field loses focus.
				if (!hasFocus) {
					hideKeyboard(res_mail);
				}
			}
		});

		res_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = res_mail.getText().toString();
				// An empty or malformed address only shows an error message; no job is queued.
				if (str == null || str.length() < 1 || !Validator.isValidEmail(str)) {
					message(R.string.invalid_email, R.string.cancel);
					return;
				}
				hideKeyboard(res_mail);
				NetManager netManager = ((ZebraApplication)getApplication()).getNetManager();
				// res is the item chosen in the list, set before the detail view is shown.
				netManager.put(new SendResource(res.getId(), str));
				progressShow();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLists();
			}
		});

		// Non-null only when the previous instance returned a Resource from
		// onRetainNonConfigurationInstance.
		Object retained = getLastNonConfigurationInstance();
		if (retained instanceof Resource) {
			res = (Resource) retained;
			L.d("load " + this.getClass().getSimpleName());
			showResource();
		} else {
			showLists();
		}
	}

	@Override
	@Deprecated
	public Object onRetainNonConfigurationInstance() {
		L.d("save " + this.getClass().getSimpleName());
		super.onRetainNonConfigurationInstance();
		return res;
	}

	private void showLists() {
		res = null;
		// Scrolls the detail view back to the top for the next resource.
		resource.fullScroll(View.FOCUS_UP);
		back.setVisibility(View.GONE);
		resource.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		title.setText(R.string.resources);

		// Only the name column is shown, in each row's tag view.
		String[] from = new String[] { "name" };
		int[] to = new int[] { R.id.tag };

		// The cursor of the list shown before is let go.
		ZebraAdapter.releaseCursor(this, list);
		Cursor c = ((ZebraApplication)getApplication()).getDB().getAllResources();
		c.registerContentObserver(new ContentObserver(new Handler()) {
		});
		// The cursor is told of changes notified for Resource.URI.
		c.setNotificationUri(getContentResolver(), Resource.URI);
		startManagingCursor(c);
		ZebraAdapter adapter = new ZebraAdapter(this, R.layout.item_list, c, from, to, 0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				res = Resource.toObject((Cursor) parent.getItemAtPosition(position));
				showResource();
			}
		});
	}

	private void showResource() {
		// Closes a keyboard that may still be open from an earlier item.
		hideKeyboard(res_mail);
		back.setVisibility(View.VISIBLE);
		resource.setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		title.setText(res.getName());
		res_title.setText(res.getName());
	}

	@Override
	public void back() {
		// While the detail view is visible, back returns to the list instead of leaving the
		// screen.
		if (resource.isShown()) {
			showLists();
		} else {
			super.back();
		}
	}
	
	@Override
	public void onPreExecute(NetJob job) {}

	@Override
	public void onPostExecute(final NetJob job) {
		// Results of other job types are ignored here.
		if (job instanceof SendResource) {
			// The UI updates are posted through handler rather than run directly in this callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressHide();
					String src = job.getResult();
					// A null result, a body that is not a response and a failed response show the
					// same error message.
					if (src != null) {
						Response response = null;
						try {
							response = gson.fromJson(src, Response.class);
						} catch (JsonParseException e) {
							L.e(e);
						}
						// Success needs a parsed response that is not flagged as failed; a parse
						// error leaves response null, which shows the error message.
						if (response != null && !response.isFail()) {
							message(R.string.ok_resource_send, R.string.ok);
						} else {
							message(R.string.invalid_resource_send, R.string.cancel);
						}
					} else {
						message(R.string.invalid_resource_send, R.string.cancel);
					}
				}
			});
		}
	}

}
