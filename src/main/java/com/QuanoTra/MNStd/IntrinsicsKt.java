/*
 * Null-check and equality helpers whose exceptions pass through sanitizeStackTrace before being
 * thrown. That trimming makes each stack trace start at the code that called into this class, not
 * at frames inside it.
 */
package com.QuanoTra.MNStd;

import java.util.Arrays;
import java.util.List;

public class IntrinsicsKt {

    public static void throwNpe() {
        throw sanitizeStackTrace(new NpeException());
    }

    public static void throwUninitialized(String entity) {
        throw IntrinsicsKt.sanitizeStackTrace(new UninitializedException("lateinit property " + entity + " has not been initialized"));
    }

    public static void checkNotNull(Object nullParam, String reason) {
        if (nullParam != null)
            return;
        throw IntrinsicsKt.sanitizeStackTrace(new IllegalStateException(reason + " must not be null"));
    }

    public static void throwParameterNull(String param) {
        // Index 3 skips getStackTrace, this method and its direct caller, so the message names the
        // method one level further up.
        StackTraceElement current = Thread.currentThread().getStackTrace()[3];
        throw IntrinsicsKt.sanitizeStackTrace(new IllegalArgumentException("Parameter specified as non-null is null: method " + current.getClassName() + "." + current.getMethodName() + ", parameter " + param));
    }

    public static boolean areEqual(Object a, Object b) {
        // Null-safe equality: two nulls are equal, null and "a" are not, and otherwise a.equals(b)
        // decides.
        return a != null ? a.equals(b) : b == null;
    }

    // Drops every frame up to and including the last one from this class
    public static <T extends Throwable> T sanitizeStackTrace(T stackReq) {
        String rep = IntrinsicsKt.class.getName();
        StackTraceElement[] strElements = stackReq.getStackTrace();
        int l = strElements.length;
        int x = -1;
        for (int i = 0; i < l; i++) {
            if (!rep.equals(strElements[i].getClassName()))
                continue;
            x = i;
        }
        List<StackTraceElement> few = Arrays.asList(strElements);
        // For example, frames [IntrinsicsKt, IntrinsicsKt, Caller, Main] give x = 1 and a trace of
        // [Caller, Main]; with no frame from this class, x stays -1 and the trace is kept whole.
        stackReq.setStackTrace(few.subList(x + 1, l).toArray(new StackTraceElement[0]));
        return stackReq;
    }

}
