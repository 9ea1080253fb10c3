/*
 * Request filter type that extends HttpHeader and adds no members.
 */
package com.QuanoTra.MNStd;

public interface ClientRequestFilter extends HttpHeader {

}
