/* Stand-in for Bukkit's ConfigurationNode: one YAML map, read by plain keys. */
package org.bukkit.util.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationNode {
	protected Map<String, Object> root;

	public ConfigurationNode(Map<String, Object> root) {
		this.root = root;
	}

	/** Lists come as ArrayList and maps inside them as LinkedHashMap, as SnakeYAML builds them. */
	public Map<String, Object> getAll() {
		return new LinkedHashMap<String, Object>(root);
	}

	public List<String> getKeys() {
		return new ArrayList<String>(root.keySet());
	}

	/** The map under key, or null where there is none. */
	@SuppressWarnings("unchecked")
	public ConfigurationNode getNode(String key) {
		Object value = root.get(key);
		return value instanceof Map ? new ConfigurationNode((Map<String, Object>) value) : null;
	}

	/** Each map of the list under key as a node; def, or an empty list, where there is no list. */
	@SuppressWarnings("unchecked")
	public List<ConfigurationNode> getNodeList(String key, List<ConfigurationNode> def) {
		Object value = root.get(key);
		if (!(value instanceof List)) {
			return def != null ? def : new ArrayList<ConfigurationNode>();
		}
		List<ConfigurationNode> nodes = new ArrayList<ConfigurationNode>();
		for (Object item : (List<Object>) value) {
			if (item instanceof Map) {
				nodes.add(new ConfigurationNode((Map<String, Object>) item));
			}
		}
		return nodes;
	}

	public int getInt(String key, int def) {
		Object value = root.get(key);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		Object value = root.get(key);
		return value != null ? value.toString() : def;
	}
}
