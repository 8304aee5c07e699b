package net.jalvilia.cbDocmand;

import java.text.BreakIterator;
import java.util.List;
import java.util.Locale;

/**
 * String helpers shared by the listener, the parsers and Docmand.
 */
public class DocmandUtil {

	/** Joins the items with the separator between them; an empty list gives "". */
	public static String join(List<String> items, String separator) {
		return String.join(separator, items);
	}
	
	public static boolean canParseInt(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/** Turns "&" plus a colour code 0-9 or a-f into the "§" colour code. */
	public static String color(String s) {
		return s.replaceAll("&([0-9a-f])", "\u00A7$1");
	}
	
	/**
	 * Breaks a line at word boundaries into lines of at most width characters, joined with "\n".
	 * A single word longer than width stays whole on its own line.
	 */
	public static String wordWrap(String text, int width, Locale locale) {
		BreakIterator words = BreakIterator.getLineInstance(locale);
		words.setText(text);
		StringBuilder wrapped = new StringBuilder();
		int start = 0;
		int last = 0;
		for (int end = words.next(); end != BreakIterator.DONE; end = words.next()) {
			if (text.substring(start, end).stripTrailing().length() > width && last > start) {
				wrapped.append(text.substring(start, last).stripTrailing()).append("\n");
				start = last;
			}
			last = end;
		}
		return wrapped.append(text.substring(start).stripTrailing()).toString();
	}
}
