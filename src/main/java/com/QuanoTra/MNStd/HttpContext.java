package com.QuanoTra.MNStd;

/**
 * HttpContext holds attributes by name.
 */
public interface HttpContext {

    /**
     * Sets the value of the given context attribute.
     *
     * @param id the attribute name
     * @param obj the object to store in the context.
     */
    void setAttribute(String id, Object obj);

    /**
     * Obtains the attribute with the given name from the context.
     * 
     * @param id the attribute name
     * 
     * @return the attribute saved in the context. Can be <code>null</code>.
     */
    Object getAttribute(String id);

}
