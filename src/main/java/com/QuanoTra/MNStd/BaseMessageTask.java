/*
 * Subclasses implement run and read the public fields. Each constructor fills only its own fields
 * and leaves the others at zero or null.
 */
package com.QuanoTra.MNStd;

/**
 * A Runnable that carries a value, or a message code with an object, to the code it runs.
 */
public abstract class BaseMessageTask implements Runnable {
    public int value;
    public int what;
    public Object obj;

    public BaseMessageTask(int value) {
        this.value = value;
    }

    public BaseMessageTask(Object obj, int what) {
        this.obj = obj;
        this.what = what;
    }
}
