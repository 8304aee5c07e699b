/*
 * Stand-in for Bukkit's PluginManager: keeps the registered handlers and calls them, High
 * priority before Monitor. A handler's exception is logged and the next handler still runs.
 */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private static final Logger log = Logger.getLogger("Minecraft");

	private record Registration(Event.Type type, PlayerListener listener, Event.Priority priority, JavaPlugin plugin) {
	}

	private final List<Registration> registrations = new ArrayList<Registration>();

	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin) {
		// This casts to PlayerListener, so other listener kinds fail here, while Bukkit accepts
		// any Listener.
		registrations.add(new Registration(type, (PlayerListener) listener, priority, plugin));
	}

	public void callEvent(Event event) {
		// There are only two priorities here; Bukkit also has Lowest, Low, Normal and Highest.
		for (Event.Priority priority : Event.Priority.values()) {
			for (Registration r : registrations) {
				if (r.type() != event.getType() || r.priority() != priority) {
					continue;
				}
				try {
					switch (event.getType()) {
					case PLAYER_JOIN -> r.listener().onPlayerJoin((PlayerJoinEvent) event);
					case PLAYER_COMMAND_PREPROCESS -> r.listener().onPlayerCommandPreprocess((PlayerCommandPreprocessEvent) event);
					case PLAYER_TELEPORT -> r.listener().onPlayerTeleport((PlayerTeleportEvent) event);
					case PLAYER_PORTAL -> r.listener().onPlayerPortal((PlayerPortalEvent) event);
					}
				} catch (Throwable e) {
					log.log(Level.SEVERE, "Could not pass event " + event.getType() + " to "
							+ r.plugin().getDescription().getName(), e);
				}
			}
		}
	}
}
