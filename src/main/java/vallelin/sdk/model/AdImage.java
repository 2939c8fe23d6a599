package vallelin.sdk.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import vallelin.sdk.util.BitmapDecoder;

/**
 * The AdImage class defines the image associated with an advertisement.
 */
public class AdImage extends MediaAsset {
	/**
	 * Creates a new ad image to store information about the ad image of the specified url.
	 *
	 * @param url The url of the ad image.
	 */
	public AdImage(final String url) {

		super(url);

	}

	/**
	 * Returns a decoded bitmap object from the ad image data.
	 *
	 * @param width  The desired width of the bitmap.
	 * @param height The desired height of the bitmap.
	 * @return The decoded bitmap, or null if there is no image data.
	 */
	public Bitmap getBitmap(final int width, final int height) {
		// The requested size travels in the out fields of these options to the decoder.
		final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

		decodeOptions.outHeight = height;
		decodeOptions.outWidth = width;

		// Null or empty image data returns null without calling the decoder.
		final Bitmap bitmap = (((getData() != null) && (getData().length > 0))
				? BitmapDecoder.decodeSampled(getData(), getData().length, decodeOptions) : null);

		return bitmap;

	}

}
