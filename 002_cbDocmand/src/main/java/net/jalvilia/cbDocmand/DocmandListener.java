package net.jalvilia.cbDocmand;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.util.config.Configuration;
import org.bukkit.util.config.ConfigurationNode;

public class DocmandListener extends PlayerListener {

	/*
	 * Enum which to be used for command types
	 */
	public enum CommandType {
		File, Url, Command, Text
	};
	
	//Private internal variables
	private static final Logger log = Logger.getLogger("Minecraft");
	private Configuration config;
	private cbDocmand plugin;
	int cacheTime = 0;
	int logLevel = 0;
	int linesPerPage = 9;
	int lastCache = 0;
	
	//The command map which will be populate with events
	HashMap<String, Command> cmdMap = new HashMap<String,Command>();
	private HashMap<String,Command> joinMap = new HashMap<String,Command>();
	private HashMap<String,Command> tpMap = new HashMap<String,Command>();
	
	//Parser Methods
	private HashMap<String, ParseMethod> parseMethods = new HashMap<String, ParseMethod>();
	
	//The pattern used to match parsers
	private Pattern parsePattern = Pattern.compile("%(.+?)(\\((.*?)\\))?%");
	
	//Filename filter which accepts all non hidden yml files
	private FilenameFilter ymlFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			if(name.startsWith(".") || !name.endsWith(".yml")) return false;
			return true;
		}
	};
	
	/*
	 * Loads the config values into memory
	 */
	public void loadConfigValues() {
		config.load();
		this.cacheTime = config.getInt("cacheTime",300);
		this.logLevel = config.getInt("logLevel",0);
		this.linesPerPage = config.getInt("linesPerPage",9);
		this.loadContent();
	}
	
	/*
	 * Loads the config and stores values into memory
	 */
	public void loadConfig() {
		config = plugin.getConfiguration();
		//If the file does not exist, load default values and save
		final File configFile = new File(plugin.getDataFolder(),"config.yml");
		if(!configFile.exists()) {
			defaultConfigValues();
		}
		loadConfigValues();
	}
	
	/*
	 * Sets default config values
	 */
	private void defaultConfigValues() {
		config.setProperty("cacheTime", 300);
		config.setProperty("logLevel", 0);
		config.setProperty("linesPerPage", 9);
		saveConfig();
	}
	
	/*
	 * Creates the config file
	 */
	private void saveConfig() {
		PrintWriter stream = null;
		File folder = plugin.getDataFolder();
		if(folder != null) folder.mkdirs();
		String folderName=folder.toString();
		PluginDescriptionFile pdfFile = plugin.getDescription();
		
		try {
			stream = new PrintWriter(folderName+"/config.yml");
			stream.println("#"+pdfFile.getName()+" - "+ pdfFile.getVersion());
			stream.println("#Configuration File.");
			stream.println();
			stream.println("#All files/url are loaded in to memory and stored, this cache time tells how long to store this before getting an updated text, in seconds");
			stream.println("cacheTime: "+config.getInt("cacheTime", 300));
			stream.println();
			stream.println("#How many lines is shown per page when creating pagination, shows up to linesPerPage + 1 before it will create pages");
			stream.println("linesPerPage: "+config.getInt("linesPerPage", 9));
			stream.println();
			stream.println("#What level of log to show. 0 = nothing, 1 = litle information, 2 = more information, 3 = all debug information");
			stream.println("logLevel: "+config.getInt("logLevel", 0));
			stream.close();
		} catch (FileNotFoundException e) {
			log.info("[" + pdfFile.getName() + "]: Error saving the config.yml.");
		}
	}
	
	/*
	 * Reload configuration
	 */
	public void reloadConfig() {
		this.loadConfig();
	}

	/*
	 * Loads parsers, events and generate standard files if nessecary
	 */
	public void loadContent() {
		//The new commands hold no file or url content yet, so the cache counts as never loaded
		lastCache = 0;
		//Create new maps
		cmdMap =  new HashMap<String,Command>();
		joinMap = new HashMap<String,Command>();
		tpMap = new HashMap<String,Command>();
		parseMethods = new HashMap<String, ParseMethod>();
		
		//Load the parsers and events
		this.loadParsers();
		this.loadEvents();
	}

	/*
	 * Loads parsers from the parser folder, generates default parsers if
	 * default.yml doesn't exists
	 */
	private void loadParsers() {
		//Get the parser folder
		File parseFolder = new File(plugin.getDataFolder(), "/parsers/");
		parseFolder.mkdirs();

		//If the default file don't exists, create it
		File defFile = new File(parseFolder, "default.yml");
		if (!defFile.exists()) {
			this.createDefaultParser(defFile);
		}
		
		//Load all yml parsers files
		for (String pFile : parseFolder.list(ymlFilter)) {
			loadParseFile(new File(parseFolder, pFile));
		}
	}

	/*
	 * Creates and fills the default.yml file with default parsers
	 */
	private void createDefaultParser(File file) {
		Configuration parsers = new Configuration(file);
		parsers.setHeader(new String[] {
				"#This is the default parser file.",
				"#Parsers are defined as "
						+ "ParseCommand: JavaCode" });
		parsers.setProperty("player_name", "Player.getName()");
		parsers.setProperty("online_players", "getOnlinePlayerNames()");
		parsers.setProperty("online_players_count","Server.getOnlinePlayers().length");
		parsers.setProperty("server_name", "Server.getServerName()");
		parsers.setProperty("player_world", "Player.getWorld().getName()");
		parsers.setProperty("players_in_world", "getPlayersInPlayerWorld()");
		parsers.setProperty("lineFromCommand", "readLineFromCommand($1,$2)");
		parsers.setProperty("linesFromCommand", "readLinesFromCommand($1,$2,$3)");
		parsers.save();
	}
	
	/*
	 * Loads a parser file into the parse map
	 */
	private void loadParseFile(File f) {
		Configuration con = new Configuration(f);
		con.load();
		Map<String, Object> map = con.getAll();
		for (String key : map.keySet()) {
			String value = map.get(key).toString();
			this.addParse(key, value);
		}
	}

	
	/*
	 * Loads events from disk and save them in the eventMaps depending on type
	 */
	private void loadEvents() {
		//Create the event file if its doesn't exist
		File eventsFile = new File(plugin.getDataFolder(), "/events.yml");
		if (!eventsFile.exists()) {
			createDefaultEvents(eventsFile);
		}
		
		Configuration con = new Configuration(eventsFile);
		con.load();
		addEvents(con,"Commands",cmdMap);
		addEvents(con,"Joins",joinMap);
		addEvents(con,"Teleports",tpMap);
	}
	
	/*
	 * Adds all events on a specified root node to a map
	 */
	private void addEvents(Configuration con,String root,HashMap<String,Command> map) {
		ConfigurationNode n = con.getNode(root);
		if (n == null) return;
		for(String key : n.getKeys()) {
			ConfigurationNode subn = n.getNode(key);
			for(String subkey : subn.getKeys()) {
				String value = subn.getString(subkey);
				this.addEvent(map,key,subkey,value);
			}
		}
	}

	/*
	 * Sets default event values and generates the default commands text files
	 */
	private void createDefaultEvents(File f) {
		Configuration con = new Configuration(f);
		ArrayList<String> headers = new ArrayList<String>();
		headers.add("#This is the default events file.");
		headers.add("#");
		headers.add("#There are 3 types of Events");
		headers.add("#Commands which triggers when a player enters the command");
		headers.add("#Joins which triggers on a join event (currently only 1 join event called default is supported)");
		headers.add("#Teleports which triggers when a player either teleports via command or plugin or netherportals to the specified world");
		headers.add("#	NOTE: If world is not specified default will be used if it exists");
		headers.add("#");
		headers.add("#Events are defined with a key, and then 1 option (Url, File, Command, Text)");
		headers.add("#	which has a value corresponding to the desired effect");
		headers.add("#	Multiple option support will come later, for now, please ONLY specify 1 option");
		headers.add("#The 4 options supported are:");
		headers.add("#Url: defines a url where content will be send to the player");
		headers.add("#File: defines a file placed in the files folder of the plugin where content will be send to the player");
		headers.add("#Command: defines the command to trigger");
		headers.add("#Text: content to be send to the player");
		headers.add("#");
		headers.add("#All content (except Command) can contain parse scripts, which is written as %someparse%");
		headers.add("#	parse scripts supports arguments such as %someparse(\"World\",4)%");
		headers.add("#");
		headers.add("#For Commands the key represents the command the player have to write to trigger the event");
		headers.add("#For Joins the key represents the permission based group node the player must be part to trigger the event (Current only \"default\" is supported)");
		headers.add("#For Teleport the key represents the world the player will have to teleport to trigger the event");
		headers.add("#");
		headers.add("#Events are created like these examples.");
		con.setHeader(headers.toArray(new String[0]));
		con.setProperty("Commands.rules.File", "rules.txt");
		con.setProperty("Commands.news.File", "news.txt");
		con.setProperty("Commands.motd.File", "motd.txt");
		con.setProperty("Commands.serverrules.Command", "/rules");
		con.setProperty("Commands.someurl.Url","http://example.com/mc.php?action=rules");
		con.setProperty("Joins.default.Command", "/motd");
		con.setProperty("Teleports.default.Text","Welcome to %player_world%");
		con.setProperty("Teleports.World_Nether.Text","Welcome to &4%player_world% &5BOO!!!");
		this.createDefaultCommandFiles();
		con.save();
	}
	
	/*
	 * Creates the default command files, news.txt, rules.txt, motd.txt
	 */
	private void createDefaultCommandFiles() {
		File filesFolder = new File(plugin.getDataFolder(), "/files/");
		filesFolder.mkdirs();
		File newsFile = new File(filesFolder, "news.txt");
		File rulesFile = new File(filesFolder, "rules.txt");
		File motdFile = new File(filesFolder, "motd.txt");
		ArrayList<String> motdLines = new ArrayList<String>();
		ArrayList<String> newsLines = new ArrayList<String>();
		ArrayList<String> rulesLines = new ArrayList<String>();
		
		//Make motd default file
		motdLines.add("Hi %player_name% and welcome to %server_name%");
		motdLines.add("There are &d%online_players_count% &fplayers online");
		motdLines.add("&aOnline: &c%online_players%");
		motdLines.add("&aNews: &f%lineFromCommand(\"news\",1)%");
		motdLines.add("");		
		motdLines.add("&aAll News: &b/news");
		motdLines.add("&aRules: &b/rules (or /serverrules)");

		//Make rulesLines default file
		rulesLines.add("&4#1&f - &aListen to the admin.");
		rulesLines.add("&4#2&f - &aRespect other peoples work");
		rulesLines.add("&4#3&f - &aDon't destroy other peoples work");
		rulesLines.add("&4#4&f - &aBehave!");

		//Make newsLines default file
		newsLines.add("&c25-08-2011 &fThe newest news"); 
		newsLines.add("&c24-08-2011 &fSome newer news");
		newsLines.add("&c23-08-2011 &fSome news");
		
		writeFile(motdFile,motdLines);
		writeFile(newsFile,newsLines);
		writeFile(rulesFile,rulesLines);
	}

	/*
	 * Writes the lines to the specified file
	 */
	private void writeFile(File file, List<String> lines) {
		PluginDescriptionFile pdfFile=plugin.getDescription();
		try {
			PrintWriter stream = new PrintWriter(file);
			for(String s : lines) {
				stream.println(s);
			}
			stream.close();
		} catch(FileNotFoundException e) {
			log.info("[" + pdfFile.getName()+ "]: Error saving the default "+file.getName()+" file.");
		}
	}

	/*
	 * Adds a generic event with either a text,command,url or file
	 */
	public void addEvent(HashMap<String,Command> map,String cmd, CommandType type, String content) {
		map.put(cmd, new Command(cmd,type,content));
	}

	/*
	 * Adds a generic event
	 */
	public void addEvent(HashMap<String,Command> map,String cmd, String type, String content) {
		CommandType t=null;
		if(type.equalsIgnoreCase("command")) {
			t = CommandType.Command;
		} else if(type.equalsIgnoreCase("file")) {
			t = CommandType.File;
		} else if(type.equalsIgnoreCase("url")) {
			t = CommandType.Url;
		} else if(!type.equalsIgnoreCase("text")) return;
		else t = CommandType.Text;
		map.put(cmd, new Command(cmd,t,content));
	}


	/*
	 * Adds a parse event to the parse map
	 */
	public void addParse(String command, String action) {
		this.parseMethods.put(command, new ParseMethod(command, action));
	}

	/*
	 * Add an on join event where the specified default file will be send to the
	 * player
	 */
	public void addJoin(String cmd, CommandType type, String file) {
		this.joinMap.put(cmd, new Command(cmd,type,file));
	}

	/*
	 * Add an on teleport event where the specified default file will be send to
	 * the player
	 */
	public void addTeleport(String cmd, CommandType type, String file) {
		this.tpMap.put(cmd, new Command(cmd,type,file));
	}

	/*
	 * Add a simple command event where the specified file will be sent to the
	 * player
	 */
	public void addCmd(String cmd, CommandType type, String file) {
		this.cmdMap.put(cmd, new Command(cmd,type,file));
	}

	/*
	 * POJO For generic commands
	 */
	public class Command {
		public String cmd;
		public String file;
		public String url;
		public String execCommand;
		public ArrayList<String> content;  
		public CommandType type;

		public Command(String cmd, CommandType type, String content) {
			this.cmd = cmd;
			this.type = type;
			switch(type) {
			case File :
				this.file = content;
				break;
			case Url :
				this.url = content;
				break;
			case Command :
				this.execCommand = content;
				break;
			case Text :
				this.content = new ArrayList<String>(Arrays.asList(content.split("\r\n")));
			}
		}
	}

	/*
	 * Makes a docmand
	 */
	public DocmandListener(cbDocmand instance) {
		plugin = instance;
		this.loadConfig(); //Load the configuration data
	}

	/*
	 * Catches the on player join event, executes join commands
	 */
	public void onPlayerJoin(PlayerJoinEvent event) {

		String cmd = "default";
		Player p = event.getPlayer();
		if (joinMap.containsKey(cmd)) {
			Command com = joinMap.get(cmd);
			doCommand(p, com);
		}
	}

	/*
	 * Catches player portal event, executes entering world commands
	 */
	public void onPlayerPortal(PlayerPortalEvent event) {
		if (event.getTo().getWorld() != event.getFrom().getWorld()) {
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(this.plugin, new DelayedPortalEvent(this,event));
		}
	}
	
	/*
	 * Handles a delayed portal event
	 */
	public class DelayedPortalEvent implements Runnable {
		DocmandListener listener;
		PlayerPortalEvent event;
		
		public DelayedPortalEvent(DocmandListener listener2, PlayerPortalEvent event) {
			this.listener = listener2;
			this.event = event;
		}

		@Override
		public void run() {
			listener.teleportPlayerWorld(event);
		}
	}

	/*
	 * Catches on player teleport event, execute the entering world commands
	 */
	public void onPlayerTeleport(PlayerTeleportEvent event) {
		if (event.getTo().getWorld() != event.getFrom().getWorld()) {
			teleportPlayerWorld(event);
		}
	}

	/*
	 * Runs the entering world event, which is called of both PlayerPortalEvents and
	 * PlayerTeleportEvents
	 */
	private void teleportPlayerWorld(PlayerTeleportEvent event) {
		Player p = event.getPlayer();
		String world = event.getTo().getWorld().getName();

		if (tpMap.containsKey(world)) {
			final Command cmd = tpMap.get(world);
			doCommand(p, cmd);
		} else if (tpMap.containsKey("default")) {
			final Command cmd = tpMap.get("default");
			doCommand(p, cmd);
		}
	}


	/*
	 * Handle the on player command preprocess event which is used to intercept
	 * the command processor
	 */
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
		this.processCommand(event);
	}

	/*
	 * Processes all commands typed by a player
	 */
	private void processCommand(PlayerCommandPreprocessEvent event) {
		String[] split = event.getMessage().split(" ");
		List<String> args = new ArrayList<String>();
		if (split.length > 1) {
			args = Arrays.asList(split).subList(1, split.length);
		}
		String cmd = split[0].substring(1).toLowerCase();
		Player p = event.getPlayer();

		if (cmd.equalsIgnoreCase("docmand")) {
			if (args.size() > 0) {
				if (args.get(0).equalsIgnoreCase("reload")) {
					this.reloadConfig();
					p.sendMessage("cbDocmand has been reloaded.");
					log.info("[cbDocmand] Reloaded by " + p.getName());
				} else {
					p.sendMessage("Docmand");
					p.sendMessage("/docmand reload"+"  |  Reloads cbDocmand.");
				}
			} else {
					p.sendMessage("Docmand");
					p.sendMessage("/docmand reload"+"  |  Reloads cbDocmand.");
			}
			event.setCancelled(true);
		} else {
			Boolean found = false;
			if (cmdMap.keySet().contains(cmd)) {
				Command com = cmdMap.get(cmd);
				doCommand(p, com,args);
				found = true;
			}
			if (found) event.setCancelled(true);
		}
	}

	/*
	 * Runs a command without any arguments
	 */
	private void doCommand(Player p, Command cmd) {
		this.doCommand(p, cmd, new ArrayList<String>());
	}

	/*
	 * If command is a normal command, it simply send info to the player If it
	 * is a Command, it executes the command as the player
	 */
	private void doCommand(Player p, Command cmd, List<String> args) {
		if (cmd.type == CommandType.Command) {
			p.chat(cmd.execCommand);
		} else {
			playerSend(p, cmd, processDoc(cmd), args);
		}
	}

	/*
	 * Processes a document and makes the necessary pagings
	 */
	private void playerSend(Player p, Command cmd, ArrayList<String> msgs,List<String> args) {
		int count = msgs.size();
		int pageSel = 1;
		if (msgs.size() > (linesPerPage+1)) {
			int pages = (count + linesPerPage - 1) / linesPerPage;
			if (args.size() > 0) {
				if (DocmandUtil.canParseInt(args.get(0))) {
					pageSel = Integer.parseInt(args.get(0));
					if (pageSel < 1) {
						pageSel = 1;
					}
					if (pageSel > pages) {
						pageSel = pages;
					}
				} else {
					pageSel = 1;
				}
			}
			sendMessage(p,String.format("Page %1$s of %2$s " + "(/"+cmd.cmd + " x to select page)", pageSel, pages));
		}
		int newsStart = ((pageSel - 1) * linesPerPage);
		int newsMax = Math.min(count > (linesPerPage+1) ? linesPerPage : count, count - newsStart);

		for (int i = newsStart; i < (newsMax + newsStart); i++) {
			sendMessage(p, msgs.get(i));
		}
	}

	/*
	 * Sends a message to a player, which supports & for colors and \n for
	 * ending lines
	 */
	void sendMessage(Player p, String msg) {
		//Parse message for special commands
		msg = parseMessage(p, msg); 
		
		//Add colors
		msg = DocmandUtil.color(msg); 
		
		//Split by newline and send
		for (String s : msg.split("\n")) {
			p.sendMessage(s);
		}
	}
	
	/*
	 * Replaces % commands with other stuff in a string
	 */
	private String parseMessage(Player p, String msg) {
		final StringBuffer buf = new StringBuffer();
		final Matcher matches = parsePattern.matcher(msg);
		
		//Find patterns that match replacement keys
		while (matches.find()) {
			String key = matches.group(1);
			String args = matches.group(3);
			if (this.parseMethods.containsKey(key)) {
				String temp = parseMessageCommand(p, key, args);
				if (temp != null)
					matches.appendReplacement(buf, Matcher.quoteReplacement(temp));
			}
		}

		//Append remaining tail of the buffer and return result 
		matches.appendTail(buf);
		return buf.toString();
	}

	/*
	 * Gets the substitution for a specified replacement key for a player
	 */
	private String parseMessageCommand(Player p, String cmd, String args) {
		ParseMethod pm = parseMethods.get(cmd);
		String res = pm.parse(new Docmand(plugin.getServer(), p, plugin), args);
		return res;
	}

	/*
	 * Processes a readable doc which loads the content if its the first time or
	 * if the cache time has expired
	 */
	ArrayList<String> processDoc(Command cmd) {
		final int currentTime = (int) (System.currentTimeMillis() / 1000);
		if (lastCache == 0 || (lastCache + cacheTime) < currentTime) {
			lastCache = currentTime;
			loadDocs();
		}
		return cmd.content;
	}

	/*
	 * Loads from all docs from a map
	 */
	private void loadDocsMap(Collection<Command> map) {

		for (Command cmd : map) {
			ArrayList<String> lines = new ArrayList<String>();
			if (cmd.type == CommandType.Url) {
				lines = loadUrl(cmd.url);
			} else if (cmd.type == CommandType.File) {
				final File f = new File(plugin.getDataFolder(), "/files/"+ cmd.file);
				if (f.exists()) {
					lines = loadFile(f);
				}
			} else if (cmd.type == CommandType.Text) {
				lines = cmd.content;
			}
			cmd.content = lines;
		}
	}

	/*
	 * Loads all docs, to be executed from processDoc when required
	 */
	private void loadDocs() {
		this.loadDocsMap(cmdMap.values());
		this.loadDocsMap(joinMap.values());
		this.loadDocsMap(tpMap.values());
	}

	/*
	 * Returns the lines of a file
	 */
	private ArrayList<String> loadFile(File f) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Scanner s = new Scanner(f);
			while (s.hasNextLine()) {
				list.add(s.nextLine());
			}
			s.close();
			return list;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}

	/*
	 * Loads text from a specified url
	 */
	private ArrayList<String> loadUrl(String url) {
		ArrayList<String> list = new ArrayList<String>();
		Scanner s = null;
		InputStream is = null;
		try {
			URL u = new URL(url);
			is = u.openStream();
			DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
			s = new Scanner(dis, "UTF-8");
			while (s.hasNextLine()) {
				list.add(s.nextLine());
			}
			s.close();
		} catch (MalformedURLException urle) {
			log.warning("[cbDocmand] MalformedURLException for " + url);
		} catch (IOException ioe) {
			log.warning("[cbDocmand] IOException for " + url);		
		} finally {
			try {
				s.close();
				is.close();
			} catch (Exception e) {}
		}
		return list;
	}
}
