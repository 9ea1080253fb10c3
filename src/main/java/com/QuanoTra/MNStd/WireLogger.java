/*
 * Writes raw bytes to a TaggedLogger at debug level, one entry per line, tagged ">> " for output
 * and "<< " for input. logStream reads the stream byte by byte and escapes control and non-ASCII
 * bytes. The byte-array methods only wrap their argument in a ByteArrayInputStream.
 */
package com.QuanoTra.MNStd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WireLogger {
    public final String prefix;
    public TaggedLogger log;

    public WireLogger(TaggedLogger log) {
        this.log = log;
        // prefix is always empty, so every entry begins with a single space.
        prefix = "";
    }

    public final void logStream(String channel, InputStream hInputResponse) throws IOException {
        StringBuilder buffer = new StringBuilder();

        int ch;
        // read() yields values from 0 to 255, so a byte of -1 arrives as 255 and is logged as
        // [0xff].
        while ((ch = hInputResponse.read()) != -1) {
            if (ch == 13) {
                buffer.append("[\\r]");
            } else if (ch == 10) {
                buffer.append("[\\n]\"");
                buffer.insert(0, '"');
                buffer.insert(0, channel);
                this.log.debug(this.prefix + " " + buffer.toString());
                buffer.setLength(0);
            } else if (ch >= 32 && ch <= 127) {
                buffer.append((char) ch);
            } else {
                buffer.append("[0x");
                buffer.append(Integer.toHexString(ch));
                buffer.append("]");
            }
        }

        // Flushes the bytes after the last line feed; an empty stream logs nothing.
        if (buffer.length() > 0) {
            buffer.append('"');
            buffer.insert(0, '"');
            buffer.insert(0, channel);
            this.log.debug(this.prefix + " " + buffer.toString());
        }
    }

    public void logOutput(byte[] hInputResponse, int i, int l) throws IOException {
        MNStdUtils.requireNonNullParam(hInputResponse, "Output");
        // ByteArrayInputStream clips the range at the end of the array, so a length running past
        // it reads only up to the last byte.
        this.logStream(">> ", new ByteArrayInputStream(hInputResponse, i, l));
    }

    public void logOutput(byte[] hInputResponse) throws IOException {
        MNStdUtils.requireNonNullParam(hInputResponse, "Output");
        this.logStream(">> ", new ByteArrayInputStream(hInputResponse));
    }

    public void logInput(byte[] hInputResponse, int i, int l) throws IOException {
        MNStdUtils.requireNonNullParam(hInputResponse, "Input");
        this.logStream("<< ", new ByteArrayInputStream(hInputResponse, i, l));
    }

    public void logInput(byte[] hInputResponse) throws IOException {
        MNStdUtils.requireNonNullParam(hInputResponse, "Input");
        this.logStream("<< ", new ByteArrayInputStream(hInputResponse));
    }
}
