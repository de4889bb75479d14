package com.welreno.rcc;

import static com.welreno.rcc.Screens.page;
import static com.welreno.rcc.Screens.row;
import static com.welreno.rcc.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welreno.rcc.cache.FileCache;
import com.welreno.rcc.cache.MemoryCache;
import com.welreno.rcc.cache.RecyclingBitmapDrawable;
import com.welreno.rcc.cache.RecyclingImageView;
import com.welreno.rcc.screen.NewsActivity;
import com.welreno.rcc.screen.PrintnersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImagesTest extends Loaded {
	private static final String DT = "http://203.0.113.10/rrc/jsons/../groups/11/dt.png";

	private static boolean isLogo(ImageView v) {
		Drawable d = v.getDrawable();
		return d != null && shadowOf(d).getCreatedFromResId() == R.drawable.rrclogo;
	}

	@Test
	public void groupAndNewsImagesLoadThroughTheCachesAndLowMemoryClearsThem() throws Exception {
		PrintnersActivity a = Robolectric.buildActivity(PrintnersActivity.class).setup().get();
		ListView categories = (ListView) a.findViewById(R.id.list);
		row(categories, 0).findViewById(R.id.item).performClick();
		Harness.idle();
		tapRow((GridView) row(categories, 0).findViewById(R.id.sub_list), 0);
		ViewPager groups = (ViewPager) a.findViewById(R.id.groups);
		ImageView dt = (ImageView) page(groups, "Desktop printers: DT series").findViewById(R.id.info_image);
		Harness.await(() -> dt.getDrawable() instanceof RecyclingBitmapDrawable);
		assertEquals(40, ((RecyclingBitmapDrawable) dt.getDrawable()).getBitmap().getWidth());
		assertTrue(new FileCache(app).getFile(DT).exists());
		// the stand-in has no image for LT series: the logo stays
		groups.setCurrentItem(1);
		Harness.idle();
		ImageView lt = (ImageView) page(groups, "Desktop printers: LT series").findViewById(R.id.info_image);
		assertTrue(isLogo(lt));
		Thread.sleep(500);
		Harness.idle();
		assertTrue(isLogo(lt));

		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		tapRow((ListView) news.findViewById(R.id.list), 1);
		ImageView img = (ImageView) news.findViewById(R.id.info_img);
		Harness.await(() -> img.getDrawable() instanceof RecyclingBitmapDrawable);

		app.onLowMemory();
		assertFalse(new FileCache(app).getFile(DT).exists());
		ImageView again = new ImageView(app);
		app.getImageLoader().DisplayImage(DT, again);
		assertTrue(isLogo(again));
	}

	private RecyclingBitmapDrawable drawable() {
		return new RecyclingBitmapDrawable(app.getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void memoryCacheEvictsTheLeastRecentlyUsedPastItsLimitAndFreesWhatIsNotShown() {
		MemoryCache cache = new MemoryCache();
		RecyclingBitmapDrawable older = drawable();
		RecyclingBitmapDrawable shown = drawable();
		RecyclingBitmapDrawable newest = drawable();
		cache.setLimit(2 * older.getBitmap().getRowBytes() * 10L);
		cache.put("older", older);
		cache.put("shown", shown);
		RecyclingImageView view = new RecyclingImageView(app, null);
		view.setImageDrawable(older);
		view.setImageDrawable(shown);
		// no longer shown, but the cache holds it
		assertFalse(older.getBitmap().isRecycled());
		cache.put("newest", newest);
		assertNull(cache.get("older"));
		assertTrue(older.getBitmap().isRecycled());
		cache.put("fourth", drawable());
		assertNull(cache.get("shown"));
		// let go by the cache, still on screen
		assertFalse(shown.getBitmap().isRecycled());
		view.setImageDrawable(null);
		assertTrue(shown.getBitmap().isRecycled());
		assertSame(newest, cache.get("newest"));
		assertFalse(newest.getBitmap().isRecycled());
	}
}
