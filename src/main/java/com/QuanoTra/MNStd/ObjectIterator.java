/*
 * Names an Iterator over Object with no methods of its own.
 */
package com.QuanoTra.MNStd;

import java.util.Iterator;

public interface ObjectIterator extends Iterator<Object> {}
