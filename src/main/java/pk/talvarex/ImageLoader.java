/*
 * Puts images from URLs into ImageViews. DisplayImage records which URL each view wants and shows
 * a bitmap from a shared in-memory cache at once when it has one. Otherwise a pool thread has
 * getBitmap read the image from the app's cache folder, downloading it there first if needed.
 * Loaded bitmaps go into the memory cache and back to the main thread, where a view only takes one
 * whose URL it still wants.
 */
package pk.talvarex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// Loads images from URLs into ImageViews, with a memory cache and a file cache.
public class ImageLoader
{
	/**
	 * Three daemon threads are shared by all loaders, so at most three images load at once.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory()
	{
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Counts entries, not bytes: it holds up to 50 bitmaps, shared by all instances.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(50);

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let views of closed screens be collected.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	// Keeps the context only: callers build this before an Activity has its base context.
	public ImageLoader(Context context)
	{
		this.context = context;
	}

	public void DisplayImage(final String url, final ImageView imageView)
	{
		// A null or empty URL drops the view's entry, so a load still running for it is not shown;
		// the view keeps its current image.
		if (url == null || url.equals(""))
		{
			imageViews.remove(imageView);
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable()
		{
			public void run()
			{
				final Bitmap loaded = getBitmap(url);
				// On failure nothing is cached and the view is left as it is; a later call tries
				// again.
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				handler.post(new Runnable()
				{
					public void run()
					{
						// A reused list row may have been given another URL meanwhile; then this
						// older bitmap is skipped.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url)
	{
		File file = new File(context.getCacheDir(), "img" + url.hashCode());
		if (!file.exists())
		{
			// Written to a temporary file first, so parallel loads of one URL never read half a file.
			File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
			try
			{
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(tmp);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = is.read(buffer)) != -1)
					os.write(buffer, 0, n);
				os.close();
				is.close();
				conn.disconnect();
				tmp.renameTo(file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				tmp.delete();
				return null;
			}
		}
		// decodeFile gives null for data it cannot read, which the worker in DisplayImage treats
		// as a failure.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
