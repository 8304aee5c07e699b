package net.jalvilia.cbDocmand;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in server, run as a server owner runs it: a fresh folder whose plugins/ holds the
 * built cbDocmand.jar, players' lines on its input, and all it prints (log included) as output.
 */
class ServerRun {
	final Path data;
	private final Path dir;
	private final StringBuffer output = new StringBuffer();
	private Process process;
	private Writer input;
	private Thread reader;

	ServerRun() throws IOException {
		dir = Files.createTempDirectory("server");
		data = dir.resolve("plugins/cbDocmand");
		Files.createDirectories(data.getParent());
		Files.copy(Path.of(System.getProperty("plugin.jar")), dir.resolve("plugins/cbDocmand.jar"));
	}

	/** Writes a file under plugins/cbDocmand. */
	ServerRun write(String file, String content) throws IOException {
		Files.createDirectories(data.resolve(file).getParent());
		Files.writeString(data.resolve(file), content);
		return this;
	}

	String read(String file) throws IOException {
		return Files.readString(data.resolve(file));
	}

	/** Starts the server on first use and hands it the lines. */
	void send(String... lines) throws IOException {
		if (process == null) {
			String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
			process = new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "-jar", System.getProperty("server.jar"))
					.directory(dir.toFile()).redirectErrorStream(true).start();
			input = new OutputStreamWriter(process.getOutputStream(), UTF_8);
			reader = new Thread(() -> {
				try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8))) {
					for (String line; (line = out.readLine()) != null;) {
						output.append(line).append('\n');
					}
				} catch (IOException e) {
					output.append(e).append('\n');
				}
			});
			reader.start();
		}
		for (String line : lines) {
			input.write(line + "\n");
		}
		input.flush();
	}

	/** Waits until the output holds text. */
	void waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 200 && output.indexOf(text) < 0; i++) {
			Thread.sleep(50);
		}
	}

	/** Hands the server the lines, ends its input and returns all it printed. */
	String run(String... lines) throws Exception {
		send(lines);
		input.close();
		process.waitFor(30, TimeUnit.SECONDS);
		reader.join(5000);
		return output.toString();
	}
}
