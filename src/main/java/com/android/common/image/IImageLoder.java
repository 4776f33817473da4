/*
 * Loads an image from a URI into an ImageView, optionally with a loading placeholder resource or a
 * Universal Image Loader listener.
 */
package com.android.common.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface IImageLoder {
    public void  loadImage(String uri ,ImageView imageView);
    public void  loadImage(String uri ,ImageView imageView,int loadingImageReource);
    public void  loadImage(String uri ,ImageView imageView,ImageLoadingListener imageLoadingListener);
}
