/*
 * Groups a command name with the worlds, permission names and actions attached to it; all three
 * lists start empty and are public for callers to fill.
 */
package net.jalvilia.cbDocmand;

import java.util.ArrayList;

public class DocmandEvent {
	public ArrayList<String> worlds;
	public ArrayList<String> permissions;
	public ArrayList<DocmandCommand> actions;
	
	public String command;
	
	public DocmandEvent(String command)
	{
		this.worlds = new ArrayList<String>();
		this.permissions = new ArrayList<String>();
		this.actions = new ArrayList<DocmandCommand>();
		
		this.command = command;
	}
}
