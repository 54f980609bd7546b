/*
 * Cuts the largest centered square out of the source bitmap, then paints it through a BitmapShader
 * as a filled anti-aliased circle onto a new transparent ARGB_8888 bitmap, so the corners stay
 * empty. Picasso calls transform with each loaded image, and key returns one constant, so all
 * results of this transformation share the same cache suffix.
 */
package com.evvitix.bourseapp.Extention;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a Picasso image to a centered circle (channel avatars).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // The shorter side sets the square: a 300 by 200 image gives size 200, x 50 and y 0,
        // trimming 50 pixels from the left and right.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can hand back the source itself when the square covers all of it, so the
        // source is recycled only when a separate bitmap was made.
        if (squared != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // The circle is already drawn into bitmap, so the square is freed and only the new bitmap
        // leaves the method.
        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
