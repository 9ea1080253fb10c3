/*
 * The bounds are fixed at construction, and pos starts at the lower bound. Both the constructor
 * and updatePos throw IndexOutOfBoundsException rather than let pos go outside the bounds.
 */
package com.QuanoTra.MNStd;

/**
 * The parse position inside a buffer, between a lower and an upper bound.
 */
public class ParserCursor {
    public final int lowerBound;
    public final int upperBound;
    public int pos;

    public ParserCursor(int lowerBound, int upperBound) {
        if (lowerBound < 0 || lowerBound > upperBound) {
            throw new IndexOutOfBoundsException("Lower bound " + lowerBound + " outside 0.." + upperBound);
        }
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.pos = lowerBound;
    }

    public void updatePos(int pos) {
        // Either bound is allowed. pos equal to upperBound means everything is consumed, and atEnd
        // then returns true.
        if (pos < lowerBound || pos > upperBound) {
            throw new IndexOutOfBoundsException("pos " + pos + " outside " + lowerBound + ".." + upperBound);
        }
        this.pos = pos;
    }

    public boolean atEnd() {
        return pos >= upperBound;
    }
}
