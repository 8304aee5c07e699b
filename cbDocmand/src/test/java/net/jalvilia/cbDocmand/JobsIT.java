/*
 * End-to-end checks of the plug-in as players see it. Each test builds a ServerRun, writes config,
 * event and text files into plugins/cbDocmand, feeds player lines to the console server and
 * matches what it printed, where each message to a player reads "[name] text". run() ends the
 * input, so the server exits before the output is read. Tests that change something mid-run first
 * use send() and waitFor() on the same process. assertHas and lines are also used by RulesIT.
 */
package net.jalvilia.cbDocmand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** One test a job, each on a fresh stand-in server running the built cbDocmand.jar. */
class JobsIT {
	/**
	 * Expected /rules output for alice: each line of the default rules.txt, with its "&" codes
	 * turned into "§".
	 */
	static final String RULES = "[alice] §4#1§f - §aListen to the admin.\n"
			+ "[alice] §4#2§f - §aRespect other peoples work\n"
			+ "[alice] §4#3§f - §aDon't destroy other peoples work\n"
			+ "[alice] §4#4§f - §aBehave!\n";

	/**
	 * A substring check whose failure message shows both the wanted text and the whole output.
	 */
	static void assertHas(String out, String expected) {
		assertTrue(out.contains(expected), "expected\n" + expected + "\nin\n" + out);
	}

	static String lines(String prefix, int from, int to) {
		return IntStream.rangeClosed(from, to).mapToObj(i -> prefix + i + "\n").collect(Collectors.joining());
	}

	@Test
	void startWritesConfigAndExtractsDefaults() throws Exception {
		ServerRun server = new ServerRun();
		// run() with no lines only starts the server, enables the plug-in and lets it exit, and
		// the default files must exist afterwards.
		assertHas(server.run(), "INFO: [cbDocmand] - v1.0 loaded.\n");
		assertHas(server.read("config.yml"), "#Configuration File.\n");
		assertHas(server.read("events.yml"), "Commands:\n");
		assertHas(server.read("parsers/default.yml"), "player_name: Player.getName()\n");
		assertHas(server.read("files/news.txt"), "&c25-08-2011 &fThe newest news\n");
		assertHas(server.read("files/motd.txt"), "Hi %player_name%");
		assertHas(server.read("files/rules.txt"), "&4#4&f - &aBehave!\n");
		assertHas(server.read("files/include.txt"), "%players_in_world%");
	}

	@Test
	void commandEventsAnswerFromFilesAndRunCommands() throws Exception {
		String out = new ServerRun().run("join alice", "alice: /rules", "alice: /serverrules", "alice: /nosuchcommand");
		assertHas(out, RULES + "[alice] §4#1");
		// Splitting gives one piece more than there are matches, so 2 means the last rule was
		// printed exactly twice across /rules and /serverrules.
		assertEquals(2, out.split("Behave!").length - 1);
		// No event answers /nosuchcommand, so nothing cancels it and the server replies itself.
		assertTrue(out.endsWith("[alice] Unknown command.\n"), out);
	}

	@Test
	void worldAndPermissionFiltersChooseTheEvents() throws Exception {
		String out = new ServerRun().write("events.yml", """
				Commands:
				  info:
				    - actions:
				        - Text: for everyone
				    - world: world_nether
				      actions:
				        - Text: in the nether
				    - permission: [docmand.vip, docmand.gold]
				      actions:
				        - Text: for vips
				  secret:
				    - permission: docmand.vip
				      actions:
				        - Text: the secret
				""").run("join alice", "join bob docmand.gold", "join carol docmand.all", "alice: /info", "bob: /info",
						"carol: /info", "tp alice world_nether", "alice: /info", "alice: /secret", "carol: /secret");
		// alice, with no permissions, gets only the open entry. bob's docmand.gold matches one of
		// the two listed permissions. carol's docmand.all passes every permission check shown.
		// After the teleport alice also gets the world_nether entry, but /secret has no entry for
		// her and falls through as unknown.
		assertTrue(out.endsWith("[alice] for everyone\n[bob] for everyone\n[bob] for vips\n[carol] for everyone\n"
				+ "[carol] for vips\n[alice] for everyone\n[alice] in the nether\n[alice] Unknown command.\n"
				+ "[carol] the secret\n"), out);
	}

	@Test
	void pagesMoveWithinTheirBounds() throws Exception {
		String out = new ServerRun().write("files/long.txt", lines("Line ", 1, 20)).write("events.yml", """
				Commands:
				  long:
				    - actions:
				        - File: long.txt
				        - Command: /shout
				""").run("join alice", "alice: /next", "alice: /long", "alice: /next", "alice: /next", "alice: /next",
						"alice: /prev", "alice: /prev", "alice: /prev", "alice: /page 2", "alice: /page x", "alice: /page 0",
						"alice: /page 99");
		assertHas(out, "[alice] No command issued yet\n[alice] Unknown command.\n[alice] §dPage 1 of 3");
		String header = " of 3 (/prev, /next or /page <x> to select page)\n";
		assertHas(out, "[alice] §dPage 2" + header + lines("[alice] Line ", 10, 18) + "[alice] §dPage 3" + header
				+ lines("[alice] Line ", 19, 20) + "[alice] §dPage 3");
		Matcher pages = Pattern.compile("Page (\\d)").matcher(out);
		StringBuilder shown = new StringBuilder();
		while (pages.find()) {
			shown.append(pages.group(1));
		}
		// Page headers in order, one per command from /long on: /long 1, /next 2, then 3, then
		// stays 3; /prev 2, then 1, then stays 1; /page 2 gives 2; /page x repeats 2; /page 0
		// clamps to 1; /page 99 clamps to 3.
		assertEquals("12332112213", shown.toString());
		assertEquals(1, out.split("Unknown command").length - 1, out);
	}

