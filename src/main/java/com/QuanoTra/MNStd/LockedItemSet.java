package com.QuanoTra.MNStd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@Deprecated
abstract public class LockedItemSet {

    public Set<Item> items;
    /**
     * The lock is final so all users synchronize on one instance, while items may be replaced.
     */
    public final Lock lock;

    public LockedItemSet() {
        // the results of these calls and the map are not used
        this.getClass().toString();

        this.items = new HashSet<>();
        LegacyHelper.class.toString();
        new HashMap<>();

        this.lock = new ReentrantLock();
    }
}
