/*
 * Reads a whole input stream into text, and read failures surface as IOException.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;

public interface StreamDecoder {
    String readText(InputStream inputStream) throws IOException;
}
