/* Stand-in for Bukkit's PlayerListener: the four handlers cbDocmand overrides, empty. */
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {
	public void onPlayerJoin(PlayerJoinEvent event) {
	}

	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
	}

	public void onPlayerTeleport(PlayerTeleportEvent event) {
	}

	public void onPlayerPortal(PlayerPortalEvent event) {
	}
}
