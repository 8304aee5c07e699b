/* Stand-in for Bukkit's Event of the releases with Event.Type: the four player types cbDocmand registers. */
package org.bukkit.event;

public abstract class Event {
	public enum Type { PLAYER_JOIN, PLAYER_COMMAND_PREPROCESS, PLAYER_TELEPORT, PLAYER_PORTAL }

	/** Handlers are called in this order. */
	public enum Priority { High, Monitor }

	private final Type type;

	protected Event(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
