/*
 * Runnable that holds a listener and a teleport event and, when run, passes the event to the
 * listener's teleportPlayerWorld method.
 */
package net.jalvilia.cbDocmand;

import org.bukkit.event.player.PlayerTeleportEvent;

public class DelayedPortalEvent implements Runnable {

	DocmandListener listener;
	PlayerTeleportEvent event;
	public DelayedPortalEvent(DocmandListener listener, PlayerTeleportEvent event) {
		this.listener = listener;
		this.event = event;
	}
	
	public void run() {
		listener.teleportPlayerWorld(event);
	}

}
