/*
 * Turns player joins, world changes and typed commands into configured replies. It reads parser
 * definitions and event rules from YAML files in the data folder into maps keyed by command text,
 * or by "default" for joins and world-changing teleports. On a matching event it checks each
 * rule's world and permission filters and collects the actions. Text, file and URL actions become
 * one paged message after $N and %key(args)% substitution, colouring and wrapping, while Command
 * actions are chatted as the player. File and URL text is cached inside the actions, and each
 * player's last result is kept so page commands can show it again.
 */
package net.jalvilia.cbDocmand;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
import org.bukkit.util.config.Configuration;
import org.bukkit.util.config.ConfigurationNode;

public class DocmandListener extends PlayerListener {
	private cbDocmand plugin;
	public static enum CommandType { File, Url, Command, Text }
	private static final Logger log = Logger.getLogger("Minecraft");
	/**
	 * Static, so every listener shares one config, and each new listener replaces it; reload and
	 * processDoc read it.
	 */
	private static DocmandConfig config;
	/**
	 * Seconds since the epoch when loadDocs last ran; 0 means the action contents have not been
	 * filled yet.
	 */
	int lastCache = 0;
	/**
	 * Keyed by the command text without the slash, lowercased when typed; a key may hold spaces,
	 * such as "help rules", and extractCmdAndArg matches it against the typed words.
	 */
	public HashMap<String, ArrayList<DocmandEvent>> cmdMap = new HashMap<String, ArrayList<DocmandEvent>>();
	private HashMap<String, ArrayList<DocmandEvent>> joinMap = new HashMap<String, ArrayList<DocmandEvent>>();
	private HashMap<String, ArrayList<DocmandEvent>> tpMap = new HashMap<String, ArrayList<DocmandEvent>>();
	private HashMap<String, ParseMethod> parseMethods = new HashMap<String, ParseMethod>();
	/**
	 * Each player's last shown action list, arguments and page; the page commands need an entry
	 * here before they can show anything.
	 */
	private HashMap<Player, PlayerCommand> playerCommand = new HashMap<Player, PlayerCommand>(); 
	/**
	 * Matches %key% or %key(args)%: group 1 is the key and group 3 the text inside the
	 * parentheses, so "%time(24)%" gives key "time" and args "24". The lazy groups stop at the
	 * first closing %.
	 */
	private Pattern parsePattern = Pattern.compile("%(.+?)(\\((.*?)\\))?%");
	/**
	 * Accepts names ending in ".yml" and skips hidden ones starting with a dot.
	 */
	private FilenameFilter ymlFilter=new FilenameFilter() {
        public boolean accept(File dir,String name) {
            if(!name.startsWith(".") && name.endsWith(".yml")) {
                return true;
            } else {
            	return false;
            }
        }
    };
	/**
	 * Snapshot of a player's last result; max holds the page count and is written by playerSend
	 * each time the text is sent.
	 */
	public class PlayerCommand {
		public ArrayList<DocmandCommand> events;
		public int page;
		public int max = 1;
		public List<String> args;
		
		public PlayerCommand(ArrayList<DocmandCommand> events, List<String> args, int page) {
			this.events = events;
			this.args = args;
			this.page = page;
		}
	}

	/**
	 * The plugin reference must be set before reload, because loading reads the plugin's data
	 * folder.
	 */
	public DocmandListener(cbDocmand instance) {
		plugin = instance;
		
		//Load in the configuration
		config = new DocmandConfig(instance);
		reload();
	}
	
	/**
	 * Config has to load first, since loadContent and the later paging read its values.
	 */
	public void reload() {
		config.loadConfig();
		
		// Load in the content
		loadContent();
	}
	
	public void loadContent() {
		// The fresh actions hold no file or URL text yet, so the cache counts as never loaded.
		lastCache = 0;
		// Reset all the maps
		cmdMap = new HashMap<String, ArrayList<DocmandEvent>>();
		joinMap = new HashMap<String, ArrayList<DocmandEvent>>();
		tpMap = new HashMap<String, ArrayList<DocmandEvent>>();
		
		parseMethods = new HashMap<String, ParseMethod>();
		
		// Start loading stuff
		loadParsers();
		loadEvents();
	}
	
