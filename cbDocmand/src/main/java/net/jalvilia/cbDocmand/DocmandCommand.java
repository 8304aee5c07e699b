/*
 * Holds one action: a command name, its type, and content stored only in the field that matches
 * the type (file, url, execCommand or content), leaving the other three null.
 */
package net.jalvilia.cbDocmand;

public class DocmandCommand {
	public String cmd;
	
	public String file;
	public String url;
	public String execCommand;
	public String content;
	
	public DocmandListener.CommandType type;
	
	public DocmandCommand(String cmd, String type, String content) {
		DocmandListener.CommandType t = null;
		
		// Type names match case-insensitively; any other name leaves t null, so the switch in
		// create throws a NullPointerException.
		if(type.equalsIgnoreCase("command")) {
			t = DocmandListener.CommandType.Command;
		}
		else if(type.equalsIgnoreCase("file")) {
			t = DocmandListener.CommandType.File;
		}
		else if(type.equalsIgnoreCase("url")) {
			t = DocmandListener.CommandType.Url;
		}
		else if(type.equalsIgnoreCase("text")) {
			t = DocmandListener.CommandType.Text;
		}
		
		create(cmd, t, content);
	}
	
	public void create(String cmd, DocmandListener.CommandType type, String content) {
		this.cmd = cmd;
		this.type = type;
		
		switch(type) {
		case File:
			this.file = content;
			break;
		case Url:
			this.url = content;
			break;
		case Command:
			this.execCommand = content;
			break;
		case Text:
			this.content = content;
			break;
		}
	}
	
	public DocmandCommand(String cmd, DocmandListener.CommandType type, String content) {
		create(cmd, type, content);
	}
	
}
