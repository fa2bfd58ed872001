/*
 * Implements a Picasso Transformation that rounds one corner of an image, chosen by CropDirection,
 * and leaves the other three square. It first draws an opaque mask: a rounded rectangle in the
 * chosen quarter plus two rectangles covering the rest. It then draws the source through the mask
 * with SRC_IN. The key combines radius, direction and margin so each variant is cached separately.
 */
package com.lorvivik.connexoon_terrace.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class Round_Corners implements Transformation {

    private int margin = 0;
    private int radius = 0;

    private CropDirection direction = null;

    /**
     * Each constant names the quarter whose outer corner is rounded; for example, LT draws its
     * rounded rectangle in the top-left quarter.
     */
    public static enum CropDirection {LT, RT, LB, RB}

    public Round_Corners(int marginPixels, int cornerRadius, CropDirection crop ) {
        margin = marginPixels;
        radius = cornerRadius;
        direction = crop;
    }



    @Override
    public String key() {
        // Picasso caches by this key, so it holds the radius, the direction and the margin.
        return "Round"+radius+direction+margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        return getRoundedCornerBitmap(source);
    }

    public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // The result is always a new ARGB_8888 bitmap of the same size, so uncovered pixels can
        // stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = radius;

        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent, so anything the mask leaves uncovered stays
        // invisible.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the mask's opacity matters: SRC_IN later keeps source pixels where this paint was
        // drawn.
        paint.setColor(0xff424242);


        // Round only the chosen corner; the two rects fill in the rest of the bitmap
        switch (direction) {
            case LT:

                // Example with a 200x100 bitmap, radius 20 and margin 10: the rounded rectangle
                // fills (0,0,100,50); the rectangles cover x from 15 and y from 15. Only the 15x15
                // corner square is left to the curve.
                canvas.drawRoundRect(new RectF(0, 0, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2.0F)),roundPx, roundPx, paint);
                canvas.drawRect(new RectF(roundPx-(margin/2), 0, bitmap.getWidth(), bitmap.getHeight()), paint);
                canvas.drawRect(new RectF(0, roundPx-(margin/2), bitmap.getWidth(), bitmap.getHeight()), paint);

                break;

            case RT:

                canvas.drawRoundRect(new RectF((bitmap.getWidth() / 2), 0, bitmap.getWidth(), (bitmap.getHeight() / 2)), roundPx, roundPx, paint);
                // The right-side cases pull the first rectangle in from the right edge by radius
                // minus half the margin, mirroring the left-side offset.
                canvas.drawRect(new RectF(0, 0, bitmap.getWidth()-roundPx+(margin/2), bitmap.getHeight()), paint);
                canvas.drawRect(new RectF(0, roundPx-(margin/2), bitmap.getWidth(), bitmap.getHeight()), paint);

                break;

            case LB:

                canvas.drawRoundRect(new RectF(0, (bitmap.getHeight() / 2), (bitmap.getWidth() / 2), bitmap.getHeight()), roundPx, roundPx, paint);
                canvas.drawRect(new RectF(roundPx-(margin/2), 0, bitmap.getWidth(), bitmap.getHeight()), paint);
                // For the bottom cases, the second rectangle stops short of the bottom edge by the
                // same radius minus half-margin amount.
                canvas.drawRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()-roundPx+(margin/2)), paint);

                break;

            case RB:

                canvas.drawRoundRect(new RectF((bitmap.getWidth() / 2), (bitmap.getHeight() / 2), bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
                canvas.drawRect(new RectF(0, 0, bitmap.getWidth()-roundPx+(margin/2), bitmap.getHeight()), paint);
                canvas.drawRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()-roundPx+(margin/2)), paint);

                break;

        }



        // SRC_IN keeps each source pixel only where the mask is opaque, so the rounded corner is
        // cut out of the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // output is always a new bitmap, so the source is always recycled, as Picasso expects when
        // a transformation returns a new bitmap.
        if (bitmap != output) {
            bitmap.recycle();
        }

        return output;
    }
}
