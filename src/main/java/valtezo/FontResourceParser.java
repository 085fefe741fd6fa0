/*
 * Parses a font-family XML resource into one of two results. The result is a provider request when
 * the authority, package and query attributes are all present, and otherwise a list of local font
 * entries with weight, italic flag and resource id. parse advances to the first start tag and
 * parseRoot requires it to be font-family. parseFamily and parseFont then consume events up to
 * their own end tags, using skipElement for children they ignore. Provider certificates come from
 * Base64 string arrays, given either as one array or as an array of array references, and are
 * decoded to byte arrays.
 */
package valtezo;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import provider.FontProviderRequest;
import styleable.FontStyleable;

public abstract class FontResourceParser {

    /**
     * Marker shared by both family kinds, so that parse can have a single return type.
     */
    public static interface FamilyResult {}

    public static final class FontFileFamily implements FamilyResult {
        private final FontFile[] fonts;

        public FontFileFamily(FontFile[] fonts) {
            this.fonts = fonts;
        }

        public FontFile[] getFonts() {
            return fonts;
        }
    }

    public static final class FontFile {
        private final String path;
        private int weight;
        private boolean italic;
        private int resourceId;

        public FontFile(String path, int weight, boolean italic, int resourceId) {
            this.path = path;
            this.weight = weight;
            this.italic = italic;
            this.resourceId = resourceId;
        }

        public String getPath() {
            return path;
        }

        public int getResourceId() {
            return resourceId;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }
    }

    public static final class FontProviderFamily implements FamilyResult {
        private final FontProviderRequest request;
        private final int fetchStrategy;
        private final int timeout;

        public FontProviderFamily(FontProviderRequest request, int fetchStrategy, int timeout) {
            this.request = request;
            this.fetchStrategy = fetchStrategy;
            this.timeout = timeout;
        }

        public int getFetchStrategy() {
            return fetchStrategy;
        }

        public FontProviderRequest getRequest() {
            return request;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    public static FamilyResult parse(
            XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        // next() is called before any check, so the parser's current event is never examined. A
        // fresh parser sits at START_DOCUMENT, and the loop stops on the first start tag or at
        // document end.
        while (parser.next() != XmlPullParser.START_TAG &&
                parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        // Reached only when the document ends without any element, for example an empty file.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return parseRoot(parser, resources);
    }

    public static List loadCertificates(Resources resources, int certificatesId) {
        List requestCertificatesList = null;
        // An id of 0 means the certificates attribute was absent, and the method then returns an
        // empty list.
        if (certificatesId != 0) {
            final TypedArray typedArray = resources.obtainTypedArray(certificatesId);
            if (typedArray.length() > 0) {
                requestCertificatesList = new ArrayList();
                // The first entry decides the layout. A nonzero resource id means the entries
                // reference string arrays, so two references yield a list of two inner lists. Zero
                // means the array holds the Base64 strings itself, giving a list with one inner
                // list.
                if (typedArray.getResourceId(0, 0) != 0) {
                    // Certificates are bundled in an array of arrays. Get each certificate by getting
                    // the array of byte[] and then by looping through it and adding them all.
                    for (int i = 0; i < typedArray.length(); i++) {
                        int resid = typedArray.getResourceId(i, 0);
                        String[] certificates = resources.getStringArray(resid);
                        requestCertificatesList.add(decodeCertificates(certificates));
                    }
                } else {
                    // Certificates are bundled in one big array. Return this one byte[] directly.
                    String[] certificates = resources.getStringArray(certificatesId);
                    requestCertificatesList.add(decodeCertificates(certificates));
                }
            }
            // No need for the typedArray anymore.
            typedArray.recycle();
        }
        // An immutable empty list, never null, is returned when there is no id or the array is
        // empty.
        return requestCertificatesList != null ? requestCertificatesList : Collections.emptyList();
    }

    private static FamilyResult parseRoot(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // require throws XmlPullParserException unless the current event is a start tag named
        // font-family.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        if (parser.getName().equals("font-family")) {
            return parseFamily(parser, resources);
        } else {
            skipElement(parser);
        }
        return null;
    }

    private static FamilyResult parseFamily(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        final TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                FontStyleable.fontFamily);
        String authority = array.getString(FontStyleable.fontProviderAuthority);
        String providerPackage = array.getString(FontStyleable.fontProviderPackage);
        String query = array.getString(FontStyleable.fontProviderQuery);
        int certificatesId = array.getResourceId(FontStyleable.fontProviderCerts, 0);
        // Defaults when the attributes are unset: fetch strategy 1 and a timeout of 500 ms.
        int fetchStrategy = array.getInteger(FontStyleable.fontProviderFetchStrategy, 1);
        int timeoutMs = array.getInteger(FontStyleable.fontProviderFetchTimeout, 500);
        // Recycled before the child elements are read, because every needed value has already been
        // copied into locals.
        array.recycle();

        if (authority != null && providerPackage != null && query != null) {
            // Provider-backed family: child elements are skipped.
            while (parser.next() != XmlPullParser.END_TAG) {
                skipElement(parser);
            }
            // Certificates are loaded only for provider families, and a missing certs attribute
            // gives an empty list.
            final List<List<byte[]>> certificates = loadCertificates(resources, certificatesId);
            return new FontProviderFamily(
                    new FontProviderRequest(authority, providerPackage, query, certificates),
                    fetchStrategy,
                    timeoutMs);
        }

        List<FontFile> fonts = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and whitespace events fall through here; only start tags are dispatched.
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            if (parser.getName().equals("font")) {
                fonts.add(parseFont(parser, resources));
            } else {
                skipElement(parser);
            }
        }
        // A family without font children yields null rather than an empty FontFileFamily.
        if (fonts.isEmpty()) {
            return null;
        }
        return new FontFileFamily(
                fonts.toArray(new FontFile[fonts.size()]));
    }

