/*
 * Stand-in for Bukkit's Player. Messages to the player print as "[NAME] message"; a chat line
 * starting with "/" is a command that goes through the command preprocess handlers, and the
 * stand-in server answers "Unknown command." when none cancelled it.
 */
package org.bukkit.entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class Player {
	private final Server server;
	private final String name;
	private final Set<String> permissions;
	private World world;

	public Player(Server server, String name, World world, Collection<String> permissions) {
		this.server = server;
		this.name = name;
		this.permissions = new HashSet<String>(permissions);
		teleport(new Location(world));
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	public void teleport(Location to) {
		if (world != null) {
			world.getPlayers().remove(this);
		}
		world = to.getWorld();
		world.getPlayers().add(this);
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public void chat(String message) {
		if (!message.startsWith("/")) {
			System.out.println("<" + name + "> " + message);
			return;
		}
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
		server.getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			sendMessage("Unknown command.");
		}
	}
}
