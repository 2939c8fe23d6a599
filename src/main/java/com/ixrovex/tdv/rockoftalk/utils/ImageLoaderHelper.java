/*
 * Builds Universal Image Loader display options and a loader configuration. Both option builders
 * share the stub and empty-URI image, the failure image, memory and disc caching and RGB_565
 * decoding. The two-argument variant also rescales each decoded bitmap to a fixed width through
 * tdvBitmapProcessor. The configuration takes an options object as its default, used for loads
 * that pass no options of their own.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.ixrovex.tdv.rockoftalk.R;

public class ImageLoaderHelper {

	int requiredWidth = 0;
	
	//功能 获得ImageLoader图像加载方式的选择，包括错误提示图，缓存等设置
    public static DisplayImageOptions getOption(int loadingResourceId) {

        // new Handler() binds to the calling thread's looper, so these options must be built on a
        // thread that has one, normally the main thread.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(loadingResourceId)//loading时显示的图片
			.showImageForEmptyUri(loadingResourceId)//uri为空时显示的图片
			.showImageOnFail(R.drawable.news_play_pnf_quick_updated)//加载失败显示的图片
			.resetViewBeforeLoading(true)//在加载前重置ImageView
			.cacheInMemory(true)//设置存储图片到手机内存中
			.cacheOnDisc(true)//设置存储图片到SD卡中
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片拉伸方式（拉伸后的形态）
			.bitmapConfig(Bitmap.Config.RGB_565)//设置图片解码方式
			.displayer(new SimpleBitmapDisplayer())//设置图片的显示方式
			.handler(new Handler()) //哪个一个线程
			.build();
        return options;
    }
    
    public static DisplayImageOptions getOption(int loadingResourceId, int width) {

        // The pre-processor runs before the bitmap enters the memory cache, so cached copies
        // already have the target width.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(loadingResourceId)//loading时显示的图片
				.showImageForEmptyUri(loadingResourceId)//uri为空时显示的图片
			.showImageOnFail(R.drawable.news_play_pnf_quick_updated)//加载失败显示的图片
			.resetViewBeforeLoading(true)//在加载前重置ImageView
			.preProcessor(new tdvBitmapProcessor(width))//重新测量bitmap尺寸
			
			.cacheInMemory(true)//设置存储图片到手机内存中
			.cacheOnDisc(true)//设置存储图片到SD卡中
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片拉伸方式（拉伸后的形态）
			.bitmapConfig(Bitmap.Config.RGB_565)//设置图片解码方式
			.displayer(new SimpleBitmapDisplayer())//设置图片的显示方式
			.handler(new Handler()) //哪个一个线程
			.build();
        return options;
    }
    
    public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context, DisplayImageOptions options) {

    	 // Memory cache is capped at 2 * 1024 * 1024 bytes (2 MB) and the disc cache at 50 MB;
    	 // disc files are named by the URI's hash code, and LIFO order serves the most recently
    	 // requested images first.
    	 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
         .memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
         .threadPriority(Thread.NORM_PRIORITY-2)// 设置线程的优先级
         .memoryCacheSize(2 * 1024 * 1024)
         .discCacheFileNameGenerator(new HashCodeFileNameGenerator())//将保存的时候的URI名称用HASHCODE加密
         .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 75, null)
         .discCacheSize(50 * 1024 * 1024)//缓存到文件的最大空间
         .tasksProcessingOrder(QueueProcessingType.LIFO)
         .writeDebugLogs() // Remove for release app
         .defaultDisplayImageOptions(options)
         .build();
    	 
    	 return config;
    }
    
    /**
     * Scales a bitmap to targetWidth while keeping its aspect ratio, with the height computed in
     * integer arithmetic.
     */
    public static class tdvBitmapProcessor implements BitmapProcessor
    {
    	int targetWidth;
    	tdvBitmapProcessor(int width)
    	{
    		System.out.println("tdvBitmapProcessor : width = [" + width + "]");
    		targetWidth = width;
    	}
		@Override
		public Bitmap process(Bitmap bitmap) {
			if (null == bitmap) 
			{ 
				return null;
			}

			int x = bitmap.getWidth(); 
			int y = bitmap.getHeight(); 
			if (x != targetWidth)
			{
				// For an 800x600 bitmap and targetWidth 400 the height is 400*600/800 = 300; the
				// source is recycled only when a different bitmap came back, since recycling the
				// returned one would make it unusable.
				Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetWidth*y/x, false);
				if ( newBitmap != bitmap)
					bitmap.recycle();
				return newBitmap;
			}
			else
	            return bitmap;
		} 
    } 
}
