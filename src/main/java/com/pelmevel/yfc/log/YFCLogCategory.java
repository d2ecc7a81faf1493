package com.pelmevel.yfc.log;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's log category: a log4j logger with the VERBOSE and SQLDEBUG levels below
 * DEBUG, and timers. A trace level set for a component (see YFCLogRegistry) turns on the
 * lower levels for the thread that runs it.
 */
public class YFCLogCategory extends Logger {

	/** Finer than DEBUG: the flow of a program. */
	public static final Level VERBOSE = new YFCLevel(Level.DEBUG_INT - 100, "VERBOSE", 7);
	/** Finer than VERBOSE: the SQL a program runs. */
	public static final Level SQLDEBUG = new YFCLevel(Level.DEBUG_INT - 200, "SQLDEBUG", 7);

	/**
	 * Makes Logger.getLogger create YFCLogCategory instances, so the cast in instance(String)
	 * holds. A name the repository already holds as a plain Logger makes that cast throw
	 * ClassCastException.
	 */
	private static final LoggerFactory FACTORY = new LoggerFactory() {
		public Logger makeNewLoggerInstance(String name) {
			return new YFCLogCategory(name, true);
		}
	};

	/**
	 * Start times per thread, keyed by category name and timer name. A timer can only be ended on
	 * the thread that began it.
	 */
	private static final ThreadLocal<Map<String, Long>> TIMERS = new ThreadLocal<Map<String, Long>>() {
		protected Map<String, Long> initialValue() {
			return new HashMap<String, Long>();
		}
	};

	/**
	 * Used only by FACTORY; the repository that registers the category sets its parent and
	 * repository.
	 */
	private YFCLogCategory(String name, boolean registered) {
		super(name);
	}

	/**
	 * A category of the name that logs through the registered one of that name.
	 */
	public YFCLogCategory(String name) {
		super(name);
		// The registered category of the same name, created here if absent. With no level of its
		// own, this instance takes that category's level and writes through its appenders.
		this.parent = instance(name);
		// isEnabledFor and forcedLog consult the repository, so it must be set.
		this.repository = LogManager.getLoggerRepository();
	}

	/**
	 * The category of a class.
	 */
	public static YFCLogCategory instance(Class<?> clazz) {
		return instance(clazz.getName());
	}

	/**
	 * The category of a name.
	 */
	public static YFCLogCategory instance(String name) {
		return (YFCLogCategory) Logger.getLogger(name, FACTORY);
	}

	/**
	 * On when the log4j level allows it, or when the thread's lowest component trace level is at
	 * or below it. A trace level of VERBOSE turns on DEBUG and VERBOSE but not SQLDEBUG. With no
	 * traced components the level is OFF, which adds nothing.
	 */
	private boolean isOn(Level level) {
		return isEnabledFor(level) || level.isGreaterOrEqual(YFCLogRegistry.getThreadTraceLevel());
	}

	/**
	 * Overridden so that a component trace also turns DEBUG on.
	 */
	public boolean isDebugEnabled() {
		return isOn(Level.DEBUG);
	}

	/**
	 * Tells whether VERBOSE messages are written.
	 */
	public boolean isVerboseEnabled() {
		return isOn(VERBOSE);
	}

	/**
	 * Tells whether timers are written (at VERBOSE).
	 */
	public boolean isTimerEnabled() {
		return isVerboseEnabled();
	}

	/**
	 * Tells whether SQLDEBUG messages are written.
	 */
	public boolean isSqldebugEnabled() {
		return isOn(SQLDEBUG);
	}

	public void debug(Object msg) {
		if (isDebugEnabled()) {
			// forcedLog skips log4j's own level check, which a message let through only by the
			// trace level would fail.
			forcedLog(Logger.class.getName(), Level.DEBUG, msg, null);
		}
	}

	/**
	 * Writes a DEBUG message made by String.format from the format and arguments.
	 */
	public void debug(String format, Object... args) {
		if (isDebugEnabled()) {
			// Formatting happens only for messages that are written.
			forcedLog(Logger.class.getName(), Level.DEBUG, String.format(format, args), null);
		}
	}

	/**
	 * Writes a VERBOSE message.
	 */
	public void verbose(Object msg) {
		if (isVerboseEnabled()) {
			forcedLog(Logger.class.getName(), VERBOSE, msg, null);
		}
	}

	/**
	 * Writes a VERBOSE message with an exception.
	 */
	public void verbose(Object msg, Throwable t) {
		if (isVerboseEnabled()) {
			forcedLog(Logger.class.getName(), VERBOSE, msg, t);
		}
	}

	/**
	 * Writes a SQLDEBUG message.
	 */
	public void sqldebug(Object msg) {
		if (isSqldebugEnabled()) {
			forcedLog(Logger.class.getName(), SQLDEBUG, msg, null);
		}
	}

	public void error(Object msg) {
		if (msg instanceof Throwable) {
			// A Throwable is written as its message with its stack trace attached.
			super.error(((Throwable) msg).getMessage(), (Throwable) msg);
		} else {
			super.error(msg);
		}
	}

	/**
	 * Starts a named timer for this thread.
	 */
	public void beginTimer(String name) {
		// Beginning a name that is already running restarts it.
		TIMERS.get().put(getName() + "." + name, System.currentTimeMillis());
	}

	/**
	 * Ends a named timer and writes its time at VERBOSE.
	 */
	public void endTimer(String name) {
		// Removed even when VERBOSE is off, so the thread's map does not keep it. An unknown or
		// already ended timer writes nothing.
		Long start = TIMERS.get().remove(getName() + "." + name);
		if (start != null && isVerboseEnabled()) {
			verbose("Timer " + name + ": " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	/**
	 * Level's constructor is protected, so a subclass is needed to make the new levels.
	 */
	private static class YFCLevel extends Level {
		YFCLevel(int level, String name, int syslog) {
			super(level, name, syslog);
		}
	}
}
