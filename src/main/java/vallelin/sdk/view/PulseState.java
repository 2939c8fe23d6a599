/*
 * Mutable holder for one pulse animation: centre, pulse size, paints, levels, icon, rotation,
 * frame and its invalidation task. The paths and ring paint are static, shared by all instances.
 */
package vallelin.sdk.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

public final class PulseState {
	public static Path outerPath = new Path();
	public static Path innerPath = new Path();
	public static Paint ringPaint = new Paint();
    public int centerX;
    public int centerY;
    public int maxAlpha = 50;

	public Paint fillPaint = new Paint();
	public Paint strokePaint = new Paint();
	public double[] levels = new double[] { 20, 0, 0, 0, 0 };
	public int pulse;
	public float baseRadius = 20;
	public Bitmap icon;
	public float rotation;
	public int frame;
	public InvalidateTask invalidator;
}
