package vallelin.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import vallelin.sdk.model.Error;

/**
 * Utility class for decoding byte array data into bitmaps.
 * 
 */
public final class BitmapDecoder {
    private static int maxDepth = 4;
    private static int minSampleSize = 1;
    
    /**
     * Decodes an image from an array of bytes, retrying with larger sample sizes when memory runs out.
     * @param bytes the raw bytes for the image.
     * @param length the length of the bytes.
     * @param options the bitmap options for the bitmap.
     * @return if successful, a bitmap representing the decoded byte array.
     * @throws OutOfMemoryError if the image cannot be decoded using the given options.
     */
    public static Bitmap decodeSampled(byte[] bytes, int length, BitmapFactory.Options options) {
    	int count = minSampleSize;
    	OutOfMemoryError mError = null;
    	Bitmap bitmap = null;
    	// The first pass always runs. Later passes run only after an OutOfMemoryError, trying
    	// sample sizes 1, 2, 3 and 4 at most.
    	while(count - minSampleSize == 0 || (count - minSampleSize < maxDepth && mError != null)) {
    		// This changes the caller's options, and inSampleSize keeps the last value tried.
    		options.inSampleSize = count;
    		try {
	    		bitmap =  BitmapFactory.decodeByteArray(bytes, 0, length, options);
	    		mError = null;
    		} catch(OutOfMemoryError e) {
    			mError = e;
    		}
    		count++;
    	}
    	// If decoding fails without running out of memory, null is returned rather than thrown.
    	if(mError != null && bitmap == null) {
    		// Count is one past the last size tried, for example 5 after four failures.
    		Error.handle(Error.ERROR_CODE_AD_PLAYBACK, mError, "Failed to load bitmap at depth: " + count );
    		throw mError;
    	}
    	else {
    		return bitmap;
    	}
    }	
}
