package com.welreno.rcc.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welreno.rcc.R;

/**
 * A click listener that starts an email send intent. The recipient and subject come from string
 * resources, and the body is the text given at construction.
 */
public class OnSendReportListener implements View.OnClickListener {
	private Context cnt;
	private String msg;

	public OnSendReportListener(Context cnt, String msg) {
		this.cnt = cnt;
		this.msg = msg;
	}

	@Override
	public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{
       		 cnt.getResources().getString(R.string.order_mail)
        });
        i.putExtra(Intent.EXTRA_SUBJECT, cnt.getResources().getString(R.string.order_title));
        i.putExtra(Intent.EXTRA_TEXT, msg);
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822");
        // The chooser is shown on every click, with no default app remembered.
        cnt.startActivity(Intent.createChooser(i, "Choose an Email client :"));
	}
	
}
