/*
 * Checks the finer rules of command matching, paging, wrapping, parser methods and action names.
 * Each test runs the same way as JobsIT, through ServerRun and its helpers.
 */
package net.jalvilia.cbDocmand;

import static net.jalvilia.cbDocmand.JobsIT.assertHas;
import static net.jalvilia.cbDocmand.JobsIT.lines;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules under the jobs, each group on a fresh stand-in server running the built cbDocmand.jar. */
class RulesIT {

	@Test
	void longestCommandMatchTakesTheArguments() throws Exception {
		String out = new ServerRun().write("events.yml", """
				Commands:
				  help:
				    - actions:
				        - Text: general help, $1
				  help rules:
				    - actions:
				        - Text: help for rules, page $1 of $2
				  go:
				    - actions:
				        - Command: /help $1
				""").run("join alice", "alice: /help rules 3 4", "alice: /Help me", "alice: /go there", "alice: /help",
						"alice: /helpme");
		// /help rules 3 4 takes the longer name "help rules", leaving 3 and 4 as $1 and $2.
		// Matching ignores case, so /Help me reaches help. /go there runs /help there. Plain /help
		// leaves $1 as written.
		assertHas(out, "[alice] help for rules, page 3 of 4\n[alice] general help, me\n[alice] general help, there\n"
				+ "[alice] \n[alice] general help, $1\n");
		// /helpme does not match help, so it ends as an unknown command.
		assertTrue(out.endsWith("[alice] Unknown command.\n"), out);
	}

	@Test
	void pagesBeginPastLinesPerPagePlusOneAndEndFull() throws Exception {
		String out = new ServerRun().write("files/ten.txt", lines("Ten ", 1, 10))
				.write("files/eighteen.txt", lines("Eighteen ", 1, 18)).write("events.yml", """
						Commands:
						  ten:
						    - actions:
						        - File: ten.txt
						  eighteen:
						    - actions:
						        - File: eighteen.txt
						""").run("join alice", "alice: /ten", "alice: /eighteen", "alice: /next");
		assertHas(out, lines("[alice] Ten ", 1, 10) + "[alice] §dPage 1 of 2");
		assertTrue(out.endsWith("[alice] §dPage 2 of 2 (/prev, /next or /page <x> to select page)\n"
				+ lines("[alice] Eighteen ", 10, 18)), out);
	}

	@Test
	void textIsColouredAndWrappedAt56() throws Exception {
		String out = new ServerRun().write("events.yml", """
				Commands:
				  long:
				    - actions:
				        - Text: '&aone two three four five six seven eight nine ten eleven twelve &zend'
				""").run("join alice", "alice: /long");
		// "§aone two three four five six seven eight nine ten" is 50 characters. Adding " eleven"
		// would make 57, over 56, so the line breaks there. &z is not a colour code and stays as
		// written.
		assertTrue(out.endsWith("[alice] §aone two three four five six seven eight nine ten\n"
				+ "[alice] eleven twelve &zend\n"), out);
	}

	@Test
	void parseMethodsFollowTheirPaths() throws Exception {
		String out = new ServerRun().write("files/news.txt", "one\ntwo\n").write("files/price.txt", "10$ or C:\\games\n")
				.write("parsers/test.yml", """
				plugin_name: Plugin.getDescription().getName()
				first_player: Server.getOnlinePlayers()[0].getName()
				fifth_player: Server.getOnlinePlayers()[4].getName()
				""").write("events.yml", """
				Commands:
				  news:
				    - actions:
				        - File: news.txt
				  parsed:
				    - actions:
				        - Text: '%plugin_name% %first_player% %online_players_count%'
				        - Text: '%lineFromCommand("news",2)%'
				        - Text: '%lineFromCommand("news")% %lineFromCommand(news,1)%'
				        - Text: '%nosuch(1)% %fifth_player%'
				        - Text: '%includeFile("price.txt")%'
				""").run("join alice", "join bob", "bob: /parsed");
		// first_player is index 0, which is alice. lineFromCommand without a line number, or with
		// an unquoted name, is left in brackets, as are an unknown method and index 4 of two
		// players. The $ and backslash from the file come through literally.
		assertTrue(out.endsWith("[bob] cbDocmand alice 2\n[bob] two\n"
				+ "[bob] [lineFromCommand(\"news\")] [lineFromCommand(news,1)]\n[bob] [nosuch(1)] [fifth_player]\n"
				+ "[bob] 10$ or C:\\games\n"), out);
	}

	@Test
	void actionTypeNamesMatchInAnyCase() throws Exception {
		String out = new ServerRun().write("files/f.txt", "from file\n").write("events.yml", """
				Commands:
				  mixed:
				    - actions:
				        - text: lower text
				        - FILE: f.txt
				        - tExT: mixed text
				""").run("join alice", "alice: /mixed");
		assertTrue(out.endsWith("[alice] lower text\n[alice] from file\n[alice] mixed text\n"), out);
		assertFalse(out.contains("Exception"), out);
	}
}
