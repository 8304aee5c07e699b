/*
 * Reads the plugin's settings from its Configuration, fills in defaults, writes config.yml back
 * with explanatory comments, and copies default event and text files out of the plugin jar.
 * loadConfig must run first because it sets the config object that loadConfigValues reads.
 */
package net.jalvilia.cbDocmand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.util.config.Configuration;
import org.bukkit.util.config.ConfigurationNode;

public class DocmandConfig {

	/**
	 * These values hold only until loadConfigValues replaces them; cacheTime then falls back to
	 * 300, not 0, when the key is missing.
	 */
	public int cacheTime = 0;
	public int logLevel = 0;
	public int linesPerPage = 9;
	public String paginationHeader = "&dPage %x of %y (%commands to select page)";
	
	private static final Logger log = Logger.getLogger("Minecraft");
	
	private Configuration config;
	private cbDocmand plugin;
	/**
	 * Maps the roles next, prev and page to command words; loading only adds or replaces entries
	 * and never clears the map, so a key removed from the file survives a reload.
	 */
	public HashMap<String, String> pageCommands = new HashMap<String, String>();
	
	public DocmandConfig(cbDocmand plugin) {
		this.plugin = plugin;
	}
	
	public void reloadConfig() {
		loadConfig();
	}
	
	public void loadConfigValues() {		
		config.load();
		
		cacheTime = config.getInt("cacheTime", 300);
		logLevel = config.getInt("logLevel", 0);
		linesPerPage = config.getInt("linesPerPage", 9);
		
		ConfigurationNode n = config.getNode("pageCommands");
		if(n != null) {
			for(String key : n.getKeys()) {
				pageCommands.put(key, n.getString(key));
			}
		}
		
		// A role missing from the file gets its own name as its command word.
		if(pageCommands.containsKey("next") == false)
			pageCommands.put("next", "next");
		if(pageCommands.containsKey("prev") == false)
			pageCommands.put("prev", "prev");
		if(pageCommands.containsKey("page") == false)
			pageCommands.put("page", "page");
		
		paginationHeader = config.getString("paginationHeader", paginationHeader);
		// The rewrite reads pageCommands, so it must come after the merge above.
		paginationHeader = this.fixPaginationHeader(paginationHeader);
		
		saveConfig();
	}
	
	public void loadConfig() {
		config = plugin.getConfiguration();
		File configFile = new File(plugin.getDataFolder(), "config.yml");
		// loadConfigValues then takes every value from the getInt and getString fallbacks, and
		// saveConfig writes the file.
		if(configFile.exists() == false)
			defaultConfigValues();
		
		loadConfigValues();
	}
	
	private void defaultConfigValues() {
		
	}
	
	/**
	 * Replaces config.yml as a whole with fixed comment lines and current values, so hand-written
	 * comments and unknown keys are dropped; scalars come from config, page commands from the map.
	 */
	private void saveConfig() {
		PrintWriter stream = null;
		File folder = plugin.getDataFolder();
		if(folder != null) folder.mkdirs();
		String folderName = folder.toString();
		PluginDescriptionFile pdfFile = this.plugin.getDescription();

		try {
			stream = new PrintWriter(folderName + "/config.yml");
			stream.println("#" + pdfFile.getName() + " - " + pdfFile.getVersion());
			stream.println("#Configuration File.");
			stream.println();
			stream.println("#All files/url are loaded in to memory and stored, this cache time tells how long to store this before getting an updated text, in seconds");
			stream.println("cacheTime: " + config.getInt("cacheTime", 300));
			stream.println();
			stream.println("#How many lines is shown per page when creating pagination, shows up to linesPerPage + 1 before it will create pages");
			stream.println("linesPerPage: " + config.getInt("linesPerPage", 9));
			stream.println();
			stream.println("#What level of log to show. 0 = nothing, 1 = litle information, 2 = more information, 3 = all debug information");
			stream.println("logLevel: " + config.getInt("logLevel", 0));
			stream.println();
			stream.println("#Header for pagination. Variables, %x, %y and %commands");
			// Single quotes keep YAML from reading the leading & of the default header as an
			// anchor.
			stream.println("paginationHeader: '" + config.getString("paginationHeader", paginationHeader) + "'");
			stream.println();
			stream.println("#Commands for pagination, you can change the command value of the three commands");
			stream.println("pageCommands:");
			
			for(String key : pageCommands.keySet()) {
				stream.println("    " + key + ": " + pageCommands.get(key));
			}
			
			stream.close();
		} catch (FileNotFoundException e) {
			log.info("[" + pdfFile.getName()
					+ "]: Error saving the config.yml.");
		}
	}
	
	private String fixPaginationHeader(String header) {		
		// The $ is escaped because replaceAll treats it as a group reference; "Page %x of %y"
		// becomes "Page %1$s of %2$s", positional format specifiers for page number and page
		// count.
		header = header.replaceAll("%x", "%1\\$s");
		header = header.replaceAll("%y", "%2\\$s");
		String prev = pageCommands.get("prev");
		String next = pageCommands.get("next");
		String page = pageCommands.get("page");
		// With the default words this yields "/prev, /next or /page <x>".
		header = header.replaceAll("%commands", "/"+prev+", /"+next+" or /"+page+" <x>");
		return header;
	}
	
	/**
	 * Extracts events.yml, then the four sample text files, replacing any copies already in the
	 * data folder.
	 */
	public void createDefaultEvents(File f) {
		
		this.extractDefault("events.yml");
		this.createDefaultCommandFiles();
	}
	
	private void createDefaultCommandFiles() {
		File filesFolder = new File(plugin.getDataFolder(), "/files/");
		filesFolder.mkdirs();
		
		this.extractDefault("files/news.txt");
		this.extractDefault("files/motd.txt");
		this.extractDefault("files/rules.txt");
		this.extractDefault("files/include.txt");
	}
	
	private void writeFile(File file, List<String> lines) {
		PluginDescriptionFile pdfFile = this.plugin.getDescription();
		PrintWriter stream = null;
		try {
			stream = new PrintWriter(file);
			for(String s : lines) {
				stream.println(s);
			}
			stream.close();
		} catch (FileNotFoundException e) {
			log.info("[" + pdfFile.getName()
					+ "]: Error saving the default " + file.getName() + " file.");
		}
	}
	
	/**
	 * Copies default/<filename> from cbDocmand.jar in the data folder's parent to the same
	 * relative path in the data folder, one byte per read.
	 */
	public void extractDefault(String filename) {
		InputStream is;
	    FileOutputStream fos = null;
	    JarFile jar = null;

	    try
	    {
	    	
	        File dataFolder = plugin.getDataFolder();
			File dstFile = new File(dataFolder, filename);

	        jar = new JarFile(new File(dataFolder.getParentFile(), "cbDocmand.jar"));

	        JarEntry entry = jar.getJarEntry("default/" + filename);
	        is = jar.getInputStream(entry);

	        fos = new FileOutputStream(dstFile);

	        while (is.available() > 0) {  // Write file
	            fos.write(is.read());
	        }

	        fos.close();
	        is.close();
	    }
	    catch (Exception e)
	    {
	        // Any failure, including a missing jar or entry, is only logged, so callers carry on.
	        log.warning("Error extracting " + filename + " file from Jar");
	    }
	    finally
	    {
	        // Closing the jar closes the entry stream too.
	        try { fos.close(); } catch (Exception e) {}
	        // fos or jar may still be null if setup failed early; those exceptions are swallowed.
	        try { jar.close(); } catch (Exception e) {}
	    }
	}
}
