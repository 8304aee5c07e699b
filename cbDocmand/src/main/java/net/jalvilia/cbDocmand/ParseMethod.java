/*
 * Resolves a dotted expression such as "a.b(1).c[2]" against a Docmand by reflection and returns
 * the final value as text. The constructor splits the expression on dots and turns any bracket
 * suffix into a separate get(...) step. parse then fills $n placeholders from a comma-separated
 * argument string and walks the steps through recReflect, feeding each result into the next step.
 * A null at any step ends the walk with null, and a void method result is returned as an empty
 * string.
 */
package net.jalvilia.cbDocmand;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseMethod {
	public String method;
	private static final Logger log = Logger.getLogger("Minecraft");
	private ArrayList<String> items;
	private String command;
	
	public ParseMethod(String command, String method)
	{
		// regSplitDot is declared further down, but instance field initializers run before the
		// constructor body, so it is already set here.
		items = new ArrayList<String>(Arrays.asList(regSplitDot.split(method))); // Split the method on dots.
		// For example, "players[0]" becomes the two items "players" and "get(0)", which recReflect
		// later reads as an array index or a get method.
		items = fixItems(items); // Remove [] from items and add as get(index)
		this.method = DocmandUtil.join(items, "."); // Re-generate method string.
		this.command = command;
	}
	
	Pattern regFixItems = Pattern.compile("(.*?)(\\[(.*)\\])?$", Pattern.UNICODE_CASE | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	/**
	 * Each match is either a double-quoted string, with its contents in group 2, or a run of
	 * non-comma characters in group 3, and it must end with a comma. This is why callers append a
	 * trailing comma before matching.
	 */
	Pattern regArgs = Pattern.compile("(\"(.*?)\"|([^,]*)),", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
	
	private ArrayList<String> fixItems(ArrayList<String> items)
	{
		ArrayList<String> temp = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++)
		{
			String part = items.get(i);
			Matcher m = regFixItems.matcher(part);
			if (m.find())
			{
				temp.add(m.group(1));
				if (m.group(2) != null)
				{
					String arg = (m.group(3) != null)?m.group(3):"";
					temp.add("get(" + arg + ")");
				}
			}
		}
		return temp;
	}
	
	
	Pattern regSplitDot = Pattern.compile("\\.", Pattern.UNICODE_CASE | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	Pattern regMatchMethod = Pattern.compile("^(.*?)(\\((.*)\\))?$", Pattern.UNICODE_CASE | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	Pattern regMatchArg = Pattern.compile("\\$(\\d+)", Pattern.UNICODE_CASE | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	
	public String parse(Docmand docmand, String argsStr)
	{
		ArrayList<String> args = new ArrayList<String>();
		if (argsStr != null)
		{
			// The appended comma lets the last argument match as well.
			argsStr += ",";
			
			Matcher mArgs = regArgs.matcher(argsStr);
			
			while(mArgs.find())
			{
				// Group 1 keeps the quotes, so a substituted quoted argument is still read as a
				// String literal by recReflect.
				args.add(mArgs.group(1));
			}
		}
		
		Object baseObj = docmand; // Initial object, we start at the Docmand
		if (items.size() > 0)
		{
			for (int i = 0; i < items.size(); i++)
			{
				StringBuffer buf = new StringBuffer();
				String part = items.get(i); // get current item, (method name/field name)
				Matcher matchArg = regMatchArg.matcher(part);
				while (matchArg.find())
				{
					int pos = Integer.parseInt(matchArg.group(1));
					// Placeholders are one-based: with two arguments, $2 reads args.get(1) and $3
					// aborts with null.
					if (pos > args.size())
					{
						log.info("Missing argument " + pos + " for " + this.command);
						return null;
					}
					// quoteReplacement stops $ or backslash characters in an argument from being
					// read as group references.
					matchArg.appendReplacement(buf, Matcher.quoteReplacement(args.get(pos - 1)));
				}
				matchArg.appendTail(buf);
				part = buf.toString();
				baseObj = recReflect(baseObj, part);
				if (baseObj == null)
				{
					log.info("Could not parse: " + this.command);
					return null;
				}
			}
		}
		
		if (baseObj != null)
		{
			// The "void" marker from recReflect means the method ran but returned nothing, which
			// is distinct from a failed lookup.
			if (baseObj.equals("void"))
				return ("");
			return (baseObj.toString());
		}
		else
			return null;
	}
	
	private boolean printFullError = false;

	private void error(Exception e) {
		log.warning("Exception occured parsing %" + this.command + "%: " + e.toString());
		if (printFullError)
			e.printStackTrace();
		
	}
	
	private Object recReflect(Object baseObj, String part)
	{
		Class baseCls = baseObj.getClass();
		Object tempObj = baseObj;
		// baseObj is cleared so that any lookup that fails or throws falls through and returns
		// null.
		baseObj = null;
		String returnType = null;
		
		Matcher mMatch = regMatchMethod.matcher(part);
		if (mMatch.find())
		{
			String methodName = mMatch.group(1);
			if (mMatch.group(2) != null) // If method parameter is not null, it is a method
			{
				// Is method (or array?)
				if (!baseCls.isArray())
				{
					try {
						Method m = null;
						ArrayList<Object> args = new ArrayList<Object>();
						ArrayList<Class> argsTypes = new ArrayList<Class>();
						String argsStr = mMatch.group(3);
						if (argsStr != null && !argsStr.equals(""))
						{
							argsStr += ",";
							Matcher mArgs = regArgs.matcher(argsStr);
							while(mArgs.find())
							{
								// Parameter types are exact: foo("x",3) looks up foo(String, int),
								// and true or false maps to primitive boolean.
								if (mArgs.group(2) != null) // String
								{
									args.add(mArgs.group(2));
									argsTypes.add(String.class);
									continue;
								}
								
								String value = mArgs.group(3);
								if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) //boolean
								{
									args.add(Boolean.parseBoolean(value));
									argsTypes.add(boolean.class);
								}
								else if (DocmandUtil.canParseInt(value)) //int
								{
									args.add(Integer.parseInt(value));
									argsTypes.add(int.class);
								}
								else
								{
									log.info("Argument " + value + " is of unknown datatype");
									return null;
								}
							}
							
							m = baseCls.getMethod(methodName, argsTypes.toArray(new Class[0]));
						}
						else
						{
							// With no arguments, args stays empty, so invoke receives an empty
							// array.
							m = baseCls.getMethod(methodName);
						}
						try
						{
							if (m != null)
							{
								baseObj = m.invoke(tempObj, args.toArray());
								// invoke returns null for void methods, so the return type is
								// recorded so that this case is not treated as a failure.
								returnType = m.getReturnType().getName();
							}
						}
						catch (IllegalArgumentException e)
						{
							error(e);
						} catch (IllegalAccessException e) {
							error(e);
						} catch (InvocationTargetException e) {
							error(e);
						}
					} catch (SecurityException e) {
						error(e);
					} catch (NoSuchMethodException e) {
						error(e);
					}
				}
				// Method of object is Array, only is method we support is get(index)
				else
				{
					if (methodName.equalsIgnoreCase("get"))
					{
						int index = 0;
						// An index that cannot be parsed as an int falls back to 0.
						if (DocmandUtil.canParseInt(mMatch.group(3)))
							index = Integer.parseInt(mMatch.group(3));
						returnType = tempObj.getClass().getComponentType().getName();
						try {
							baseObj = Array.get(tempObj, index);
						} catch (ArrayIndexOutOfBoundsException e) {
							error(e);
						}
					}
				}
			}
			else // Else, it is a field, so try to get it
			{
				if (baseCls.isArray())
				{
					// On arrays, length is the only field name handled; any other name yields
					// null.
					if (methodName.equalsIgnoreCase("length"))
					{
						baseObj = Array.getLength(tempObj);
						returnType = "int";
					}
				}
				else
				{
					try {
						Field f = baseCls.getField(methodName);
						try
						{
							returnType = f.getType().getName();
							baseObj = f.get(tempObj);
						}
						catch (IllegalArgumentException e)
						{
							error(e);
						} catch (IllegalAccessException e) {
							error(e);
						}
					} catch (SecurityException e) {
						error(e);
					} catch (NoSuchFieldException e) {
						error(e);
					}
				}
			}
		}
		if ("void".equals(returnType))
		{
			return "void";
		}
		return baseObj;
	}
}
