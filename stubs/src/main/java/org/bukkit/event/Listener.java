/* Stand-in for Bukkit's Listener marker interface. */
package org.bukkit.event;

public interface Listener {
}