	/**
	 * Creates the parsers folder and extracts default.yml from the jar when it is missing, then
	 * loads every .yml file. A key defined in two files keeps the one loaded last, and File.list
	 * gives no fixed order.
	 */
	public void loadParsers() {
		//Look for default file.
		File parseFolder = new File(plugin.getDataFolder(), "/parsers/");
		parseFolder.mkdirs();
		File defFile = new File(parseFolder,	"default.yml");
		if (!defFile.exists()) {
			//extract file from jar:
			config.extractDefault("parsers/default.yml");
		}
		
		//Load parse file(s)
		for (String pFile:parseFolder.list(ymlFilter)) {
			loadParseFile(new File(parseFolder, pFile));
		}
	}
	
	/**
	 * Each top-level YAML key becomes a parser name, and its value's toString becomes the parser
	 * action.
	 */
	private void loadParseFile(File f) {
		Configuration con = new Configuration(f);
		con.load();
		Map<String, Object> map = con.getAll();
		for (String key:map.keySet()) {
			String value = map.get(key).toString();
			addParse(key, value);
		}
	}
	
	/**
	 * Creates events.yml with defaults on first run. Under Commands each child key is a command
	 * holding a list of rules; Joins and Teleports are plain lists.
	 */
	@SuppressWarnings("deprecation")
	private void loadEvents() {
		File eventsFile = new File(plugin.getDataFolder(), "/events.yml");
		if (!eventsFile.exists()) {
			config.createDefaultEvents(eventsFile);
		}
		
		Configuration con = new Configuration(eventsFile);
		con.load();
		
		addCommandEvents(con, "Commands", cmdMap);
		// Joins and Teleports have no command names, so their rules are stored under the key
		// "default", which playerJoin and teleportPlayerWorld look up.
		addOtherEvents(con, "Joins", joinMap);
		addOtherEvents(con, "Teleports", tpMap);
	}

	/**
	 * Only the names "world" and "permission" count, in any case; values under any other name are
	 * dropped.
	 */
	private void addItemToMap(DocmandEvent event, String type, String item) {
		if (type.equalsIgnoreCase("world")) {
			event.worlds.add(item);
		} else if (type.equalsIgnoreCase("permission")) {
			event.permissions.add(item);
		}
	}
	
	private void addCommandToMap(DocmandEvent event, DocmandCommand command) {
		event.actions.add(command);
	}

	/**
	 * Each node becomes one DocmandEvent. String values, or string entries in a list, are world or
	 * permission filters by their name. Map entries in a list become actions, one for each
	 * type-to-content pair, such as a text entry.
	 */
	private void addEvents(HashMap<String, ArrayList<DocmandEvent>> map,
			List<ConfigurationNode> list, String key) {
		ArrayList<DocmandEvent> events = new ArrayList<DocmandEvent>();
		// The list is put in the map before it is filled, so a key whose node list is empty still
		// maps to an empty list.
		map.put(key, events);
		
		for (ConfigurationNode node:list) {
			DocmandEvent event = new DocmandEvent(key);
			events.add(event);
			@SuppressWarnings("deprecation")
			Map<String,Object> values = node.getAll();
			for (String name:values.keySet()) {
				Object obj = values.get(name);
				if (obj instanceof String) {
					// Only time a string is found is for a list of worlds/permissions
					addItemToMap(event, name, obj.toString());
				} else if (obj instanceof ArrayList) {
					ArrayList<Object> items = (ArrayList<Object>) obj;
					for (Object item:items) {
						if (item instanceof String) {
							// Found a list of worlds/permissions
							addItemToMap(event, name, item.toString());
						} else if (item instanceof LinkedHashMap) {
							// Every key in one list item becomes its own action, in the map's
							// insertion order.
							LinkedHashMap<String, Object> action = (LinkedHashMap<String, Object>) item;
							for (String type:action.keySet()) {
								DocmandCommand com = new DocmandCommand(key, type, action.get(type).toString());
								addCommandToMap(event, com);
							}
						}
					}
				}
			}
		}
	}
	
