/*
 * Bukkit plugin entry point: when enabled it builds the listener, which loads the config, parsers
 * and event rules. It then registers the listener for join, command preprocess, teleport and
 * portal events and logs the plugin's name and version.
 */
package net.jalvilia.cbDocmand;

import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class cbDocmand
  extends JavaPlugin
{
  Logger log = Logger.getLogger("Minecraft");

    public DocmandListener playerListener;

  public void onDisable() {
  }

  public void onEnable()
  {
          playerListener = new DocmandListener(this);
    PluginManager pm = getServer().getPluginManager();
    pm.registerEvent(Event.Type.PLAYER_JOIN, playerListener, Event.Priority.Monitor, this);
    // Command preprocessing runs at High, not Monitor, because the listener cancels commands it
    // handles, which Monitor listeners are not meant to do.
    pm.registerEvent(Event.Type.PLAYER_COMMAND_PREPROCESS, playerListener, Event.Priority.High, this);
    pm.registerEvent(Event.Type.PLAYER_TELEPORT, playerListener, Event.Priority.Monitor, this);
    pm.registerEvent(Event.Type.PLAYER_PORTAL, playerListener, Event.Priority.Monitor, this);

    PluginDescriptionFile pdfFile = getDescription();
    this.log.info("[" + pdfFile.getName() + "] - v" + pdfFile.getVersion() + " loaded.");
  }
}
