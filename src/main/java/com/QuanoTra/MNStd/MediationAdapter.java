package com.QuanoTra.MNStd;

/**
 * An ad network adapter. The type parameters define the types of the
 * additional parameters and of the server parameters.
 */
@Deprecated
public interface MediationAdapter
    <ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends ServerParameters> {
    /**
     * Releases what the adapter holds. The two getters expose the type parameters as Class objects
     * at runtime, where generics are erased.
     */
    public void destroy();

    /**
     * @return The {@link Class} of the object holding additional parameters
     */
    public Class<ADDITIONAL_PARAMETERS> getAdditionalParametersType();

    /**
     * @return The {@link Class} of the object holding server parameters
     */
    public Class<SERVER_PARAMETERS> getServerParametersType();
}