	private void addOtherEvents(Configuration con,
			String root, HashMap<String, ArrayList<DocmandEvent>> map) {
		@SuppressWarnings("deprecation")
		List<ConfigurationNode> list = con.getNodeList(root, null);
		addEvents(map, list, "default");
	}
	
	/**
	 * With no Commands section, cmdMap stays empty and no typed command is handled.
	 */
	private void addCommandEvents(Configuration con, String root, HashMap<String, ArrayList<DocmandEvent>> map) {
		@SuppressWarnings("deprecation")
		ConfigurationNode n = con.getNode(root);
		if (n != null) {
			for (String key:n.getKeys()) {
				@SuppressWarnings("deprecation")
				List<ConfigurationNode> list = n.getNodeList(key, null);
				addEvents(map, list, key);
			}
		} else {
			return;
		}
	}
	
	public void addParse(String command, String action){
		parseMethods.put(command, new ParseMethod(command, action));
	}
	
	/**
	 * Same as the three-argument form, with no arguments.
	 */
	public ArrayList<DocmandCommand> checkEvents(Player p, ArrayList<DocmandEvent> events) {
		return checkEvents(p, events, new ArrayList<String>());
	}
	
	/**
	 * A rule matches when its world list is empty or holds the player's world, and its permission
	 * list is empty, or the player has docmand.all, or any one listed permission. Actions of all
	 * matching rules are joined in order. The result is null, not empty, when no rule matches, so
	 * callers can tell "no match" apart from "matched with no actions".
	 */
	public ArrayList<DocmandCommand> checkEvents(Player p, ArrayList<DocmandEvent> events, List<String> args) {
		boolean found = false;
		boolean okWorld=false;
		boolean okPerm=false;
		String playerWorld = p.getWorld().getName();
		ArrayList<DocmandCommand> commands = new ArrayList<DocmandCommand>();
		
		// Check events for this command.
		for (DocmandEvent event:events) {
			// okPerm is reset for each rule; if the world check fails it stays false and the rule
			// is skipped.
			okPerm = false;

			// See if we're in the right world
			okWorld = event.worlds.size()>0 ? event.worlds.contains(playerWorld):true;
			if (okWorld) {
				// See if we have the right permission
				if (event.permissions.size()>0 && !p.hasPermission("docmand.all")) {
					for (String perm:event.permissions) {
						if (p.hasPermission(perm)) {
							okPerm = true;
							break;
						}
					}
				} else {
					okPerm = true;
				}
			}
			if (okWorld && okPerm) {
				found = true;
				for (DocmandCommand cm:event.actions) {
					commands.add(cm);
				}
			}
		}
		// A matching rule with no actions still counts as found and gives an empty list.
		if (found) {
			return commands;
		} else {
			return null;
		}
	}
	
