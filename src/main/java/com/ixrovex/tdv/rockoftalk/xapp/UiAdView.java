package com.ixrovex.tdv.rockoftalk.xapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixrovex.tdv.rockoftalk.R;

/**
 * Shows an ad image under a progress spinner and, on request, a microphone level badge drawn into
 * a bitmap. createView must run first: it inflates the layout, finds the ad, spinner and mic
 * views, converts dp to pixels and builds the drawing paths that later calls rely on. setAdImage
 * then replaces the spinner with the image. startListening, updateVol and stopListening show,
 * redraw or hide the badge. drawMic paints a diamond with a fill whose height follows the volume,
 * then a blue overlay with a mic-shaped cutout through which the fill shows. The two paths and the
 * blue paint are static, so every instance draws with the same objects.
 */
public class UiAdView implements XappView{
    private Controller controller = null;
    Context context = null;
    RelativeLayout adViewLayout = null;
    ImageView adView = null;
    ImageView mic = null;
    boolean playing = false;
    /**
     * Kept so that a later createView on this instance puts the last ad image back into the newly
     * inflated ImageView.
     */
    private Bitmap adImageBitmap;
    
    private ProgressBar progressBar;

    @Override
    public View createView(Context context) {
        this.context = context;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent returns a detached layout; the caller of createView is the
        // one that attaches it.
        adViewLayout = (RelativeLayout) vi.inflate(R.layout.adview_layout, null);
        adView = (ImageView) adViewLayout.findViewById(R.id.adView);
        progressBar = (ProgressBar) adViewLayout.findViewById(R.id.xapp_progress_bar);
        // The spinner starts visible; only setAdImage hides it.
        progressBar.setVisibility(View.VISIBLE);
        if(adImageBitmap!=null)
            adView.setImageBitmap(adImageBitmap);
        mic = (ImageView) adViewLayout.findViewById(R.id.mic);

        playing = true;
        // scaleFactor is pixels per dp and micSize is 75 dp in pixels. On a density of 2.0 these
        // are 2 and 150, so the 75-unit design box of the paths fills the whole mic bitmap.
        scaleFactor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        micSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, context.getResources().getDisplayMetrics());

