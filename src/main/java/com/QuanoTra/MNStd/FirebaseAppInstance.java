/*
 * Lazily creates one instance per process. Its ComponentContainer maps classes to instances, and
 * ensureInitialized registers the instance under its own class.
 */
package com.QuanoTra.MNStd;

/**
 * The app instance that holds the components; one per process.
 */
public class FirebaseAppInstance {
    public static FirebaseAppInstance instance;
    public final ComponentContainer components = new ComponentContainer();

    /**
     * Synchronized, so concurrent first calls still yield a single instance.
     */
    public static synchronized FirebaseAppInstance getInstance() {
        if (instance == null) {
            instance = new FirebaseAppInstance();
        }
        return instance;
    }

    public void ensureInitialized() {
        // The instance becomes available to the container's lookups only after this call.
        components.instances.put(FirebaseAppInstance.class, this);
    }
}