	/**
	 * Work is handed to a sync task that the scheduler runs on a later server tick, not inside the
	 * event call.
	 */
	public void onPlayerJoin(PlayerJoinEvent event) {
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new DelayedJoinEvent(this, event));
	}
	
	public void playerJoin(PlayerJoinEvent event) {
		executeEvents(joinMap, event.getPlayer(), "default");
	}
	
	public void onPlayerPortal(PlayerPortalEvent event) {
		// Worlds are compared by reference; only a change of world schedules the teleport rules.
		if (event.getTo().getWorld() != event.getFrom().getWorld()) {
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new DelayedPortalEvent(this, event));
		}
	}
	
	public void onPlayerTeleport(PlayerTeleportEvent event) {
		if (event.getTo().getWorld() != event.getFrom().getWorld()) {
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new DelayedPortalEvent(this, event));
		}
	}
	
	public void teleportPlayerWorld(PlayerTeleportEvent event) {
		executeEvents(tpMap, event.getPlayer(), "default");
	}
	
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
		processCommand(event);
	}

	/**
	 * Builds the text of the matching rules without sending it or storing a page state, giving ""
	 * for an unknown key or no match. As in processDoc, Command actions are removed from the list
	 * passed in.
	 */
	public String getEventsContent(HashMap<String, ArrayList<DocmandEvent>> map, Player p, String cmd, List<String> args) {
		ArrayList<DocmandEvent> events;
		if (map.containsKey(cmd)) {
			events = map.get(cmd);
		} else {
			return "";
		}
		
		ArrayList<DocmandCommand> coms = checkEvents(p, events, args);
		if (coms != null) {
			return processDoc(coms);
		}
		return "";
	}

	private boolean executeEvents(HashMap<String, ArrayList<DocmandEvent>> map, Player p, String cmd) {
		return executeEvents(map, p, cmd, new ArrayList<String>());
	}
	
	/**
	 * Returns true only when a rule matched, which tells processCommand to cancel the typed
	 * command. The stored PlayerCommand is what the page commands redisplay.
	 */
	private boolean executeEvents(HashMap<String, ArrayList<DocmandEvent>> map, Player p, String cmd, List<String> args) {
		ArrayList<DocmandEvent> events;
		boolean found = false;
		if (map.containsKey(cmd)) {
			events = map.get(cmd);
		} else {
			return false;
		}
		
		ArrayList<DocmandCommand> coms = checkEvents(p, events, args);
		if (coms != null) {
			// coms is stored whole here; doCommand works on a clone, so this copy keeps its text
			// actions for paging.
			PlayerCommand pcom = new PlayerCommand(coms, args, 1);
			playerCommand.put(p, pcom);
			doCommand(p, coms, args);
			found = true;
		}
		return found;
	}
	
	/**
	 * Order matters: the admin command is checked first, then the configured page commands, and
	 * only then the rule lookup.
	 */
	private void processCommand(PlayerCommandPreprocessEvent event) {
		String[] split = event.getMessage().split(" ");
		List<String> args = new ArrayList<String>();
		if (split.length>1) {
			args  = new ArrayList<String>(Arrays.asList(split).subList(1, split.length));
		}
		// The first word loses its first character, the slash, and is lowercased; the remaining
		// words are the arguments.
		String cmd = split[0].substring(1).toLowerCase();
		
		Player p = event.getPlayer();
		
		if (cmd.equalsIgnoreCase("docmand") && p.hasPermission("docmand.admin")) {
			if (args.size()>0) {
				if (args.get(0).equalsIgnoreCase("reload")) {
					reload();
					p.sendMessage("cbDocmand has been reloaded.");
					log.info("[cbDocmand] Reloaded by " + p.getName());
				} else {
					p.sendMessage("Docmand");
					p.sendMessage("/docmand reload  |  Reloads cbDocmand.");
				}
			} else {
				p.sendMessage("Docmand");
				p.sendMessage("/docmand reload  |  Reloads cbDocmand.");
			}
			event.setCancelled(true);
		} else if (config.pageCommands.containsValue(cmd)) {
			// We'll be handling a page request
			if (playerCommand.containsKey(p)) {
				// Without a prev or next match, a numeric first argument jumps to that page,
				// clamped to 1..max. For example with max 3, "/page 7" shows page 3, and a
				// non-number keeps the current page.
				PlayerCommand pcom = playerCommand.get(p);
				int page = pcom.page;
				
				if (cmd.equalsIgnoreCase(config.pageCommands.get("prev"))) {
					page--;
					if (page<1) {
						page=1;
					}
				} else if (cmd.equalsIgnoreCase(config.pageCommands.get("next"))) {
					page++;
					if (page > pcom.max) {
						page=pcom.max;
					}
				} else if (args.size()>0) {
					if (DocmandUtil.canParseInt(args.get(0))) {
						page = Integer.parseInt(args.get(0));
						if (page<1) {
							page=1;
						}
						if (page > pcom.max) {
							page=pcom.max;
						}
					}
				}
				pcom.page = page;
				// Shows the stored text again; its Command actions ran once, with the command itself.
				playerSend(p, processDoc(new ArrayList<DocmandCommand>(pcom.events)), pcom.args, page);
			} else {
				sendMessage(p, "No command issued yet");
			}
			event.setCancelled(true);
		} else {
			// Can give null when no prefix is a known command; executeEvents then finds no key and
			// returns false, so the command passes through.
			cmd = extractCmdAndArg(cmd, args);
			// Execute events for cmdMap
			boolean found = executeEvents(cmdMap, p, cmd, args);
			if (found) {
				event.setCancelled(true);
			}
		}
	}
	
	/**
	 * Tries the longest prefix of command plus arguments first. For "help" with args ["rules","2"]
	 * it tries "help rules 2", then "help rules"; if that is a key, args becomes ["2"]. The list
	 * passed in is changed in place.
	 */
	private String extractCmdAndArg(String cmd, List<String> args) {
		ArrayList<String> temp = new ArrayList<String>();
		temp.add(cmd);
		temp.addAll(args);
		for (int i = temp.size();i>0;i--) {
			String s = DocmandUtil.join(temp.subList(0, i), " ");
			if (cmdMap.keySet().contains(s)) {
				args.clear();
				args.addAll(temp.subList(i, temp.size()));
				return s;
			}
		}
		return null;
	}
	
	private void doCommand(Player p, ArrayList<DocmandCommand> cmd) {
		doCommand(p, cmd, new ArrayList<String>(), 1);
	}

	private void doCommand(Player p, ArrayList<DocmandCommand> cmd, List<String> args) {
		doCommand(p, cmd, args, 1);
	}
	
	/**
	 * processDoc strips its list down to Command actions, so it gets a clone and the caller's list
	 * keeps every action for paging.
	 */
	private void doCommand(Player p, ArrayList<DocmandCommand> cmdOri, List<String> args, int page) {
		ArrayList<DocmandCommand> cmd = (ArrayList<DocmandCommand>) cmdOri.clone();
		// After this call cmd holds only Command actions, and content is the joined text of the
		// others.
		String content = processDoc(cmd);
		for (DocmandCommand c:cmd) {
			ArrayList<String> fixed = fixMessages(p, c.execCommand, args);
			for (String msg:fixed) {
				// Each line from a Command action's execCommand, after $N and %key% substitution,
				// colouring and wrapping, is chatted as the player, so a line starting with "/" is
				// issued as a command.
				p.chat(msg);
			}
		}
		playerSend(p, content, args, page);
	}
	
	/**
	 * $N is one-based, so "$1" takes args.get(0). A $N past the typed arguments stays as written.
	 */
	Pattern regMatchArg = Pattern.compile("\\$(\\d+)",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
	private String parseArguments(String msgs, List<String> args) {
		StringBuffer buf = new StringBuffer();
		Matcher matchArg = regMatchArg.matcher(msgs);
		// For "say $2 hi" with args ["a","b"], $2 becomes "b". A skipped match is not appended
		// here, so the next append or the tail copies it unchanged.
		while (matchArg.find()) {
			int pos = Integer.parseInt(matchArg.group(1));
			if (pos > args.size()) {
				continue;
			}
			// Player input is inserted literally, not as a replacement pattern
			matchArg.appendReplacement(buf, Matcher.quoteReplacement(args.get(pos-1)));
		}
		matchArg.appendTail(buf);
		return buf.toString();
	}

	/**
	 * Arguments go in first, so a typed argument holding %key% is expanded by the parsers too.
	 */
	private ArrayList<String> fixMessages(Player p, String msgs, List<String> args) {
		msgs = parseArguments(msgs, args);
		msgs = parseMessage(p, msgs);
		return fixMessage(msgs);
	}
	
	/**
	 * Sends one page of the processed text and records the page count in the player's
	 * PlayerCommand, so an entry must already exist for p.
	 */
	private void playerSend(Player p, String msgs, List<String> args, int pageSel) {
		ArrayList<String> fixed = fixMessages(p, msgs, args);
		
		int count = fixed.size();
		int pages = 1;
		// Text up to linesPerPage+1 lines is sent whole as one page with no header. With 10 lines
		// a page, 11 lines stay on one page, while 12 give (12+9)/10 = 2 pages.
		if (fixed.size() > config.linesPerPage+1) {
			pages = (count + config.linesPerPage - 1) / config.linesPerPage;
			
			if (pageSel < 1) {
				pageSel = 1;
			}
			if (pageSel > pages) {
				pageSel = pages;
			}
			
			String pagMsg = String.format(config.paginationHeader, pageSel, pages);
			pagMsg = DocmandUtil.color(pagMsg);
			sendMessage(p, pagMsg);
		}
		playerCommand.get(p).max = pages;
		
		int pageStart = (pageSel-1)*config.linesPerPage;
		// On the last page only the remaining lines are sent: 12 lines, page 2 starts at 10 and
		// sends min(10, 2) = 2 lines.
		int pageLines = Math.min(pages > 1 ? config.linesPerPage : count, count-pageStart);
		
		for (int i=pageStart;i<pageLines+pageStart;i++) {
			sendMessage(p, fixed.get(i));
		}
	}
	
	public void sendMessage(Player p, String msg) {
		p.sendMessage(msg);
	}
	
	/**
	 * Colour is applied, the text is split on newlines, and any line longer than 56 characters is
	 * word-wrapped into several lines.
	 */
	public ArrayList<String> fixMessage(String msg) {
		msg = DocmandUtil.color(msg);
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList(msg.split("\n")));
		ArrayList<String> fixed = new ArrayList<String>();
		// get each line:
		// Wrapping happens after colouring, so colour codes count toward the 56 characters.
		int maxWidth = 56;
		for (String s:lines) {
			if (s.length()>maxWidth) {
				String temp = DocmandUtil.wordWrap(s, maxWidth, Locale.getDefault());
				fixed.addAll(Arrays.asList(temp.split("\n")));
			} else {
				fixed.add(s);
			}
		}
		return fixed;
	}
	
	/**
	 * A first find is done only to skip the rebuild when the text has no %...% at all.
	 */
	private String parseMessage(Player p, String msg) {
		Matcher matches = parsePattern.matcher(msg);
		if (matches.find()) {
			return parseMessage(p, matches);
		} else {
			return msg;
		}
	}
	
	private String parseMessage(Player p, Matcher matches) {
		// The caller already advanced the matcher with find, so it is reset to start from the
		// beginning.
		matches.reset();
		StringBuffer buf = new StringBuffer();
		String key, args, temp;
		while (matches.find()) {
			key = matches.group(1);
			args = matches.group(3);
			temp = null;
			if (parseMethods.containsKey(key)) {
				temp = parseMessageCommand(p, key, args);
				
				if (temp != null) {
					matches.appendReplacement(buf, Matcher.quoteReplacement(temp));
				} else {
					// A missing or null parser result leaves the placeholder as "[key(args)]", and
					// the brackets stop it from matching again.
					matches.appendReplacement(buf, Matcher.quoteReplacement("[" + key + (args != null && !args.isEmpty() ? "("+args+")" : "") + "]"));
				}
			} else {
				matches.appendReplacement(buf, Matcher.quoteReplacement("[" + key + (args != null && !args.isEmpty() ? "("+args+")" : "") + "]"));
			}
		}
		matches.appendTail(buf);
		String parsed = buf.toString();

		// see if there are more matches:
		Matcher matches2 = parsePattern.matcher(parsed);
		// Parser output may contain new %...% placeholders, so the result is scanned again until
		// none are left.
		if (matches2.find()) {
			return parseMessage(p, matches2);
		} else {
			return parsed;
		}
	}
	
	/**
	 * A fresh Docmand context with the server, player and plugin is built for every placeholder.
	 */
	private String parseMessageCommand(Player p, String cmd, String args) {
		return parseMethods.get(cmd).parse(new Docmand(plugin.getServer(), p, plugin), args);
	}
	
	/**
	 * Returns the non-Command actions' contents joined by newlines, and as a side effect empties
	 * cmds and refills it with only the Command actions. Callers that need the full list must pass
	 * a copy.
	 */
	public String processDoc (ArrayList<DocmandCommand> cmds) {
		ArrayList<DocmandCommand> temp = new ArrayList<DocmandCommand>();
		temp.addAll(cmds);
		cmds.clear();
		int currentTime = (int)(System.currentTimeMillis() / 1000L);
		
		// Contents are reloaded on the first call or once more than cacheTime seconds have passed
		// since the last load. The reload covers every action in all three maps, not only the ones
		// asked for.
		if (lastCache == 0 || (lastCache + config.cacheTime) < currentTime) {
			// Only load docs if cache is to old, or it hasn't been loaded yet.
			lastCache = currentTime;
			loadDocs();
		}
		
		StringBuilder sb = new StringBuilder();
		
		int max = temp.size();
		int count = 0;
		for (DocmandCommand c:temp) {
			count++;
			if (c.type!=CommandType.Command) {
				sb.append(c.content);
				if (count < max) {
					sb.append("\n");
				}
			} else {
				cmds.add(c);					
			}
		}
		return sb.toString();
	}
	
	/**
	 * Writes each action's display text into its content field: URLs are fetched, files are read
	 * from the "files" folder, and Command actions copy their execCommand. A file that does not
	 * exist leaves content null.
	 */
	private void loadDocsMap(Collection<ArrayList<DocmandEvent>> map) {
		for (ArrayList<DocmandEvent> events:map) {
			for (DocmandEvent event:events) {
				for (DocmandCommand cmd:event.actions) {
					String lines = null;
					if (cmd.type == CommandType.Url) {
						lines = loadUrl(cmd.url);
					} else if(cmd.type == CommandType.File) {
						File f = new File(plugin.getDataFolder(), "/files/" + cmd.file);
						if (f.exists()) {
							lines = loadFile(f);
						}
					} else if(cmd.type == CommandType.Text) {
						lines = cmd.content;
					} else if (cmd.type == CommandType.Command) {
						lines = cmd.execCommand;
					}
					cmd.content = lines;
				}
			}
		}
	}
	
	private void loadDocs() {
		loadDocsMap(cmdMap.values());
		loadDocsMap(joinMap.values());
		loadDocsMap(tpMap.values());
	}
	
	/**
	 * Lines are joined with "\n" and no trailing newline; a missing file prints a stack trace and
	 * gives "".
	 */
	public String loadFile(File f) {
		StringBuilder sb = new StringBuilder();
		try {
			Scanner s = new Scanner(f);
			while(s.hasNextLine()) {
				sb.append(s.nextLine());
				if (s.hasNextLine()) {
					sb.append("\n");
				}
			}
			s.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Reads the URL as UTF-8 lines joined with "\n". On a bad URL or I/O error it logs a warning
	 * and returns whatever was read so far, possibly "".
	 */
	private String loadUrl(String url) {
		StringBuilder sb = new StringBuilder();
		Scanner s = null;
		InputStream is = null;
		try {
			URL u = new URL(url);
			is = u.openStream();
			DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
			s = new Scanner(dis, "UTF-8");
			while (s.hasNextLine()) {
				sb.append(s.nextLine());
				if (s.hasNextLine()) {
					sb.append("\n");
				}
			}
			s.close();
		} catch (MalformedURLException urle) {
			log.warning("[cbDocmand] MalformedURLException for " + url);
			
		} catch (IOException ioe) {
			log.warning("[cbDocmand] IOException for " + url);
		} finally {
			// Closing errors are ignored, including the case where the stream or scanner was never
			// opened.
			try { s.close(); is.close(); } catch(Exception e){};
		}
		
		
		return sb.toString();
	}
}
