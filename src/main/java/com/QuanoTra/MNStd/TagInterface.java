/*
 * Declares no members, so implementing it adds only a type marker.
 */
package com.QuanoTra.MNStd;

public abstract interface TagInterface {
}
