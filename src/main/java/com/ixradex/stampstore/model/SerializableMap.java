/*
 * Wraps a map so it can travel where a Serializable object is needed; serializing only succeeds if
 * the held map and its values are serializable too.
 */
package com.ixradex.stampstore.model;

import java.io.Serializable;
import java.util.Map;

public class SerializableMap implements Serializable {

	private static final long serialVersionUID = -4664084133026451211L;

	private Map<String, Object> linkedHashMap;

	public Map<String, Object> getMap() {
		return linkedHashMap;
	}

	public void setMap(Map<String, Object> linkedHashMap) {
		this.linkedHashMap = linkedHashMap;
	}
}
