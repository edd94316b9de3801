/*
 * Parses a mask xml resource into a Path plus the width and height it was drawn in. It walks the
 * pull parser's start tags in document order and appends each shape step to the same path. masks
 * and icons are parallel arrays, so one index picks matching entries in both, and DEFAULT_TYPE is
 * such an index.
 */
package com.beldezo.core.vpattern.custom.mask;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Path;

import com.lockscreen.lucyagilar.lock.pattern.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Cell mask shapes. Each mask xml is a <mask width height> holding path steps in its own
 * coordinates: circle (cx cy r), moveTo / lineTo (x y), cubicTo (x1 y1 x2 y2 x y) and close.
 */
public class CustomMaskType {

    /**
     * Index 0 selects the first entries, mask_circle and ic_mask_circle.
     */
    public static final int DEFAULT_TYPE = 0;

    public static final int[] masks = {R.xml.mask_circle, R.xml.mask_square, R.xml.mask_heart, R.xml.mask_star};

    /**
     * One icon for each entry of masks, in the same order.
     */
    public static final int[] icons = {R.drawable.ic_mask_circle, R.drawable.ic_mask_square,
            R.drawable.ic_mask_heart, R.drawable.ic_mask_star};

    public static Mask load(Resources resources, int xmlId) throws XmlPullParserException, IOException {
        Mask mask = new Mask();
        XmlResourceParser parser = resources.getXml(xmlId);
        try {
            // Steps apply in tag order, so a lineTo or cubicTo before any moveTo starts from
            // (0,0); tags with other names are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "mask":
                        mask.width = value(parser, "width");
                        mask.height = value(parser, "height");
                        break;
                    case "circle":
                        mask.path.addCircle(value(parser, "cx"), value(parser, "cy"), value(parser, "r"), Path.Direction.CW);
                        break;
                    case "moveTo":
                        mask.path.moveTo(value(parser, "x"), value(parser, "y"));
                        break;
                    case "lineTo":
                        mask.path.lineTo(value(parser, "x"), value(parser, "y"));
                        break;
                    case "cubicTo":
                        mask.path.cubicTo(value(parser, "x1"), value(parser, "y1"), value(parser, "x2"),
                                value(parser, "y2"), value(parser, "x"), value(parser, "y"));
                        break;
                    case "close":
                        mask.path.close();
                        break;
                }
            }
        } finally {
            // Runs even when a parse or number error is thrown.
            parser.close();
        }
        return mask;
    }

    private static float value(XmlResourceParser parser, String name) {
        // A missing attribute gives null, and Float.parseFloat then throws NullPointerException; a
        // non-numeric value throws NumberFormatException.
        return Float.parseFloat(parser.getAttributeValue(null, name));
    }

    /**
     * width and height stay 0 when the xml has no mask tag.
     */
    public static class Mask {
        public Path path = new Path();
        public float width;
        public float height;
    }
}
