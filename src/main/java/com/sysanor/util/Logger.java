/*
 * Writes tagged, indented lines to standard output through one shared instance whose trace level
 * filters them; at the default level 0 only error and info print. Trace calls move the indent even
 * when their line is filtered out, so the depth follows call nesting at any level.
 */
package com.sysanor.util;

/**
* Console logger. Trace level 0 prints errors and info, 1 adds debug, 2 adds trace.
* A trace line starting with "+" indents the lines after it, one starting with "-" takes that back.
*/
public class Logger {

	private static final Logger s_instance = new Logger();

	private int traceLevel;
	private int indent;

	public static Logger instance() {
		return s_instance;
	}

	public void setTraceLevel(String level) {
		// Trims, then parses; non-numeric text throws NumberFormatException and leaves the level
		// unchanged.
		setTraceLevel(Integer.parseInt(level.trim()));
	}

	public void setTraceLevel(int level) {
		traceLevel = level;
	}

	public void resetIndent() {
		indent = 0;
	}

	public static void error(String msg) {
		s_instance.print(0, "ERROR", msg);
	}

	public static void error(Throwable t) {
		s_instance.print(0, "ERROR", t);
	}

	public static void info(String msg) {
		s_instance.print(0, "INFO", msg);
	}

	public static void debug(String msg) {
		s_instance.print(1, "DEBUG", msg);
	}

	public static void debug(Throwable t) {
		s_instance.print(1, "DEBUG", t);
	}

	public static void trace(String msg) {
		// Example: trace("+A") prints at the current depth and indents later lines. trace("-A")
		// lowers the depth first, so the pair prints aligned, and the depth never drops below
		// zero.
		if (msg.startsWith("-")) {
			s_instance.indent = Math.max(0, s_instance.indent - 1);
		}
		s_instance.print(2, "TRACE", msg);
		if (msg.startsWith("+")) {
			s_instance.indent++;
		}
	}

	private synchronized void print(int level, String tag, Object msg) {
		if (level > traceLevel) {
			return;
		}
		StringBuffer line = new StringBuffer(tag).append(": ");
		for (int i = 0; i < indent; i++) {
			line.append("  ");
		}
		System.out.println(line.append(msg));
		if (msg instanceof Throwable) {
			((Throwable) msg).printStackTrace(System.out);
		}
	}
}
