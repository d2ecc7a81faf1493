/*
 * Wraps a YFCLogCategory so that callers can pass a message as several objects, which are joined
 * into one string only when needed. Each level has a plain form that joins parts directly and a
 * p-suffixed form that puts the pad between them. Overloads taking a message and a throwable
 * reorder their arguments into the throwable-first form. The verbose, debug, info and sqldebug
 * methods check their level before merging, but the warn and error methods merge and forward
 * without such a check.
 */
package com.pelmevel.ssi.logging;

import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.Arrays;

public class SSILogCategory {
  private static final String defaultPad = " : ";
  private final YFCLogCategory inner;
  /**
   * Separator placed between message parts by the p-suffixed methods; defaults to " : ".
   */
  private final String pad;

  public SSILogCategory(String name) {
    this(name, defaultPad);
  }

  public SSILogCategory(String name, String pad) {
    this(new YFCLogCategory(name), pad);
  }
  
  public SSILogCategory(YFCLogCategory cat, String pad) {
		inner = cat;
		this.pad = pad;
	}

  public static SSILogCategory instance(Class<?> clazz, String pad) {
    return new SSILogCategory(YFCLogCategory.instance(clazz), pad);
  }

  public static SSILogCategory instance(Class<?> clazz) {
    return instance(clazz, defaultPad);
  }

  public static SSILogCategory instance(String name, String pad) {
    return new SSILogCategory(YFCLogCategory.instance(name), pad);
  }

  public static SSILogCategory instance(String name) {
    return instance(name, defaultPad);
  }

  /**
   * Joins message parts into one string and returns null for a null or empty array. Example: the
   * parts "Index", 5 and null, with withPad true and the default pad, give "Index : 5 : null";
   * with withPad false they give "Index5null".
   */
  private String merge(Object[] msgs, boolean withPad) {
    if (msgs == null) {
      return null;
    }

    if (msgs.length == 0) {
      return null;
    }

    final StringBuffer sb = new StringBuffer();

    boolean first = true;

    for (Object m : msgs) {
      // The pad goes between parts only, never before the first one.
      if (first) {
        first = false;
      } else if (withPad) {
        sb.append(pad);
      }

      // A null part appends the text "null", as StringBuffer.append does for a null Object.
      if (m == null) {
        sb.append(m);
      } else if (m instanceof PLTQueryBuilder) {
        // Query builders are shown by their readable where clause rather than by their toString.
        PLTQueryBuilder builder = (PLTQueryBuilder) m;
        sb.append(builder.getReadableWhereClause());
      } else if (m instanceof Object[]) {
        // Only object arrays print as lists; primitive arrays are appended as they are.
        sb.append(Arrays.asList((Object[]) m));
      } else {
        sb.append(m);
      }
    }

    return sb.toString();
  }

  public void verbose(Exception ex) {
    if (inner.isVerboseEnabled()) {
      inner.verbose(ex);
    }
  }

  public void verbose(Object... msgs) {
    if (inner.isVerboseEnabled()) {
      // Merging happens inside the level check, so the cost of joining parts is paid only when the
      // message will actually be logged.
      inner.verbose(merge(msgs, false));
    }
  }

  public void verbosep(Object... msgs) {
    if (inner.isVerboseEnabled()) {
      inner.verbose(merge(msgs, true));
    }
  }

  public void verbose(String msg, Exception ex) {
    // Resolves to verbose(Exception, Object...), so msg becomes the single message part.
    verbose(ex, msg);
  }

  public void verbose(Object msg, Exception ex) {
    verbose(ex, msg);
  }

  public void verbose(Exception th, Object... msgs) {
    if (inner.isVerboseEnabled()) {
      inner.verbose(merge(msgs, false), th);
    }
  }

  public void verbosep(Exception th, Object... msgs) {
    if (inner.isVerboseEnabled()) {
      inner.verbose(merge(msgs, true), th);
    }
  }

  public void debug(Object... msgs) {
    if (inner.isDebugEnabled()) {
      inner.debug(merge(msgs, false));
    }
  }

