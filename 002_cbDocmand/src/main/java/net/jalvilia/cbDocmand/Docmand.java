/*
 * Builds text for one player's message: comma-joined names of online players or of players in the
 * player's world, and lines from another command's document, fetched through the listener's
 * command map and processDoc, which may reload every document once its cache expires.
 */
package net.jalvilia.cbDocmand;

import java.util.ArrayList;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public class Docmand {
	public Server Server;
	public Player Player;
	public cbDocmand Plugin;
	
	public Docmand(Server server,Player player,cbDocmand plugin) {
		this.Server = server;
		this.Player = player;
		this.Plugin = plugin;
	}
	
	public String getOnlinePlayerNames() {
		ArrayList<String> playerNames = new ArrayList<String>();
		for(Player p : Server.getOnlinePlayers()) {
			playerNames.add(p.getName());
		}
		return DocmandUtil.join(playerNames,", ");
	}
	public String getPlayersInPlayerWorld() {
		ArrayList<String> playerNames = new ArrayList<String>();
		for(Player p : Player.getWorld().getPlayers()) {
			playerNames.add(p.getName());
		}
		return DocmandUtil.join(playerNames,", ");
	}
	/**
	 * linenum counts from 1, so it must lie between 1 and the document's line count.
	 */
	public String readLineFromCommand(String command,int linenum) {
		if(Plugin.playerListener.cmdMap.containsKey(command)) {
			DocmandListener.Command cmd = Plugin.playerListener.cmdMap.get(command);
			ArrayList<String> lines = Plugin.playerListener.processDoc(cmd);
			String line = lines.get(linenum-1);
			return line;
		}
		return "";
	}
	
	public String readLinesFromCommand(String command,int start,int end) {
		if(Plugin.playerListener.cmdMap.containsKey(command)) {
			DocmandListener.Command cmd = Plugin.playerListener.cmdMap.get(command);
			ArrayList<String> lines = Plugin.playerListener.processDoc(cmd);
			String line = DocmandUtil.join(lines.subList(start-1, Math.min(end, lines.size())), "\n");
			return line;
		}
		return "";
	}
}
