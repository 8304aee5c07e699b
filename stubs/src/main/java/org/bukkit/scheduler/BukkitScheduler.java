/* Stand-in for Bukkit's scheduler: delayed tasks wait until the stand-in server's next tick. */
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static final Logger log = Logger.getLogger("Minecraft");
	private final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
	private int lastId = 0;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
		tasks.add(task);
		return ++lastId;
	}

	/** One tick: runs the waiting tasks, and those they schedule. */
	public void runPending() {
		for (Runnable task; (task = tasks.poll()) != null;) {
			try {
				task.run();
			} catch (Throwable e) {
				log.log(Level.SEVERE, "Error running a scheduled task", e);
			}
		}
	}
}
