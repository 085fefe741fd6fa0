package valtezo;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

/**
 * These helpers read a TypedArray entry only when the raw XML carries the attribute in the android
 * namespace. A value set only by a style or theme is not seen, and the fallback is returned.
 */
public abstract class AttributeReader {

    /**
     * @return A boolean attribute, or the supplied fall back value if the attribute is not defined.
     */
    public static boolean getBooleanAttribute(TypedArray array, XmlPullParser parser, String attributeName, int attr, boolean fallback) {
        if (hasAttribute(parser, attributeName)) {
            return array.getBoolean(attr, fallback);
        }
        return fallback;
    }

    /**
     * @return A color attribute, or the supplied fall back value if the attribute is not defined.
     */
    public static int getColorAttribute(TypedArray array, XmlPullParser parser, String attributeName, int attr, int fallback) {
        if (hasAttribute(parser, attributeName)) {
            return array.getColor(attr, fallback);
        }
        return fallback;
    }

    /**
     * @return A float attribute, or the supplied fall back value if the attribute is not defined.
     */
    public static float getFloatAttribute(TypedArray array, XmlPullParser parser, String attributeName, int attr, float fallback) {
        if (hasAttribute(parser, attributeName)) {
            return array.getFloat(attr, fallback);
        }
        return fallback;
    }

    /**
     * @return An integer attribute, or the supplied fall back value if the attribute is not defined.
     */
    public static int getIntAttribute(TypedArray array, XmlPullParser parser, String attributeName, int attr, int fallback) {
        if (hasAttribute(parser, attributeName)) {
            return array.getInt(attr, fallback);
        }
        return fallback;
    }

    /**
     * @return A resourceId attribute, or the supplied fall back value if the attribute is not defined.
     */
    public static int getResourceIdAttribute(TypedArray array, XmlPullParser parser, String attributeName, int attr, int fallback) {
        if (hasAttribute(parser, attributeName)) {
            return array.getResourceId(attr, fallback);
        }
        return fallback;
    }

    /**
     * @return A string attribute, or null if the attribute is not defined.
     */
    public static String getStringAttribute(TypedArray array, XmlPullParser parser, String attributeName, int attr) {
        if (hasAttribute(parser, attributeName)) {
            return array.getString(attr);
        }
        return null;
    }

    /**
     * @return true if the xml has the attribute in the android namespace
     */
    public static boolean hasAttribute(XmlPullParser parser, String attribute) {
        // Checks the raw XML attributes only, and the namespace must match exactly.
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", attribute) != null;
    }

    /**
     * Obtains styled attributes from the theme, if available, or unstyled
     * resources if the theme is null.
     */
    public static TypedArray obtainStyledAttributes(Resources resources, Resources.Theme theme, AttributeSet set, int[] attrs) {
        // With no theme, theme references cannot be resolved, so plain resource values are read
        // instead.
        if (theme == null) {
            return resources.obtainAttributes(set, attrs);
        }
        // No default style attribute or default style resource is applied.
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    /**
     * Reads a TypedValue from a TypedArray, or returns null if the attribute is not defined.
     */
    public static TypedValue peekAttributeValue(TypedArray array, XmlPullParser parser, String attributeName, int attr) {
        if (hasAttribute(parser, attributeName)) {
            return array.peekValue(attr);
        }
        return null;
    }
}
