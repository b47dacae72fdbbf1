/*
 * Replaces ImageView's drawing. onDraw gets a bitmap of the current drawable through toBitmap. It
 * builds a BitmapShader whose matrix scales and centers that bitmap on the circle, and paints one
 * filled circle with it. The paint and matrix are reused across draws, but a new shader is made on
 * each draw.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture cropped to the largest circle inside its padding, scaled
 * to fill the circle and centered.
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn without a drawable, or when the padding leaves no room.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }
        // The circle fits the shorter side. For example, a 200x120 content area gives a 120
        // diameter centered in that area.
        float diameter = Math.min(width, height);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // Center-crop the bitmap onto the circle's square.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // For a 300x150 bitmap and a 120 diameter, scale is max(0.4, 0.8) = 0.8, giving 240x120.
        // The height then fills the circle and the sides are cut off.
        shaderMatrix.setScale(scale, scale);
        // Shifts the scaled bitmap so its middle lands on the circle's center. In the example
        // above, the x offset is cx minus 120.
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, paint);
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable hands back its own bitmap unresized; onDraw does the scaling
            // through the shader.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables (colors, shapes) are drawn at their own size, or the view's if they have none.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // A fresh bitmap is made on every draw for other drawables. Both sizes are positive,
        // because onDraw already rejected a zero-sized content area.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
