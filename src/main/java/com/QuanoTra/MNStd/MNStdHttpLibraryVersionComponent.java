/*
 * Immutable pair of strings, each set once by the constructor with no checks.
 */
package com.QuanoTra.MNStd;

/**
 * A library's name and version, as registered for analytics.
 */
public class MNStdHttpLibraryVersionComponent {
    public final String libraryName;
    public final String version;

    public MNStdHttpLibraryVersionComponent(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }
}
