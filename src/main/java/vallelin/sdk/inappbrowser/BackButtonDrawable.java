/*
 * Draws the in-app browser's back button: a gray filled chevron near the left edge, followed by
 * the launcher icon of the top running task's app. Both are sized from the button height passed to
 * the constructor. The constructor works out all the geometry once and stores it in fields, and
 * draw rebuilds the path from those fields on each call. Density-dependent sizes come from the
 * XappAds application context, so that singleton must be ready before the drawable is built.
 */
package vallelin.sdk.inappbrowser;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import vallelin.sdk.XappAds;

public final class BackButtonDrawable extends BitmapDrawable {
	int height;
	int size;
	int unit;
	int tipX;
	int insetX;
	Paint paint;
	Path path;
	int bottomY;
	int edgeX;
	int midY;
	int insetY;
	int notchX;
	int topY;
	int padding;
	
	Bitmap appIcon;
	
	public BackButtonDrawable(int buttonSize) {
		this.paint = new Paint();
		this.size = buttonSize;
		try {
			Resources res = XappAds.getInstance().getApplicationContext().getResources();
			ActivityManager am = (ActivityManager) XappAds.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			// Looks up the package of the top running task's activity and loads its launcher icon.
			// On NameNotFoundException or an empty task list, appIcon stays null.
			String packageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
			ApplicationInfo info = XappAds.getInstance().getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
			appIcon = BitmapFactory.decodeResource(res, info.icon);
		} catch (PackageManager.NameNotFoundException | IndexOutOfBoundsException e) {}
		
		this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
        		10.0f, XappAds.getInstance().getApplicationContext().getResources().getDisplayMetrics());
		
		// Example for a 120 px button with 30 px padding: unit 30, insetX 7 and insetY 30 give
		// tipX 7, edgeX 23, topY 30, bottomY 90, midY 60 and notchX 8.
		height = size;
		unit = height/4;
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.FILL);
		insetX = unit/4;
		insetY = height/4;
		tipX = 0 + insetX;
		edgeX = unit - insetX;
		topY = 0 + insetY;
		bottomY = height - insetY;
		midY = height/2;
		notchX = (edgeX - tipX)/2;
		path = new Path();
	}
	
	@Override
	public final void draw(final Canvas canvas) {
        path.reset();
        // With those numbers the outline runs from (23,60) up to (23,30), out to the tip (7,60),
        // down to (23,90), back up to (23,60) and in to the notch (8,60).
        path.moveTo(edgeX, topY+padding);
        path.lineTo(edgeX, topY);
        path.lineTo(tipX, midY);
        paint.setShadowLayer(3.0f, 0.0f, 1.0f, Color.BLACK);
        path.lineTo(edgeX, bottomY);
        path.lineTo(edgeX, bottomY-padding);
        path.lineTo(notchX, midY);
        path.moveTo(edgeX, topY+padding);
        // Only the shadow set last is on the paint when drawPath runs, because building the path
        // draws nothing.
        paint.setShadowLayer(3.0f, 1.0f, 0.0f, Color.BLACK);
        path.lineTo(edgeX, topY);
        path.close();
		
        canvas.drawPath(path, paint);
        if (appIcon != null) {
            // The icon is scaled into a size-by-size square that starts insetX past the chevron,
            // for example x 30 to 150 and y 0 to 120 for a 120 px button.
            canvas.drawBitmap(appIcon, null, new Rect(edgeX + insetX, 0, edgeX + insetX + size, size), null);
        }
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.OPAQUE;
	}
	
	@Override
	public final void setAlpha(int alpha) {
		super.setAlpha(alpha);
	}
	
	/**
	 * Filters passed in are ignored, so the paint set in the constructor is used unchanged.
	 */
	@Override
	public final void setColorFilter(ColorFilter filter) {
	}

}