        // This must come after scaleFactor is set, because every path coordinate is multiplied by
        // it.
        initialize();
        return adViewLayout;
    }
    private static Path bottomDiamondSolidPath = new Path();
    private static Path topDiamondWithCutOutPath = new Path();

    private Paint red = new Paint();
    private Paint white = new Paint();
    private static Paint blue = new Paint();

    private float scaleFactor;

    float micSize;

    /**
     * Sets up the three paints and builds both paths in a 75-by-75 design box scaled to pixels.
     */
    private void initialize() {
        red.setFilterBitmap(true);
        red.setAntiAlias(true);
        red.setDither(true);
        red.setColor(Color.argb(255, 198, 45, 125));

        white.setFilterBitmap(true);
        white.setAntiAlias(true);
        white.setDither(true);
        white.setColor(Color.WHITE);

        blue.setFilterBitmap(true);
        blue.setAntiAlias(true);
        blue.setDither(true);
        blue.setColor(Color.argb(255, 26, 167, 220));

        // A solid diamond whose corners sit at the midpoints of the box's four edges: right,
        // bottom, left, top.
        bottomDiamondSolidPath.moveTo(75 * scaleFactor, 37.5f * scaleFactor);
        bottomDiamondSolidPath.lineTo(37.5f * scaleFactor, 75 * scaleFactor);
        bottomDiamondSolidPath.lineTo(0 * scaleFactor, 37.5f * scaleFactor);
        bottomDiamondSolidPath.lineTo(37.5f * scaleFactor, 0 * scaleFactor);
        bottomDiamondSolidPath.lineTo(75 * scaleFactor, 37.5f * scaleFactor);
        bottomDiamondSolidPath.close();

        // First cutout: a rounded capsule spanning x 28 to 47 and y 12.5 to 50.5. It is traced
        // top, left, bottom, right, the opposite turn to the outer diamond added below.
        topDiamondWithCutOutPath.moveTo(37.5f * scaleFactor, 12.5f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(32.25f * scaleFactor, 12.5f * scaleFactor, 28f * scaleFactor, 16.75f * scaleFactor, 28f * scaleFactor, 22f * scaleFactor);
        topDiamondWithCutOutPath.lineTo(28f * scaleFactor, 41f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(28f * scaleFactor, 46.25f * scaleFactor, 32.25f * scaleFactor, 50.5f * scaleFactor, 37.5f * scaleFactor, 50.5f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(42.75f * scaleFactor, 50.5f * scaleFactor, 47f * scaleFactor, 46.25f * scaleFactor, 47f * scaleFactor, 41f * scaleFactor);
        topDiamondWithCutOutPath.lineTo(47f * scaleFactor, 22f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(47f * scaleFactor, 16.75f * scaleFactor, 42.75f * scaleFactor, 12.5f * scaleFactor, 37.5f * scaleFactor, 12.5f * scaleFactor);
        topDiamondWithCutOutPath.close();

        // Second cutout: a U-shaped holder under the capsule, with a stem and a base ending at y
        // 62, traced in the same turn as the capsule.
        topDiamondWithCutOutPath.moveTo(23.53f * scaleFactor, 40.17f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(23.27f * scaleFactor, 44.42f * scaleFactor, 24.81f * scaleFactor, 48.31f * scaleFactor, 27.67f * scaleFactor, 51.2f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(30.08f * scaleFactor, 53.63f * scaleFactor, 33.25f * scaleFactor, 55.15f * scaleFactor, 36.44f * scaleFactor, 55.43f * scaleFactor);
        topDiamondWithCutOutPath.lineTo(36.44f * scaleFactor, 58.79f * scaleFactor);
        topDiamondWithCutOutPath.lineTo(30.5f * scaleFactor, 58.79f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(29.61f * scaleFactor, 58.79f * scaleFactor, 28.9f * scaleFactor, 59.51f * scaleFactor, 28.9f * scaleFactor, 60.39f * scaleFactor);
        topDiamondWithCutOutPath.lineTo(28.9f * scaleFactor, 62f * scaleFactor);
        topDiamondWithCutOutPath.lineTo(46.04f * scaleFactor, 62f * scaleFactor);
        topDiamondWithCutOutPath.lineTo(46.04f * scaleFactor, 60.39f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(46.04f * scaleFactor, 59.51f * scaleFactor, 45.33f * scaleFactor, 58.79f * scaleFactor, 44.44f * scaleFactor, 58.79f * scaleFactor);
        topDiamondWithCutOutPath.lineTo(38.5f * scaleFactor, 58.79f * scaleFactor);
        topDiamondWithCutOutPath.lineTo(38.5f * scaleFactor, 55.43f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(41.7f * scaleFactor, 55.14f * scaleFactor, 44.98f * scaleFactor, 53.55f * scaleFactor, 47.44f * scaleFactor, 51.07f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(50.4f * scaleFactor, 48.11f * scaleFactor, 51.91f * scaleFactor, 44.2f * scaleFactor, 51.41f * scaleFactor, 40.09f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(51.32f * scaleFactor, 39.41f * scaleFactor, 50.7f * scaleFactor, 38.93f * scaleFactor, 50.02f * scaleFactor, 39.01f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(49.34f * scaleFactor, 39.09f * scaleFactor, 48.86f * scaleFactor, 39.71f * scaleFactor, 48.94f * scaleFactor, 40.39f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(49.35f * scaleFactor, 43.71f * scaleFactor, 48.13f * scaleFactor, 46.87f * scaleFactor, 45.69f * scaleFactor, 49.31f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(43.41f * scaleFactor, 51.61f * scaleFactor, 40.3f * scaleFactor, 52.99f * scaleFactor, 37.47f * scaleFactor, 52.99f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(34.63f * scaleFactor, 52.99f * scaleFactor, 31.64f * scaleFactor, 51.68f * scaleFactor, 29.43f * scaleFactor, 49.45f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(27.06f * scaleFactor, 47.05f * scaleFactor, 25.79f * scaleFactor, 43.85f * scaleFactor, 26f * scaleFactor, 40.32f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(26.04f * scaleFactor, 39.63f * scaleFactor, 25.52f * scaleFactor, 39.04f * scaleFactor, 24.84f * scaleFactor, 39f * scaleFactor);
        topDiamondWithCutOutPath.cubicTo(24.16f * scaleFactor, 38.96f * scaleFactor, 23.57f * scaleFactor, 39.48f * scaleFactor, 23.53f * scaleFactor, 40.17f * scaleFactor);
        topDiamondWithCutOutPath.close();

        // The outer diamond, traced the other way round from both cutouts. Under the path's
        // default winding fill the diamond is painted and the two cutouts stay empty.
        topDiamondWithCutOutPath.moveTo(75 * scaleFactor, 37.5f * scaleFactor);
        topDiamondWithCutOutPath.lineTo(37.5f * scaleFactor, 75 * scaleFactor);
        topDiamondWithCutOutPath.lineTo(0 * scaleFactor, 37.5f * scaleFactor);
        topDiamondWithCutOutPath.lineTo(37.5f * scaleFactor, 0 * scaleFactor);
        topDiamondWithCutOutPath.lineTo(75 * scaleFactor, 37.5f * scaleFactor);
        topDiamondWithCutOutPath.close();
    }

    @Override
    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * Needs createView first, because it uses adView and progressBar. It shows the image on a
     * black background and removes the spinner.
     */
    public void setAdImage(Bitmap adImage) {
        adView.setBackgroundColor(Color.BLACK);
        adImageBitmap = adImage;
        adView.setImageBitmap(adImage);
        progressBar.setVisibility(View.GONE);
    }
    
    public void adComplete() {

    }

    @Override
    public void terminated() {
    }

    public void startListening() {
        // A level of 10 gives percentBasedVol 7.5 and a fill line at 67.5, so a thin triangle near
        // the bottom tip.
        drawMic(10);
    }

    /**
     * Allocates a fresh micSize-square bitmap on each call and repaints it from scratch, so no
     * earlier level survives.
     */
    private void drawMic(float vol) {
        Bitmap micImage = Bitmap.createBitmap((int) micSize, (int) micSize, Bitmap.Config.ARGB_8888);
        Canvas micImageCanvas = new Canvas(micImage);

        // Bitmap.setHasAlpha exists only from API level 12, which is why the version check is
        // needed.
        if (Build.VERSION.SDK_INT > 11) {
            micImage.setHasAlpha(true);
        }
        // Clears every pixel to fully transparent, so the area outside the diamond shows the
        // layout behind it.
        micImage.eraseColor(0); // erase color

        bottomDiamondSolidPath.setFillType(Path.FillType.WINDING);
        micImageCanvas.drawPath(bottomDiamondSolidPath, white);

        // vol is read as a percentage of the 75-unit height; a vol of 40 gives 30. Only negative
        // values are clamped.
        float percentBasedVol = vol / 100 * 75;
        if (percentBasedVol < 0) {
            percentBasedVol = 0;
        }

        // This is the y coordinate of the fill line, measured from the top: a vol of 0 gives 75,
        // the bottom tip, and a vol of 100 gives 0, the top tip.
        float volumeHeightDifference = 75 - percentBasedVol;

        Path decibelLevel = new Path();
        // A line above the middle cuts the diamond where its half-width equals y. A vol of 80
        // gives a line of 15, a top edge from x 22.5 to 52.5, and then the whole lower half of the
        // diamond.
        if (volumeHeightDifference < 37.5) {
            decibelLevel.moveTo((-volumeHeightDifference + 37.5f) * scaleFactor, (volumeHeightDifference) * scaleFactor);
            decibelLevel.lineTo(37.5f * scaleFactor, (volumeHeightDifference) * scaleFactor);
            decibelLevel.lineTo((volumeHeightDifference + 37.5f) * scaleFactor, (volumeHeightDifference) * scaleFactor);
            decibelLevel.lineTo(75.f * scaleFactor, 37.5f * scaleFactor);
            decibelLevel.lineTo(37.5f * scaleFactor, 75.f * scaleFactor);
            decibelLevel.lineTo(0.f * scaleFactor, 37.5f * scaleFactor);
            decibelLevel.close();
        } else if (volumeHeightDifference >= 37.5) {
            decibelLevel.moveTo((volumeHeightDifference - 37.5f) * scaleFactor, volumeHeightDifference * scaleFactor);
            decibelLevel.lineTo(37.5f * scaleFactor, 75f * scaleFactor);
            decibelLevel.lineTo((-volumeHeightDifference + 112.5f) * scaleFactor, volumeHeightDifference * scaleFactor);
            decibelLevel.close();
        }

        // Drawing order gives the layering: white diamond, then red fill, then the blue overlay.
        // White and red show only through the overlay's cutouts.
        micImageCanvas.drawPath(decibelLevel, red);
        micImageCanvas.drawPath(topDiamondWithCutOutPath, blue);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // If createView has not run, mic is null, and the resulting exception is caught and
        // printed instead of being thrown.
        try {
            mic.setVisibility(View.VISIBLE);
            mic.setImageBitmap(micImage);
            mic.bringToFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void updateVol(float newVol) {
        // Each volume update redraws the whole badge and makes the mic view visible again.
        drawMic(newVol);
    }

    public void stopListening() {
        // Only hides the view and keeps the last bitmap; it needs createView first, because there
        // is no guard here.
        mic.setVisibility(View.INVISIBLE);
    }
    @Override
    public void destroy() {

    }
}
