package com.QuanoTra.MNStd;

public class Accumulator
{
    public long total = 0;

    /**
     * Construct an Accumulator
     */
    public Accumulator()
    {
    }

    /**
     * Add value to the total.
     * @param value
     */
    public void add(long value)
    {
        // There is no overflow check, so a total past Long.MAX_VALUE wraps around to a negative
        // value.
        total += value;
    }
}
