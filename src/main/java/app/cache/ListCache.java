/*
 * Each call wraps the caller's bitmap in a new Canvas, so the bitmap must be mutable and is
 * painted in place. Polygons become a filled, outlined rectangle, lines a three-segment zigzag,
 * and marks and style values a dot with a black outline. Every colour passes through
 * applyTransparency, and every stroke width through strokeWidth, which scales by screen density.
 * The drawing box starts padding plus offset from the top left, while its right and bottom edges
 * sit only padding in from the bitmap's edges.
 */
package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import es.vellanor.ita.crtcyl.client.map.style.BasicStroke;
import es.vellanor.ita.crtcyl.client.map.style.LineStyle;
import es.vellanor.ita.crtcyl.client.map.style.MarkStyle;
import es.vellanor.ita.crtcyl.client.map.style.PolygonStyle;
import es.vellanor.ita.crtcyl.core.model.style.Style2D;

import map.style.StyleValue;

/**
 * Paints the preview of a symbology on a (mutable) bitmap, as shown in the layer lists and the
 * symbology chooser: a filled square for polygons, a zigzag for lines and a dot for marks.
 */
public final class ListCache {

    public final Context context;
    /**
     * Empty border left around the symbol, in pixels.
     */
    public final int padding;
    /**
     * Extra offset of the symbol from the top left corner, in pixels.
     */
    public final int offset;

    public ListCache(Context context, int padding, int offset) {
        this.context = context;
        this.padding = padding;
        this.offset = offset;
    }

    /**
     * The style colours are ARGB ints; the style transparency (0 opaque, 1 clear) scales alpha.
     */
    public static int applyTransparency(Object color, Style2D style) {
        // A colour that is not a Number, null included, is drawn grey.
        int argb = color instanceof Number ? ((Number) color).intValue() : Color.GRAY;
        double opacity = 1.0 - style.getTransparency();
        // Clamping keeps alpha within 0-255 even when transparency falls outside 0..1; for
        // example, 0xFF336699 with transparency 0.25 gives opacity 0.75 and alpha round(255 ×
        // 0.75) = 191.
        if (opacity < 0) {
            opacity = 0;
        } else if (opacity > 1) {
            opacity = 1;
        }
        int alpha = (int) Math.round(Color.alpha(argb) * opacity);
        return Color.argb(alpha, Color.red(argb), Color.green(argb), Color.blue(argb));
    }

    public final float strokeWidth(Object stroke) {
        float density = this.context.getResources().getDisplayMetrics().density;
        // Only a BasicStroke supplies a width, taken in density-independent units; a line width of
        // 2 at density 1.5 gives 3 px, other strokes count as 1, and the result is never under 1
        // px.
        float width = stroke instanceof BasicStroke ? ((BasicStroke) stroke).getLineWidth() : 1.0f;
        return Math.max(1.0f, width * density);
    }

    public final void drawPolygon(Bitmap bitmap, PolygonStyle style) {
        Canvas canvas = new Canvas(bitmap);
        float left = this.padding + this.offset;
        float top = this.padding + this.offset;
        // Offset is not subtracted here, so it shrinks the box from the top left only: a 48 px
        // bitmap with padding 4 and offset 2 gives a rectangle from 6 to 44.
        float right = bitmap.getWidth() - this.padding;
        float bottom = bitmap.getHeight() - this.padding;
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(applyTransparency(style.getFillColor(), style));
        canvas.drawRect(left, top, right, bottom, fill);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(applyTransparency(style.getColor(), style));
        border.setStrokeWidth(strokeWidth(style.getStroke()));
        // The border is drawn after the fill so it stays on top of it.
        canvas.drawRect(left, top, right, bottom, border);
    }

    public final void drawLine(Bitmap bitmap, LineStyle style) {
        Canvas canvas = new Canvas(bitmap);
        float left = this.padding + this.offset;
        float top = this.padding + this.offset;
        float right = bitmap.getWidth() - this.padding;
        float bottom = bitmap.getHeight() - this.padding;
        Path path = new Path();
        path.moveTo(left, bottom);
        // The points divide the width in thirds and alternate between bottom and top; with left 6
        // and right 42 the x values are 6, 18, 30 and 42.
        path.lineTo(left + (right - left) / 3, top);
        path.lineTo(left + 2 * (right - left) / 3, bottom);
        path.lineTo(right, top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(applyTransparency(style.getColor(), style));
        paint.setStrokeWidth(strokeWidth(style.getStroke()));
        canvas.drawPath(path, paint);
    }

    public final void drawMark(Bitmap bitmap, MarkStyle style) {
        drawDot(bitmap, applyTransparency(style.getColor(), style));
    }

    public final void drawStyleValue(Bitmap bitmap, StyleValue style) {
        drawDot(bitmap, applyTransparency(style.value, style));
    }

    public final void drawDot(Bitmap bitmap, int color) {
        Canvas canvas = new Canvas(bitmap);
        // Padding is removed on both sides and offset once; a 48 px bitmap with padding 4 and
        // offset 2 leaves 38 px, so the radius is 12.67 and the centre sits at 25.
        float width = bitmap.getWidth() - 2 * this.padding - this.offset;
        float height = bitmap.getHeight() - 2 * this.padding - this.offset;
        float radius = Math.max(1.0f, Math.min(width, height) / 3);
        float cx = this.padding + this.offset + width / 2;
        float cy = this.padding + this.offset + height / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.BLACK);
        // The outline keeps Paint's default hairline width and is black whatever the style's
        // colour.
        canvas.drawCircle(cx, cy, radius, outline);
    }
}