    private static FontFile parseFont(XmlPullParser parser, Resources resources)
            throws IOException, XmlPullParserException {
        final TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                FontStyleable.fontFamilyFont);
        // Each attribute is read from its primary index when set, or else from a fallback index.
        // Weight defaults to 400. A style value of exactly 1 means italic, and any other value,
        // including the default 0, means upright.
        int weight = array.getInt(array.hasValue(FontStyleable.fontWeight)
                ? FontStyleable.fontWeight : FontStyleable.fontWeightFallback, 400);
        boolean isItalic = (1 == array.getInt(array.hasValue(FontStyleable.fontStyle)
                ? FontStyleable.fontStyle : FontStyleable.fontStyleFallback, 0));
        // One index supplies both the resource id, which is 0 when the value is not a reference,
        // and the string form, which is stored as the font's path.
        final int fontAttr = array.hasValue(FontStyleable.font)
                ? FontStyleable.font : FontStyleable.fontFallback;
        int resourceId = array.getResourceId(fontAttr, 0);
        String filename = array.getString(fontAttr);
        array.recycle();

        // Consumes any children up to the font element's end tag, so the family loop resumes after
        // this element.
        while (parser.next() != XmlPullParser.END_TAG) {
            skipElement(parser);
        }

        return new FontFile(filename, weight, isItalic, resourceId);
    }

    /**
     * Expects the parser on a start tag and tracks nesting. Entered at a in <a><b/></a>, the start
     * of b raises depth to 2, the end of b lowers it to 1, and the end of a lowers it to 0,
     * leaving the parser on a's end tag.
     */
    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                default:
                    break;
            }
        }
    }

    private static List decodeCertificates(String[] certificates) {
        List decoded = new ArrayList();

        for (String certificate : certificates) {
            // Base64.DEFAULT accepts line breaks inside each string, and malformed input makes
            // decode throw IllegalArgumentException.
            byte[] decodedCert = Base64.decode(certificate, Base64.DEFAULT);
            decoded.add(decodedCert);
        }
        return decoded;
    }
}
