// Stand-in for VectorMaster's VectorMasterDrawable: reads a vector drawable's size, viewport and
// named filled paths, lets the app recolour a path, and fills the paths scaled to the bounds.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VectorMasterDrawable extends Drawable {
    // Attribute ids in ascending order, as Resources.obtainAttributes needs them.
    private static final int[] VECTOR_ATTRS = {android.R.attr.height, android.R.attr.width,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight};
    private static final int[] PATH_ATTRS = {android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData};

    private final List<PathModel> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    private float viewportWidth;
    private float viewportHeight;
    private int alpha = 255;

    public VectorMasterDrawable(Context context, int resId) {
        Resources res = context.getResources();
        try (XmlResourceParser parser = res.getXml(resId)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                // Only vector and path tags are read here: group and clip-path tags and their
                // transforms are skipped, while VectorMaster keeps paths inside groups and applies
                // them.
                if ("vector".equals(parser.getName())) {
                    TypedArray a = res.obtainAttributes(parser, VECTOR_ATTRS);
                    height = a.getDimensionPixelSize(0, 0);
                    width = a.getDimensionPixelSize(1, 0);
                    viewportWidth = a.getFloat(2, width);
                    viewportHeight = a.getFloat(3, height);
                    a.recycle();
                } else if ("path".equals(parser.getName())) {
                    // Of each path, this stub keeps only the name, fillColor and pathData. It
                    // ignores the stroke colour and width, fillAlpha and the trim values, which
                    // VectorMaster reads and draws.
                    TypedArray a = res.obtainAttributes(parser, PATH_ATTRS);
                    paths.add(new PathModel(a.getString(0), PathParser.createPathFromPathData(a.getString(2)),
                            a.getColor(1, Color.TRANSPARENT)));
                    a.recycle();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new Resources.NotFoundException("Cannot read vector drawable " + resId + ": " + e);
        }
    }

    public PathModel getPathModelByName(String name) {
        for (PathModel path : paths) {
            if (name.equals(path.getName())) return path;
        }
        return null;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        for (PathModel path : paths) {
            int color = path.getFillColor();
            paint.setColor(color);
            paint.setAlpha(Color.alpha(color) * alpha / 255);
            canvas.drawPath(path.getPath(), paint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
