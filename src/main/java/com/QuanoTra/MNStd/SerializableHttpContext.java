/*
 * Marker interface for an HttpElement that is also Serializable, adding no members.
 */
package com.QuanoTra.MNStd;

import java.io.Serializable;

public interface SerializableHttpContext extends HttpElement, Serializable {

}
