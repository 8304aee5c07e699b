package net.jalvilia.cbDocmand;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * Helper bound to one player, giving access to player lists and to the content of other commands.
 */
public class Docmand {

	public Server Server;
	public Player Player;
	public cbDocmand Plugin;
	
	private static final Logger log = Logger.getLogger("Minecraft");
	
	public Docmand(Server server, Player player, cbDocmand plugin) {
		Server = server;
		Player = player;
		Plugin = plugin;
	}
	
	/** Get a comma seperated list of online players names
	 * 
	 * @return A comma seperated list of players, if no player are here, a blank string are returned.
	 */
	public String getOnlinePlayerNames() {
		ArrayList<String> playerNames = new ArrayList<String>();
		for (Player p : this.Server.getOnlinePlayers())
		{
			playerNames.add(p.getName());
		}
		return DocmandUtil.join(playerNames, ", ");
	}
	
	/** Get a comma seperated list of online players names in the player world
	 * 
	 * @return A comma seperated list of players in the player world, if no player are here, a blank string are returned.
	 */
	public String getPlayersInPlayerWorld() {
		ArrayList<String> playerNames = new ArrayList<String>();
		for (Player p : this.Player.getWorld().getPlayers())
		{
			playerNames.add(p.getName());
		}
		return DocmandUtil.join(playerNames, ", ");
	}
	
	/** Read the line {{linenum}} from command {{command}}
	 * 
	 * @param command The command to be used, "read News"
	 * @param linenum The line number to be read
	 * @return The content of linenum from command
	 */
	public String readLineFromCommand(String command, int linenum) {
        // The first word is the command name, lowercased; the rest become its arguments, so "read
        // News" gives cmd "read" and args ["News"].
        String[] split = command.split(" ");
        List<String> args = new ArrayList<String>();
        if(split.length > 1) {
        	args = new ArrayList<String>(Arrays.asList(split).subList(1, split.length));
        }
        String cmd = split[0].toLowerCase();
		String content = Plugin.playerListener.getEventsContent(Plugin.playerListener.cmdMap, Player, cmd, args);
		// linenum is 1-based; 0, or a number past the last line, throws
		// ArrayIndexOutOfBoundsException.
		return content.split("\n")[linenum-1];
	}
	
	/** Read the lines {{start}} to {{end}} from command {{command}}
	 * 
	 * @param command The command to be used, "read News"
	 * @param start The start line number to be read
	 * @param end The end line number to be read
	 * @return The content of start to end from command
	 */
	public String readLinesFromCommand(String command, int start, int end) {
        String[] split = command.split(" ");
        List<String> args = new ArrayList<String>();
        if(split.length > 1) {
        	args = new ArrayList<String>(Arrays.asList(split).subList(1, split.length));
        }
        String cmd = split[0].toLowerCase();
		String content = Plugin.playerListener.getEventsContent(Plugin.playerListener.cmdMap, Player, cmd, args);
		// Empty content returns an empty string without slicing.
		if(!content.equalsIgnoreCase("")) {
			// start and end are 1-based and inclusive, so start 2 and end 4 give lines 2, 3 and 4.
			// subList throws if start is below 1; an end past the line count gives the lines there are.
			List<String> lines = Arrays.asList(content.split("\n"));
			return DocmandUtil.join(lines.subList(start-1, Math.min(end, lines.size())), "\n");
		}
		return "";
	}
	
	/** Includes the file "file"
	 * This will be loaded from the files directory.
	 * 
	 * @param file The filename to be loaded
	 * @return The content of "file"
	 */
	public String includeFile(String file) {
        // Resolved under the data folder's files directory; a missing file gives an empty string.
        File f = new File(Plugin.getDataFolder(), "/files/" + file);
        if(f.exists()) {
			return Plugin.playerListener.loadFile(f);
		}
		return "";
	}
	
	/** Includes the command {{command}}
	 * 
	 * @param command The command to be parsed
	 * @return The content of "command"
	 */
	public String includeCommand(String command) {
        String[] split = command.split(" ");
        List<String> args = new ArrayList<String>();
        if(split.length > 1) {
        	args = new ArrayList<String>(Arrays.asList(split).subList(1, split.length));
        }
        String cmd = split[0].toLowerCase();
		return Plugin.playerListener.getEventsContent(Plugin.playerListener.cmdMap, Player, cmd, args);
	}
}
