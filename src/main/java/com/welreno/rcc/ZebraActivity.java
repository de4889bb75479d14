/*
 * Shows the main screen as four tabs, each hosting its own activity started by an Intent. onCreate
 * adds the tabs through addTab, then styles every tab indicator with a background chosen by
 * selection state, padding and text size. A tab-change listener calls setTabColor, which
 * re-applies the backgrounds because the selected tab has changed. setTabWidgetVisibility lets
 * code holding this activity show or hide the tab bar.
 */
package com.welreno.rcc;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.welreno.rcc.screen.NewsActivity;
import com.welreno.rcc.screen.PartnersActivity;
import com.welreno.rcc.screen.PrintnersActivity;
import com.welreno.rcc.screen.ResourcesActivity;

public class ZebraActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zebra);
		TabHost tabHost = getTabHost();
		addTab(tabHost,getString(R.string.printers), R.drawable.tap_printers, PrintnersActivity.class);
		addTab(tabHost,getString(R.string.partners), R.drawable.tap_partners, PartnersActivity.class);
		addTab(tabHost,getString(R.string.news), R.drawable.tap_news, NewsActivity.class);
		addTab(tabHost,getString(R.string.resources), R.drawable.tap_resources, ResourcesActivity.class);
		// 12 dip converted to pixels, used below as the title size.
		int f=L.convertDipsToPixels(this, 12);
		for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++){
	        View v=tabHost.getTabWidget().getChildAt(i);
	        v.setBackgroundResource(v.isSelected()?R.drawable.tapbar_sel:R.drawable.tapbar_def);
	        // Padding values here are raw pixels, not dips.
	        v.setPadding(0, 8, 0, 0);
	        TextView tv = (TextView)v.findViewById(android.R.id.title);
	        tv.setPadding(0, 0, 0, 8);
	        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so f is applied as pixels rather than scaled
	        // again as sp.
	        tv.setTextSize(0, f);
        }
		tabHost.getTabWidget().setStripEnabled(false);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				// Only backgrounds and top padding are redone; the title padding and size set in
				// onCreate stay as they are.
				setTabColor(tabHost);
			}
		});
	}
	public void setTabWidgetVisibility(int v){
		getTabHost().getTabWidget().setVisibility(v);
	}
	public void addTab(TabHost th, String name, int icon, Class<?> cls){
		// The tab name doubles as the tab tag, so two tabs with the same name share a tag.
		TabHost.TabSpec spec = th.newTabSpec(name);
		spec.setIndicator(name, getResources().getDrawable(icon));
		spec.setContent(new Intent(this,cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		th.addTab(spec);
	}
	public void setTabColor(TabHost tabHost) {
		for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++){
	        View v=tabHost.getTabWidget().getChildAt(i);
	        v.setBackgroundResource(v.isSelected()?R.drawable.tapbar_sel:R.drawable.tapbar_def);
	        v.setPadding(0, 8, 0, 0);
        }
	}
}
