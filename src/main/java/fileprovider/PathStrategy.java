/*
 * Builds the map from root names to directories that a FileProvider declares, by reading the xml
 * meta-data of the provider with the given authority. Each known tag adds one root, made canonical
 * so later path checks compare resolved paths. An authority with no provider and any parse or IO
 * failure both end as IllegalArgumentException.
 */
package fileprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Environment;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.HashMap;

/**
 * The roots of a FileProvider, read from its android.support.FILE_PROVIDER_PATHS xml.
 */
public final class PathStrategy {
    public final String authority;
    /**
     * Keyed by each tag's name attribute; a repeated name keeps the last root, and a missing name
     * stores the root under null.
     */
    public final HashMap<String, File> roots = new HashMap<>();

    public PathStrategy(String authority) {
        this.authority = authority;
    }

    public static PathStrategy forAuthority(Context context, String authority) {
        PathStrategy strategy = new PathStrategy(authority);
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        try (XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS")) {
            // Walks every event up to the document end, acting only on start tags.
            for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base;
                switch (parser.getName()) {
                    case "root-path": base = new File("/"); break;
                    case "files-path": base = context.getFilesDir(); break;
                    case "cache-path": base = context.getCacheDir(); break;
                    case "external-path": base = Environment.getExternalStorageDirectory(); break;
                    case "external-files-path": base = context.getExternalFilesDir(null); break;
                    case "external-cache-path": base = context.getExternalCacheDir(); break;
                    // Unknown tags, including the outer paths element, are skipped.
                    default: continue;
                }
                String path = parser.getAttributeValue(null, "path");
                // With a path, e.g. files-path with path images gives filesDir/images; without one
                // the base itself is the root.
                File root = path == null ? base : new File(base, path);
                strategy.roots.put(parser.getAttributeValue(null, "name"), root.getCanonicalFile());
            }
        } catch (Exception e) {
            // A provider without this meta-data gives a null parser, whose failure also ends here.
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS", e);
        }
        return strategy;
    }
}