  public void debug(String msg, Throwable th) {
    debug(th, msg);
  }

  public void debug(Object msg, Throwable th) {
    debug(th, msg);
  }

  public void debugp(Object... msgs) {
    if (inner.isDebugEnabled()) {
      inner.debug(merge(msgs, true));
    }
  }

  public void debug(Throwable th, Object... msgs) {
    if (inner.isDebugEnabled()) {
      inner.debug(merge(msgs, false), th);
    }
  }

  public void debugp(Throwable th, Object... msgs) {
    if (inner.isDebugEnabled()) {
      inner.debug(merge(msgs, true), th);
    }
  }

  public void info(Object... msgs) {
    if (inner.isInfoEnabled()) {
      inner.info(merge(msgs, false));
    }
  }

  public void infop(Object... msgs) {
    if (inner.isInfoEnabled()) {
      inner.info(merge(msgs, true));
    }
  }

  public void info(String msg, Throwable th) {
    info(th, msg);
  }

  public void info(Object msg, Throwable th) {
    info(th, msg);
  }

  public void info(Throwable th, Object... msgs) {
    if (inner.isInfoEnabled()) {
      inner.info(merge(msgs, false), th);
    }
  }

  public void infop(Throwable th, Object... msgs) {
    if (inner.isInfoEnabled()) {
      inner.info(merge(msgs, true), th);
    }
  }

  public void warn(Object o, Throwable th) {
    // Resolves to warn(Throwable, Object...), as does the String overload below, so either message
    // type ends up as the only merged part.
    warn(th, o);
  }

  public void warn(String msg, Throwable th) {
    warn(th, msg);
  }

  public void warn(Object... msgs) {
    inner.warn(merge(msgs, false));
  }

  public void warnp(Object... msgs) {
    inner.warn(merge(msgs, true));
  }

  public void warn(Throwable th, Object... msgs) {
    inner.warn(merge(msgs, false), th);
  }

  public void warnp(Throwable th, Object... msgs) {
    inner.warn(merge(msgs, true), th);
  }

  public void warn(String msg, YFCException ex) {
    // This overload hands the string and exception straight to the wrapped category without
    // merging.
    inner.warn(msg, ex);
  }

  public void error(Exception ex) {
    inner.error(ex);
  }

  public void error(Object msg, Throwable th) {
    error(th, msg);
  }

  public void error(String msg, Throwable th) {
    error(th, msg);
  }

  public void error(Object... msgs) {
    inner.error(merge(msgs, false));
  }

  public void errorp(Object... msgs) {
    inner.error(merge(msgs, true));
  }

  public void error(Throwable th, Object... msgs) {
    inner.error(merge(msgs, false), th);
  }

  public void errorp(Throwable th, Object... msgs) {
    inner.error(merge(msgs, true), th);
  }

  public void beginTimer(String name) {
    // Timer calls are forwarded without any level check here.
    inner.beginTimer(name);
  }

  public void endTimer(String name) {
    inner.endTimer(name);
  }

  public void sqldebug(String msg) {
    // The single-string form skips merging and passes msg on as it is.
    if (inner.isSqldebugEnabled()) {
      inner.sqldebug(msg);
    }
  }

  public void sqldebug(Object... msgs) {
    if (inner.isSqldebugEnabled()) {
      inner.sqldebug(merge(msgs, false));
    }
  }

  public void sqldebugp(Object... msgs) {
    if (inner.isSqldebugEnabled()) {
      inner.sqldebug(merge(msgs, true));
    }
  }

  public boolean isVerboseEnabled() {
    return inner.isVerboseEnabled();
  }

  public boolean isDebugEnabled() {
    return inner.isDebugEnabled();
  }

  public boolean isSqldebugEnabled() {
    return inner.isSqldebugEnabled();
  }

  /**
   * Reports the wrapped category's timer setting; beginTimer and endTimer here do not consult it.
   */
  public boolean isTimerEnabled() {
    return inner.isTimerEnabled();
  }
}
