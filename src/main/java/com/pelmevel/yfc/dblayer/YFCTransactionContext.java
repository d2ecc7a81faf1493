package com.pelmevel.yfc.dblayer;

/**
 * The context whose transaction the current thread works in. set makes a context current and
 * returns a token; remove(token) makes the context current before that set again, so sets can
 * be nested.
 */
public class YFCTransactionContext {

	private static final YFCTransactionContext _instance = new YFCTransactionContext();

	private final ThreadLocal<YFCDBContext> current = new ThreadLocal<YFCDBContext>();

	/**
	 * The single instance.
	 */
	public static YFCTransactionContext getInstance() {
		return _instance;
	}

	/**
	 * Makes the context current for the thread; returns the token to pass to remove.
	 */
	public Object set(YFCDBContext ctx) {
		// The token keeps the context that was current before, so nested sets undo in reverse
		// order.
		Token token = new Token(current.get());
		current.set(ctx);
		return token;
	}

	/**
	 * Makes the context that was current before the set of the token current again.
	 */
	public void remove(Object token) {
		YFCDBContext previous = token instanceof Token ? ((Token) token).previous : null;
		// If nothing was current before, or the token did not come from set, the thread's slot is
		// cleared rather than set to null.
		if (previous == null) {
			current.remove();
		} else {
			current.set(previous);
		}
	}

	private static final class Token {
		private final YFCDBContext previous;

		Token(YFCDBContext previous) {
			this.previous = previous;
		}
	}
}
