/*
 * Wraps an input source and copies every byte it hands out to a wire logger while that logger's
 * debug flag is on. Availability checks, metrics and the reads themselves go straight to the
 * wrapped source. End-of-stream checks reach it only when it also implements SeekableInput, and
 * are otherwise false. Lines read are logged after encoding them with the chosen charset plus a
 * CRLF.
 */
package com.QuanoTra.MNStd;

import java.io.IOException;

@Deprecated
public class LoggingInputStream implements InputStreamBase, SeekableInput {
    public final String charsetName;
    public final InputStreamBase source;
    public final SeekableInput seekableSource;
    public final WireLogger wireLog;

    public LoggingInputStream(InputStreamBase source, WireLogger wireLog, String charsetName) {
        SeekableInput seekable = null;
        this.source = source;
        // seekableSource stays null for a source that is not seekable, and isEof then returns
        // false.
        if (source instanceof SeekableInput) {
            seekable = (SeekableInput) source;
        }
        this.seekableSource = seekable;
        this.wireLog = wireLog;
        // A null charset name falls back to the name of CharsetConstants.DEFAULT.
        if (charsetName == null) {
            charsetName = CharsetConstants.DEFAULT.name();
        }
        this.charsetName = charsetName;
    }

    @Override
    public boolean isDataAvailable(int timeout) throws IOException {
        return this.source.isDataAvailable(timeout);
    }

    @Override
    public Accumulator getMetrics() {
        return this.source.getMetrics();
    }

    @Override
    public int read() throws IOException {
        int oneByte = this.source.read();
        // End of stream (-1) is not logged. The debug check avoids building the one-byte array
        // when nothing would be logged.
        if (this.wireLog.log.debugEnabled && oneByte != -1) {
            this.wireLog.logInput(new byte[]{(byte) oneByte});
        }
        return oneByte;
    }

    @Override
    public boolean isEof() {
        return this.seekableSource != null ? this.seekableSource.isEof() : false;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = this.source.read(b, off, len);
        // Only the count bytes actually read, starting at off, are logged. A count of 0 or -1 logs
        // nothing.
        if (this.wireLog.log.debugEnabled && count > 0) {
            this.wireLog.logInput(b, off, count);
        }
        return count;
    }

    @Override
    public int readLine(CharArrayBuffer buffer) throws IOException {
        int charsRead = this.source.readLine(buffer);
        // charsRead is -1 at end of input, and then nothing is logged. An empty line (0 chars) is
        // still logged as a bare CRLF.
        if (this.wireLog.log.debugEnabled && charsRead >= 0) {
            // The line occupies the last charsRead chars of the buffer. CRLF is appended only to the
            // logged copy.
            String s = new String(buffer.chars, buffer.length - charsRead, charsRead) + "\r\n";
            this.wireLog.logInput(s.getBytes(this.charsetName));
        }
        return charsRead;
    }
}
