/*
 * Insertion-ordered list of URI objects that pairs an ArrayList, for positions, with a HashSet, so
 * contains is a hash lookup. Each mutator updates both collections, and the set is rebuilt from
 * the list whenever their sizes differ.
 */
package com.QuanoTra.MNStd;

import java.net.URI;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UriList extends AbstractList<Object> {
	
	private final Set<URI> uniqueUris = new HashSet<URI>();
	private final List<URI> uriList;
	
	public UriList() {

		this.uriList = new ArrayList<URI>();
	}
	
	public void add(int location, Object uri) {
		this.uriList.add(location, (URI) uri);
		this.uniqueUris.add((URI) uri);
	}
	
	public boolean contains(Object object) {
		return this.uniqueUris.contains(object);
	}
	
	public Object get(int location) {
		return this.uriList.get(location);
	}
	
	public Object remove(int location) {
		URI list = this.uriList.remove(location);
		this.uniqueUris.remove(list);
		// Duplicates make the sizes differ: with list [a, a] and set {a}, remove(0) leaves list
		// [a] and set {}, and addAll restores {a}.
		if(this.uriList.size() != this.uniqueUris.size()) {
			this.uniqueUris.addAll(this.uriList);
		}

		return list;
	}
	
	public Object set(int location, Object object) {
		URI list = this.uriList.set(location, (URI)object);
		this.uniqueUris.remove(list);
		this.uniqueUris.add((URI)object);
		if(this.uriList.size() != this.uniqueUris.size()) {
			this.uniqueUris.addAll(this.uriList);
		}

		return list;
	}
	
	public int size() {
		return this.uriList.size();
	}


}
