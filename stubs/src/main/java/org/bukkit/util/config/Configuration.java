/* Stand-in for Bukkit's Configuration: a YAML file read through SnakeYAML. A missing file loads empty. */
package org.bukkit.util.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class Configuration extends ConfigurationNode {
	private final File file;

	public Configuration(File file) {
		super(new LinkedHashMap<String, Object>());
		this.file = file;
	}

	@SuppressWarnings("unchecked")
	public void load() {
		root = new LinkedHashMap<String, Object>();
		try (InputStream in = new FileInputStream(file)) {
			Object data = new Yaml().load(in);
			if (data instanceof Map) {
				root = (Map<String, Object>) data;
			}
		} catch (IOException e) {
			// A missing or unreadable file leaves the configuration empty.
		}
	}
}
