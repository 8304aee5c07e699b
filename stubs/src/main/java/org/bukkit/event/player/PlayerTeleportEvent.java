/* Stand-in for Bukkit's PlayerTeleportEvent: where the player comes from and goes to. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's, which extends PlayerMoveEvent, this event can be neither cancelled nor
 * redirected.
 */
public class PlayerTeleportEvent extends PlayerEvent {
	private final Location from;
	private final Location to;

	public PlayerTeleportEvent(Player player, Location from, Location to) {
		this(Type.PLAYER_TELEPORT, player, from, to);
	}

	protected PlayerTeleportEvent(Type type, Player player, Location from, Location to) {
		super(type, player);
		this.from = from;
		this.to = to;
	}

	public Location getFrom() {
		return from;
	}

	public Location getTo() {
		return to;
	}
}
