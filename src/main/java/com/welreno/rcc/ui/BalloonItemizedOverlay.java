/*
 * One balloon view serves the whole overlay: the first tap inflates it, each tap refills its texts
 * and click target and moves it to the tapped point, and hideBalloon only hides it.
 */
package com.welreno.rcc.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.welreno.rcc.R;

/**
 * An overlay whose tapped item opens a balloon with its title and snippet on the map, at the
 * item's point. Subclasses learn of a tap on the balloon through onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	/**
	 * Null until the first tap; after that the same view is reused for every item.
	 */
	private View balloonView = null;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	@Override
	protected boolean onTap(final int index) {
		final Item item = getItem(index);
		if (balloonView == null) {
			balloonView = LayoutInflater.from(mapView.getContext()).inflate(R.layout.balloon_overlay, null);
			balloonView.findViewById(R.id.balloon_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideBalloon();
				}
			});
		}
		((TextView) balloonView.findViewById(R.id.balloon_item_title)).setText(item.getTitle());
		((TextView) balloonView.findViewById(R.id.balloon_item_snippet)).setText(item.getSnippet());
		// Set anew on each tap so a balloon tap reports the most recently tapped index and item.
		balloonView.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBalloonTap(index, item);
			}
		});
		// The balloon is placed again at the item's point, and the map moves there.
		mapView.removeView(balloonView);
		// addView would throw if the view still had the map as its parent, hence the removal just
		// above; BOTTOM_CENTER sets the balloon's bottom middle on the point.
		mapView.addView(balloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		// A balloon closed by hideBalloon is GONE and must be made visible again.
		balloonView.setVisibility(View.VISIBLE);
		mapView.getController().animateTo(item.getPoint());
		// True marks the tap as handled by this overlay.
		return true;
	}

	/**
	 * Called when the open balloon is tapped; true when the tap was handled.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	public void hideBalloon() {
		// Before any tap there is no balloon, so this does nothing.
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}
}
