package vallelin.sdk.view;

import android.graphics.Bitmap;
import android.graphics.Paint;

import vallelin.sdk.Advertisement;

public final class ScaledBitmap {
	public Bitmap sourceBitmap;
	public Bitmap cachedBitmap;

	public int viewWidth;
	public int viewHeight;
	public double scale;

	public int imageWidth;
	public int imageHeight;

	public boolean loaded = false;
	public boolean visible = true;
	public Paint paint;

	/**
	 * Returns null when there is no source image or scaling runs out of memory.
	 */
	public final Bitmap scaleBitmap(Advertisement advertisement, int width, int height) {
		sourceBitmap = advertisement.getAdImage().getBitmap(width, height);
		Bitmap scaledBitmap;

		// Fit the image into the requested bounds, keeping its aspect ratio
		if (sourceBitmap != null) {
			scale = (double) sourceBitmap.getWidth() / (double) sourceBitmap.getHeight();
			double viewAspectRatio = (double) width / (double) height;
			
			// Shrinks whichever side overflows: a 400x200 source (2.0) into 300x300 (1.0) gives
			// height 300 / 2 = 150, so 300x150.
			if (scale > viewAspectRatio) {
				height = (int) ((double) width / scale);
			} else {
				width = (int) ((double) height * scale);
			}
			
			try {
				scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
			} catch (OutOfMemoryError om) {
				scaledBitmap = null;
				vallelin.sdk.model.Error.handle(vallelin.sdk.model.Error.ERROR_CODE_UNSPECIFIED, "Failed to create scaled form of bitmap in AdImageManager.  Returning null");
			}

            // The source is recycled unless createScaledBitmap handed it back (its size was already right),
            // leaving sourceBitmap null afterwards.
            if (scaledBitmap != sourceBitmap) {
                sourceBitmap.recycle();
            }
            sourceBitmap = null;
		} else {
			// no source image available
			scaledBitmap = null;
		}

		return scaledBitmap;
	}
	
	public final boolean hasCachedBitmap() {
		return cachedBitmap != null;
	}
}
