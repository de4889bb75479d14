/*
 * Checks ImageLoader end to end: images reach views and both caches, a missing image leaves the
 * logo, onLowMemory empties the caches, a view shows only its latest request, a broken download is
 * not kept, and MemoryCache evicts by recency while keeping bitmaps a view still shows.
 */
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
import com.welreno.rcc.cache.ImageLoader;
import com.welreno.rcc.cache.MemoryCache;
import com.welreno.rcc.cache.RecyclingBitmapDrawable;
import com.welreno.rcc.cache.RecyclingImageView;
import com.welreno.rcc.screen.NewsActivity;
import com.welreno.rcc.screen.PrintnersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ImagesTest extends Loaded {
	/**
	 * The '..' stays in the url as written, and the FileCache checks below hash this exact text.
	 */
	private static final String DT = "http://203.0.113.10/rrc/jsons/../groups/11/dt.png";
	private static final String HX = "http://203.0.113.10/rrc/groups/21/hx.png";

	/**
	 * True when the view shows the rrclogo resource, the placeholder these tests expect when no
	 * image has arrived.
	 */
	private static boolean isLogo(ImageView v) {
		Drawable d = v.getDrawable();
		return d != null && shadowOf(d).getCreatedFromResId() == R.drawable.rrclogo;
	}

	@Test
	public void groupAndNewsImagesLoadThroughTheCachesAndLowMemoryClearsThem() throws Exception {
		PrintnersActivity a = Robolectric.buildActivity(PrintnersActivity.class).setup().get();
		ListView categories = (ListView) a.findViewById(R.id.list);
		// The category must be expanded before its grid of groups exists.
		row(categories, 0).findViewById(R.id.item).performClick();
		Harness.idle();
		tapRow((GridView) row(categories, 0).findViewById(R.id.sub_list), 0);
		ViewPager groups = (ViewPager) a.findViewById(R.id.groups);
		ImageView dt = (ImageView) page(groups, "Desktop printers: DT series").findViewById(R.id.info_image);
		Harness.await(() -> dt.getDrawable() instanceof RecyclingBitmapDrawable);
		// A width of 40 shows a decoded bitmap, not the logo, was set.
		assertEquals(40, ((RecyclingBitmapDrawable) dt.getDrawable()).getBitmap().getWidth());
		assertTrue(new FileCache(app).getFile(DT).exists());
		// the stand-in has no image for LT series: the logo stays
		groups.setCurrentItem(1);
		Harness.idle();
		ImageView lt = (ImageView) page(groups, "Desktop printers: LT series").findViewById(R.id.info_image);
		assertTrue(isLogo(lt));
		// The wait gives a failing download time to end, so the logo is shown to stay rather than
		// pass by.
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
		// Neither cache holds DT now, so the view still shows the logo right after the call.
		app.getImageLoader().DisplayImage(DT, again);
		assertTrue(isLogo(again));
	}

	@Test
	public void aViewShowsItsLatestImageAndACutDownloadIsNotKept() throws Exception {
		ImageLoader loader = app.getImageLoader();
		ImageView v = new ImageView(app);
		ImageView w = new ImageView(app);
		loader.DisplayImage(DT, v);
		Harness.await(() -> v.getDrawable() instanceof RecyclingBitmapDrawable);
		Drawable dt = v.getDrawable();
		// v asks for HX then DT again; the final assertSame shows the later DT request wins over
		// the HX load.
		loader.DisplayImage(HX, v);
		loader.DisplayImage(DT, v);
		// w waits for the same url, so v's load of it has ended soon after w shows it
		loader.DisplayImage(HX, w);
		Harness.await(() -> w.getDrawable() instanceof RecyclingBitmapDrawable);
		Thread.sleep(600);
		Harness.idle();
		// Same object as before: the HX result never replaced it.
		assertSame(dt, v.getDrawable());

		byte[] png = Files.readAllBytes(Paths.get("stubs/server/standin/rrc/groups/21/hx.png"));
		ServerSocket cut = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				for (int i = 0; i < 2; i++) {
					Socket s = cut.accept();
					BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// readLine returns an empty string at the blank line ending the request
					// headers.
					while (!r.readLine().isEmpty()) {
					}
					OutputStream o = s.getOutputStream();
					// The header promises the full length even when only half is sent.
					o.write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\nConnection: close\r\n\r\n").getBytes());
					// the first download breaks off halfway: the connection drops
					o.write(png, 0, i == 0 ? png.length / 2 : png.length);
					o.flush();
					if (i == 0) {
						Thread.sleep(200);
						// A zero linger makes close reset the connection, so the client sees an
						// error rather than a clean end of stream.
						s.setSoLinger(true, 0);
					}
					s.close();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		String url = "http://127.0.0.1:" + cut.getLocalPort() + "/cut.png";
		try {
			ImageView x = new ImageView(app);
			ImageView y = new ImageView(app);
			loader.DisplayImage(url, x);
			// y waits for x's load to end, then fetches the image again
			loader.DisplayImage(url, y);
			Harness.await(() -> y.getDrawable() instanceof RecyclingBitmapDrawable);
			// x keeps the logo because its half image was not kept.
			assertTrue(isLogo(x));
		} finally {
			cut.close();
		}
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
		// Each 10x10 ARGB_8888 bitmap takes 40 row bytes times 10 rows, 400 bytes, so the limit of
		// 800 holds exactly two.
		cache.setLimit(2 * older.getBitmap().getRowBytes() * 10L);
		cache.put("older", older);
		cache.put("shown", shown);
		RecyclingImageView view = new RecyclingImageView(app, null);
		view.setImageDrawable(older);
		view.setImageDrawable(shown);
		// no longer shown, but the cache holds it
		assertFalse(older.getBitmap().isRecycled());
		// The third 400 bytes push the total to 1200, so the least recently used entry, older, is
		// dropped and, shown nowhere, recycled.
		cache.put("newest", newest);
		assertNull(cache.get("older"));
		assertTrue(older.getBitmap().isRecycled());
		// The fourth drops shown next, but the view still displays it, so its bitmap survives
		// until the view lets go.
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
