/*
 * Typed int and boolean accessors over the HttpParams key store; the setters box values and return
 * this for chaining.
 */
package com.QuanoTra.MNStd;

@Deprecated
public abstract class SettingsBase implements HttpParams {

	public int getInt(String key, int def) {
		Object obj = getParameter(key);
		if (obj == null) {
			return def;
		}
		// A value of another type stored under this key makes the cast throw ClassCastException.
		return (Integer) obj;
	}

	public HttpParams putInt(String key, int value) {
		setParameter(key, value);
		return this;
	}

	public HttpParams putBoolean(String key, boolean value) {
		setParameter(key, value ? Boolean.TRUE : Boolean.FALSE);
		return this;
	}

	public boolean getBoolean(String key, boolean def) {
		Object obj = getParameter(key);
		if (obj == null) {
			return def;
		}
		return (Boolean) obj;
	}
}
