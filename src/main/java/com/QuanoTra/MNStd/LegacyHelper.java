package com.QuanoTra.MNStd;

import java.util.HashMap;

@Deprecated
public class LegacyHelper {

    /**
     * The class holds no fields, so construction leaves no state behind.
     */
    public LegacyHelper() {
        LegacyHelper.class.toString();
        new HashMap<String, String>();
    }
}
