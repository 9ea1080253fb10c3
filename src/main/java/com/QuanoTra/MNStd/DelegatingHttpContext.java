package com.QuanoTra.MNStd;

/**
 * Forwards all attribute access to one delegate, fixed at construction, and adds typed lookups.
 */
public class DelegatingHttpContext implements HttpContext {

    /**
     * Default constructor that creates an instance of
     * {@link LayeredContextStore} as the delegate.
     */
    public DelegatingHttpContext() {
        this(new LayeredContextStore(null));
    }
    
    /**
     * Constructor that sets the specified context as a delegate.
     * 
     * @param context the context to delegate to.
     */
    public DelegatingHttpContext(final HttpContext context) {
        this.delegate = context;
    }

    /**
     * Obtains the attribute with the given name from the context,
     * and casts it to the given type.
     *
     * @param id     the attribute name
     * @param cls    class to cast the attribute value to
     *
     * @return the attribute, or <code>null</code> if not set
     *
     * @throws ClassCastException
     *         if the attribute cannot be cast to the given type
     */
    public <T> T getAttributeAs(String id, Class<T> cls) {
        MNStdUtils.requireNonNullParam(cls, "Attribute class");
        Object o = delegate.getAttribute(id);
        // Null is returned before any type check, so a missing attribute never throws.
        return (o == null) ? null : cls.cast(o);
    }

    /**
     * Convenience method to obtain the http target host attribute
     * from the current context.
     *
     * @return the target host, or <code>null</code> if not set.
     */
    public HttpHost getTargetHost() {
        // The key must match the name under which the target host is stored.
        return getAttributeAs("http.target_host", HttpHost.class);
    }

    @Override
    public void setAttribute(String id, Object obj) {
        delegate.setAttribute(id, obj);
    }

    @Override
    public Object getAttribute(String id) {
        return delegate.getAttribute(id);
    }

    /** The underlying context. */
    public final HttpContext delegate;


}
