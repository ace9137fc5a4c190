package org.pelrerio.gnuplot;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GNUplot panel that also takes "import <package>.<Class>.<method>" lines: that public static
 * method is handed to export, so gnuplot can call it. All other text goes to gnuplot.
 */
public class gnuplot extends GNUplot {

	private static final Pattern import_pattern = Pattern.compile("\\s*import\\s+([\\w.]+)\\.(\\w+)\\s*\n");

	/**
	 * Returns an error message when the class or a public static method of that name is not
	 * found, or when export refuses the method.
	 */
	public String append(String str) {

		Matcher matcher = import_pattern.matcher(str);

		if (!matcher.matches())
			return super.append(str);

		try {
			for (Method method : Class.forName(matcher.group(1)).getMethods()) {
				if (method.getName().equals(matcher.group(2)) && Modifier.isStatic(method.getModifiers())) {
					export(method);
					return null;
				}
			}
			return "no public static method " + matcher.group(2) + " in " + matcher.group(1) + "\n";
		}
		catch (ClassNotFoundException ex) {
			return "no class " + matcher.group(1) + "\n";
		}
		catch (IllegalParameterException ex) {
			return "only double and int arguments and results can be imported: " + matcher.group(2) + "\n";
		}
	}
}
