/*
 * Fluent builder that fills a HashMap; build returns the same live map the builder keeps appending
 * to.
 */
package com.caltalix.apollo.core.utils;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder<K, V> {

	private Map<K, V> map;
	
	public MapBuilder() {
		this.map = new HashMap<>();
	}
	
	public MapBuilder<K, V> append(K k, V v) {
		this.map.put(k, v);
		return this;
	}
	
	public Map<K ,V> build() {
		return map;
	}
	
	
}
