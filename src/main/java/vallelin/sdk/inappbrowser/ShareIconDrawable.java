/*
 * Draws the open-in-browser button as a gray stroked share icon: an open-topped tray with an arrow
 * rising out of it. The constructor derives every coordinate once from the button size, and draw
 * rebuilds the path from them on each call. Alpha and color filters passed in are ignored.
 */
package vallelin.sdk.inappbrowser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import vallelin.sdk.XappAds;

public final class ShareIconDrawable extends BitmapDrawable {
	int size;
	int side;
	int centerX;
	int insetX;
	int insetY;
	int topY;
	int bottomY;
	int centerY;
	int leftX;
	int rightX;
	Path path;
	Paint paint;
	int arrowSize;
	int strokeWidth;
	
	public ShareIconDrawable(int buttonSize) {
		this.size = buttonSize;		
		this.side = size;
		// Example for a 120 px button: the center is (60,60) and both insets are 30, so the tray
		// spans x 30 to 90 and y 60 to 90.
		this.centerX = size/2;
		this.centerY = side/2;
		this.insetX = size/4;
		this.insetY = side/4;
		this.bottomY = side - this.insetY;
		this.topY = insetY;
		this.leftX = insetX;
		this.rightX = size - this.insetX;
		this.path = new Path();
		this.paint = new Paint();
		
		this.strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
        		3.0f, XappAds.getInstance().getApplicationContext().getResources().getDisplayMetrics());
		// One seventh of the icon height sets the arrowhead's half width and depth, for example
		// (90-30)/7 = 8 px for a 120 px button.
		this.arrowSize = (bottomY - topY)/7;
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5f);
	}
	
	@Override
	public final void draw(final Canvas canvas) {
        path.reset();
        path.moveTo(leftX, centerY);
        path.lineTo(leftX, bottomY);
        path.lineTo(rightX, bottomY);
        path.lineTo(rightX, centerY);
        // The shaft starts a quarter of centerY below the center, at y 75 for 120 px, and the head
        // closes back on its tip (60,30).
        path.moveTo(centerX, centerY+centerY/4);
        path.lineTo(centerX, topY);
        path.lineTo(centerX+arrowSize, topY+arrowSize);
        path.lineTo(centerX-arrowSize, topY+arrowSize);
        path.lineTo(centerX, topY);
        paint.setShadowLayer(3.0f, 1.0f, 1.0f, Color.BLACK);
        
        canvas.drawPath(path, paint);
	}

	@Override
	public final void setAlpha(int alpha) {}

	@Override
	public final int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
		
	}	
}
