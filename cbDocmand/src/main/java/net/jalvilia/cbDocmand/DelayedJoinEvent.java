/*
 * Runnable that, when run, passes the stored player join event to the listener's playerJoin
 * method.
 */
package net.jalvilia.cbDocmand;

import org.bukkit.event.player.PlayerJoinEvent;

public class DelayedJoinEvent implements Runnable {

	DocmandListener listener;
	PlayerJoinEvent event;
	public DelayedJoinEvent(DocmandListener listener, PlayerJoinEvent event) {
		this.listener = listener;
		this.event = event;
	}
	
	public void run() {
		listener.playerJoin(event);
	}

}
