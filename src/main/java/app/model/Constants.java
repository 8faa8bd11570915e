/*
 * Holds one shared CodeHolder, created with 13 when the class is first loaded.
 */
package app.model;

import codes.CodeHolder;

public abstract class Constants {
    public static final CodeHolder defaultKey = new CodeHolder(13);
}
