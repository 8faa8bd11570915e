/*
 * Decodes a data url handed back from the page and writes its bytes to a new file in the public
 * Downloads directory, named by time and mime type.
 */
package common;

import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a page's base64 data url as a file in Downloads.
 */
public final class BlobConverter {
    public static volatile BlobConverter instance;

    /** Returns the saved file's name; a malformed data url throws IllegalArgumentException. */
    public String save(String dataUrl) throws IOException {
        if (!dataUrl.startsWith("data:") || !dataUrl.contains(";base64,")) {
            throw new IllegalArgumentException("not a base64 data url");
        }
        // The mime type sits between data: and ;base64,, e.g. data:image/png;base64,AAAA gives
        // image/png.
        String mimeType = dataUrl.substring(5, dataUrl.indexOf(";base64,"));
        // The payload starts after the 8 characters of ;base64,; bad base64 throws
        // IllegalArgumentException.
        byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(";base64,") + 8), Base64.DEFAULT);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // image/png gives download_<millis>.png, and an unknown mime type gives no extension.
        String name = "download_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // If the directory cannot be made, opening the stream below throws.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(bytes);
        }
        return name;
    }
}
