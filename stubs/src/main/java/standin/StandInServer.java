/*
 * Stand-in for a Minecraft server of the Bukkit kind: the short console program that plays the
 * host's part for the plug-ins and no more. Run in a folder holding plugins/, it loads each
 * plugins/*.jar by its plugin.yml (data folder plugins/<name>) and enables it, then reads lines:
 *   join NAME [PERMISSION...]   NAME joins in world "world" holding those permissions
 *   NAME: TEXT                  NAME chats; TEXT starting with "/" is a command
 *   tp NAME WORLD               NAME teleports into WORLD
 *   portal NAME WORLD           NAME goes through a portal into WORLD
 * Worlds are made on first use. After each line the scheduled tasks run. At the end of input the
 * plug-ins are disabled.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
	static {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
	}
	private static final Logger log = Logger.getLogger("Minecraft");

	private final Server server = new Server();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();

	public static void main(String[] args) throws Exception {
		StandInServer host = new StandInServer();
		host.loadPlugins(new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			host.handle(line.trim());
			host.server.getScheduler().runPending();
		}
		for (JavaPlugin plugin : host.plugins) {
			plugin.onDisable();
		}
	}

	private void loadPlugins(File folder) {
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		Arrays.sort(jars);
		for (File jar : jars) {
			try {
				Map<String, Object> yml;
				try (JarFile jarFile = new JarFile(jar); InputStream in = jarFile.getInputStream(jarFile.getJarEntry("plugin.yml"))) {
					yml = new Yaml().load(in);
				}
				String name = String.valueOf(yml.get("name"));
				URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
				JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(yml.get("main"))).getDeclaredConstructor().newInstance();
				plugin.initialize(server, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))), new File(folder, name));
				plugin.onEnable();
				plugins.add(plugin);
			} catch (Exception e) {
				log.log(Level.SEVERE, "Could not load " + jar, e);
			}
		}
	}

	private void handle(String line) {
		String[] words = line.split(" +");
		if (words[0].endsWith(":")) {
			Player player = player(words[0].substring(0, words[0].length() - 1));
			if (player != null) {
				player.chat(line.substring(words[0].length()).trim());
			}
		} else if (words[0].equals("join") && words.length > 1) {
			Player player = new Player(server, words[1], world("world"), Arrays.asList(words).subList(2, words.length));
			server.players.add(player);
			server.getPluginManager().callEvent(new PlayerJoinEvent(player));
		} else if ((words[0].equals("tp") || words[0].equals("portal")) && words.length == 3) {
			Player player = player(words[1]);
			if (player != null) {
				Location from = new Location(player.getWorld());
				Location to = new Location(world(words[2]));
				server.getPluginManager().callEvent(words[0].equals("tp")
						? new PlayerTeleportEvent(player, from, to) : new PlayerPortalEvent(player, from, to));
				player.teleport(to);
			}
		} else if (!line.isEmpty()) {
			System.out.println("Unknown input: " + line);
		}
	}

	private Player player(String name) {
		for (Player player : server.players) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		System.out.println("No player " + name + " online.");
		return null;
	}

	private World world(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}
}
