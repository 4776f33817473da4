package com.android.common.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * Asynchronous image loading through Universal-Image-Loader (memory and disk cache). The default
 * image given to init() shows while loading, for an empty uri and when loading fails.
 */
public class ImageManager implements IImageLoder {

	/** clearCache type that also empties the disk cache; any other type clears memory only. */
	public static final int CLEAR_MEMORY_AND_DISK = 1;

	private DisplayImageOptions options;

	/**
	 * @param cacheDir disk cache folder, null for the loader's default; it only counts for the
	 *                 first ImageManager initialised, as the loader is shared
	 */
	public void init(Context context, File cacheDir, int defaultResId) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context.getApplicationContext());
			if (cacheDir != null) {
				config.diskCache(new UnlimitedDiskCache(cacheDir));
			}
			loader.init(config.build());
		}
		options = buildOptions(defaultResId);
	}

	private DisplayImageOptions buildOptions(int defaultResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/** A plain file path is loaded as a file:// uri. */
	private static String toUri(String uri) {
		if (uri != null && uri.startsWith("/")) {
			return "file://" + uri;
		}
		return uri;
	}

	@Override
	public void loadImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(toUri(uri), imageView, options);
	}

	/** Like loadImage(uri, imageView) with loadingImageResource as the default image. */
	@Override
	public void loadImage(String uri, ImageView imageView, int loadingImageResource) {
		ImageLoader.getInstance().displayImage(toUri(uri), imageView, buildOptions(loadingImageResource));
	}

	@Override
	public void loadImage(String uri, ImageView imageView, ImageLoadingListener imageLoadingListener) {
		ImageLoader.getInstance().displayImage(toUri(uri), imageView, options, imageLoadingListener);
	}

	public void clearCache(int type) {
		ImageLoader.getInstance().clearMemoryCache();
		if (type == CLEAR_MEMORY_AND_DISK) {
			ImageLoader.getInstance().clearDiskCache();
		}
	}
}