	@Test
	void joinRunsMotdWithItsParsers() throws Exception {
		String out = new ServerRun().run("join bob", "join alice");
		// bob joined first, so both name lists keep join order, and the count of 2 includes alice.
		assertHas(out, "[alice] Hi alice and welcome to Stand-in Server\n[alice] There are §d2 §fplayers online\n"
				+ "[alice] §aOnline: §cbob, alice\n[alice] §aNews: §f§c25-08-2011 §fThe newest news\n");
		assertHas(out, "[alice] §eIn your world (world): §cbob, alice\n");
	}

	@Test
	void worldChangesRunTheTeleportEventsOfTheNewWorld() throws Exception {
		String out = new ServerRun().run("join alice", "tp alice world_nether", "portal alice world", "tp alice world");
		assertTrue(out.endsWith("[alice] Welcome to world_nether\n[alice] Welcome to §4world_nether §5BOO!!!\n"
				+ "[alice] Welcome to world\n"), out);
	}

	@Test
	void parsersFillTheText() throws Exception {
		String out = new ServerRun().write("files/news.txt", "one\ntwo\nthree\n").write("events.yml", """
				Commands:
				  news:
				    - actions:
				        - File: news.txt
				  parsed:
				    - actions:
				        - Text: '%player_world%: %players_in_world% %nosuch%'
				        - Text: '%linesFromCommand("news",2,3)%'
				        - Text: '%includeCommand("news")%'
				""").run("join alice", "tp alice world_nether", "join bob", "tp bob world_nether", "alice: /parsed");
		assertTrue(out.endsWith("[alice] world_nether: alice, bob [nosuch]\n[alice] two\n[alice] three\n"
				+ "[alice] one\n[alice] two\n[alice] three\n"), out);
	}

	@Test
	void urlTextIsCachedUntilReload() throws Exception {
		// A one-element array, so the handler lambda reads the text that the test changes later.
		String[] text = { "served one" };
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/text", exchange -> {
			byte[] body = text[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			ServerRun server = new ServerRun().write("events.yml", "Commands:\n  web:\n    - actions:\n"
					+ "        - Url: http://127.0.0.1:" + http.getAddress().getPort() + "/text\n");
			server.send("join admin docmand.admin", "admin: /web");
			// The first fetch must be printed before the served text changes.
			server.waitFor("served one");
			text[0] = "served two";
			String out = server.run("admin: /web", "admin: /docmand reload", "admin: /web");
			// The second /web is answered from the cache. Only the reload drops the cache, so the
			// last /web shows the new text.
			assertHas(out, "[admin] served one\n[admin] served one\n[admin] cbDocmand has been reloaded.\n");
			assertTrue(out.endsWith("[admin] served two\n"), out);
		} finally {
			http.stop(0);
		}
	}

	@Test
	void reloadRereadsFilesForAdminsOnly() throws Exception {
		ServerRun server = new ServerRun();
		server.send("join alice docmand.admin", "join bob", "alice: /rules");
		// The rules must be shown once before the file is rewritten, so the later text proves that
		// the reload reread the file.
		server.waitFor("Behave!");
		server.write("files/rules.txt", "edited rules\n");
		String out = server.run("alice: /docmand reload", "alice: /rules", "alice: /docmand", "alice: /docmand what",
				"bob: /docmand reload");
		assertHas(out, "[alice] cbDocmand has been reloaded.\n");
		String help = "[alice] Docmand\n[alice] /docmand reload  |  Reloads cbDocmand.\n";
		// /docmand alone and /docmand with an unknown subcommand both print the help. bob, without
		// docmand.admin, is not handled by the plug-in.
		assertTrue(out.endsWith("[alice] edited rules\n" + help + help + "[bob] Unknown command.\n"), out);
	}

	@Test
	void settingsAreReadAndWrittenBack() throws Exception {
		ServerRun server = new ServerRun().write("files/long.txt", lines("Line ", 1, 12)).write("events.yml", """
				Commands:
				  long:
				    - actions:
				        - File: long.txt
				""").write("config.yml", "linesPerPage: 5\npaginationHeader: '&7%x/%y, use %commands'\n"
						+ "pageCommands:\n    next: forward\n");
		// At five lines a page, 12 lines make 3 pages. %x/%y become 1/3 and 2/3, %commands shows
		// the renamed /forward, and /next is no longer handled.
		String out = server.run("join alice", "alice: /long", "alice: /forward", "alice: /next");
		assertHas(out, "[alice] §71/3, use /prev, /forward or /page <x>\n" + lines("[alice] Line ", 1, 5)
				+ "[alice] §72/3, use /prev, /forward or /page <x>\n" + lines("[alice] Line ", 6, 10)
				+ "[alice] Unknown command.\n");
		String config = server.read("config.yml");
		// The given values stay, and the missing keys are written back with their defaults,
		// including the prev and page commands.
		for (String line : List.of("#Configuration File.", "cacheTime: 300", "linesPerPage: 5", "logLevel: 0",
				"paginationHeader: '&7%x/%y, use %commands'", "    next: forward", "    prev: prev", "    page: page")) {
			assertHas(config, line + "\n");
		}
	}
}
