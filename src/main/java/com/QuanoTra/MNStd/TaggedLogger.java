/*
 * Wraps Android's Log with a fixed tag and a switch for each level. Every switch starts off, so
 * nothing is logged until a flag is set directly on the fields. A message is turned into text with
 * toString only after its level check passes.
 */
package com.QuanoTra.MNStd;

import android.util.Log;

public class TaggedLogger {
    public String tag;
    public boolean debugEnabled;
    public boolean errorEnabled;
    public boolean warnEnabled;
    public boolean infoEnabled;

    public TaggedLogger(Object obj) {
        // The tag comes from the object's toString, so a null obj throws.
        tag = obj.toString();
        debugEnabled = false;
        errorEnabled = false;
        warnEnabled = false;
        infoEnabled = false;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void debug(Object messageObj) {
        if (debugEnabled)
            Log.d(tag, messageObj.toString());
    }

    public void info(Object messageObj) {
        if (infoEnabled)
            Log.i(tag, messageObj.toString());
    }

    public void warn(Object messageObj) {
        if (warnEnabled)
            Log.w(tag, messageObj.toString());
    }

    public void debug(Object messageObj, Throwable t) {
        if (debugEnabled)
            Log.d(tag, messageObj.toString(), t);
    }
}
