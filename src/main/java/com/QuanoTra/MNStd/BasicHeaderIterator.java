/*
 * Walks a header array by keeping current at the index of the next matching header, or -1 when
 * none is left. findNext scans forward from an index, compares names ignoring case, and treats a
 * null name as matching every header.
 */
package com.QuanoTra.MNStd;

import java.util.NoSuchElementException;

/**
 * Iterates over the headers of an array, all of them or only those of one name.
 */
public class BasicHeaderIterator implements ObjectIterator {
    public final HttpHeader[] headers;
    public final String name;
    public int current;

    public BasicHeaderIterator(HttpHeader[] headers, String name) {
        this.headers = headers;
        this.name = name;
        // The scan starts from -1 so index 0 is checked first. An array with no match leaves
        // current at -1, and hasNext is then false from the start.
        this.current = findNext(-1);
    }

    public int findNext(int from) {
        for (int i = from + 1; i < headers.length; i++) {
            if (name == null || name.equalsIgnoreCase(headers[i].getName())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean hasNext() {
        return current >= 0;
    }

    public HttpHeader nextHeader() {
        if (current < 0) {
            throw new NoSuchElementException("Iteration already finished.");
        }
        HttpHeader header = headers[current];
        // Moves ahead before returning. With headers [A, b, A] and name 'a', current goes 0, then
        // 2, then -1.
        current = findNext(current);
        return header;
    }

    @Override
    public Object next() {
        return nextHeader();
    }
}
