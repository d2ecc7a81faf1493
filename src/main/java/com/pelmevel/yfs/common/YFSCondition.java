package com.pelmevel.yfs.common;

import com.pelmevel.shared.dbclasses.YFS_ConditionDBHome;
import com.pelmevel.shared.dbi.YFS_Condition;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates conditions (YFS_CONDITION rows) against named values. A condition's CONDITION_VALUE
 * is an expression over the names of the values: comparisons `Name op value` with op one of
 * = != &lt;&gt; &lt; &lt;= &gt; &gt;= and value a quoted text ('..' or "..") or a number, joined
 * by AND and OR (AND binds tighter) and grouped in parentheses. A comparison is numeric when both
 * sides read as numbers, else it compares the texts; a name without a value is the empty text.
 * A void condition key or expression always matches.
 */
public class YFSCondition {

	private static final YFCLogCategory cat = YFCLogCategory.instance(YFSCondition.class);

	/**
	 * Tells whether the values match the condition with the key. level is the nesting level of
	 * the check (0 for a check of its own) and dataText the values as text; both only go to the
	 * log. A key that names no condition raises YFS10001; an expression that cannot be read raises
	 * YFS10002.
	 */
	public boolean checkMatch(YFSContext ctx, YFCDataBuf data, int level, String dataText, String conditionKey) {
		// A void key matches without reading the condition table.
		if (YFCObject.isVoid(conditionKey)) {
			return true;
		}
		YFS_Condition condition = YFS_ConditionDBHome.getInstance().selectWithPK(ctx, conditionKey);
		if (condition == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("ConditionKey", conditionKey);
			throw ex;
		}
		String expression = condition.getCondition_Value();
		// A new Parser is made for every check. An unclosed quote already raises YFS10002 while it
		// tokenizes, before evaluation.
		boolean match = YFCObject.isVoid(expression) || new Parser(expression, data).evaluate();
		if (cat.isDebugEnabled()) {
			cat.debug("level " + level + ": condition " + condition.getCondition_Id() + " [" + expression + "] on " + dataText + " -> " + match);
		}
		return match;
	}

	/**
	 * Reads and evaluates one expression over the values.
	 */
	private static class Parser {
		private final String expression;
		private final YFCDataBuf data;
		private final List<String> tokens = new ArrayList<String>();
		private int pos;

		Parser(String expression, YFCDataBuf data) {
			this.expression = expression;
			this.data = data;
			tokenize();
		}

		boolean evaluate() {
			boolean result = or();
			// Tokens left over after a full expression make it unreadable. For example, "A = 1 B"
			// raises YFS10002.
			if (pos < tokens.size()) {
				throw error();
			}
			return result;
		}

		private boolean or() {
			boolean result = and();
			while (pos < tokens.size() && "OR".equalsIgnoreCase(tokens.get(pos))) {
				pos++;
				// The right operand is always parsed, even when the result is already known, so
				// the whole expression is checked for syntax.
				boolean right = and();
				result = result || right;
			}
			return result;
		}

		private boolean and() {
			boolean result = factor();
			while (pos < tokens.size() && "AND".equalsIgnoreCase(tokens.get(pos))) {
				pos++;
				// Parsed without short-circuit, for the same reason as in or().
				boolean right = factor();
				result = result && right;
			}
			return result;
		}

		private boolean factor() {
			if ("(".equals(peek())) {
				pos++;
				boolean result = or();
				if (!")".equals(next())) {
					throw error();
				}
				return result;
			}
			// Name, operator and value are taken by position. One missing at the end comes back as
			// null and raises YFS10002.
			String name = next();
			String op = next();
			String value = next();
			if (name == null || op == null || value == null || !isOperator(op)) {
				throw error();
			}
			return compare(data.getValue(name), op, unquote(value));
		}

		private boolean compare(String left, String op, String right) {
			int c;
			// A missing value reads as "", which is not a number, so it compares as text. "Qty >
			// 0" with no Qty is false because "" sorts before "0". Numbers compare by value: "10"
			// > "9" is true here, though it is false as text.
			Double l = number(left == null ? "" : left);
			Double r = number(right);
			if (l != null && r != null) {
				c = Double.compare(l, r);
			} else {
				c = (left == null ? "" : left).compareTo(right);
			}
			switch (op) {
			case "=":
				return c == 0;
			case "!=":
			case "<>":
				return c != 0;
			case "<":
				return c < 0;
			case "<=":
				return c <= 0;
			case ">":
				return c > 0;
			// Only >= reaches this branch, because factor() rejects every operator that isOperator
			// does not list.
			default:
				return c >= 0;
			}
		}

		private static boolean isOperator(String op) {
			return op.equals("=") || op.equals("!=") || op.equals("<>") || op.equals("<") || op.equals("<=") || op.equals(">") || op.equals(">=");
		}

		private static Double number(String s) {
			try {
				// Surrounding spaces are ignored, and any form Double.valueOf reads counts as a
				// number, such as "1e3" or "1.0".
				return Double.valueOf(s.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}

		private static String unquote(String token) {
			// Tokens are never empty. A quoted token always carries both quotes, so stripping one
			// character from each end leaves its text.
			char c = token.charAt(0);
			return c == '\'' || c == '"' ? token.substring(1, token.length() - 1) : token;
		}

		private String peek() {
			return pos < tokens.size() ? tokens.get(pos) : null;
		}

		private String next() {
			return pos < tokens.size() ? tokens.get(pos++) : null;
		}

		private YFCException error() {
			YFCException ex = new YFCException("YFS10002");
			ex.setAttribute("Condition", expression);
			return ex;
		}

		/**
		 * Splits the expression into names and numbers, quoted texts, operators and parentheses.
		 */
		private void tokenize() {
			int i = 0;
			int n = expression.length();
			while (i < n) {
				char c = expression.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '(' || c == ')') {
					tokens.add(String.valueOf(c));
					i++;
				} else if (c == '\'' || c == '"') {
					// Quotes have no escape, so a quoted text cannot contain its own quote
					// character. An unclosed quote raises YFS10002.
					int end = expression.indexOf(c, i + 1);
					if (end < 0) {
						throw error();
					}
					tokens.add(expression.substring(i, end + 1));
					i = end + 1;
				} else if ("=!<>".indexOf(c) >= 0) {
					int end = i + 1;
					// Makes the two-character operators !=, <=, >= and <>. A leading = always
					// stays one character, so "==" gives two "=" tokens. Pairs such as ">>" are
					// rejected later by isOperator.
					if (end < n && "=>".indexOf(expression.charAt(end)) >= 0 && c != '=') {
						end++;
					}
					tokens.add(expression.substring(i, end));
					i = end;
				} else {
					int end = i;
					// A word ends at whitespace, a parenthesis, a quote or an operator character,
					// so "Qty>=5" splits into Qty, >= and 5. AND and OR are words and are matched
					// ignoring case.
					while (end < n && !Character.isWhitespace(expression.charAt(end)) && "()'\"=!<>".indexOf(expression.charAt(end)) < 0) {
						end++;
					}
					tokens.add(expression.substring(i, end));
					i = end;
				}
			}
		}
	}
}
