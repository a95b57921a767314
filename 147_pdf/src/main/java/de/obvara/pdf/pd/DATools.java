package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and edits the font and color operators of a default appearance string (/DA) of form
 * fields, e.g. "/Helv 12 Tf 0 g".
 */
final class DATools {

	private static final String OP_TF = "Tf"; //$NON-NLS-1$

	private static final String[] COLOR_OPS = { "g", "rg", "k" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static String format(float value) {
		// Whole numbers drop the fraction, e.g. 12.0 gives "12". Locale.ROOT keeps '.' as the
		// separator for others, e.g. "0.5".
		if (value == Math.rint(value)) {
			return Integer.toString((int) value);
		}
		return String.format(Locale.ROOT, "%s", value); //$NON-NLS-1$
	}

	/**
	 * The text color components of <code>da</code>, or null.
	 */
	static float[] getColor(String da) {
		List<String> tokens = tokenize(da);
		int index = indexOfColor(tokens);
		if (index < 0) {
			return null;
		}
		// Operands precede the operator: for "/Helv 12 Tf 0 0 1 rg" the index is 6 and the count
		// 3, giving 0, 0, 1.
		int count = operandCount(tokens.get(index));
		float[] result = new float[count];
		for (int i = 0; i < count; i++) {
			result[i] = parse(tokens.get(index - count + i));
		}
		return result;
	}

	/**
	 * The font resource name (without "/") of <code>da</code>, or null.
	 */
	static String getFontName(String da) {
		List<String> tokens = tokenize(da);
		int index = tokens.lastIndexOf(OP_TF);
		// The font name is two tokens before the last Tf, e.g. "/Helv 12 Tf" gives "Helv".
		if (index < 2 || !tokens.get(index - 2).startsWith("/")) { //$NON-NLS-1$
			return null;
		}
		return tokens.get(index - 2).substring(1);
	}

	/**
	 * The font size of <code>da</code> (0 if none).
	 */
	static float getFontSize(String da) {
		List<String> tokens = tokenize(da);
		int index = tokens.lastIndexOf(OP_TF);
		if (index < 2) {
			return 0;
		}
		return parse(tokens.get(index - 1));
	}

	private static int indexOfColor(List<String> tokens) {
		// Searching backward makes the last color operator win; i >= count ensures enough tokens
		// precede it.
		for (int i = tokens.size() - 1; i >= 0; i--) {
			int count = operandCount(tokens.get(i));
			if (count > 0 && i >= count) {
				return i;
			}
		}
		return -1;
	}

	private static String join(List<String> tokens) {
		StringBuilder sb = new StringBuilder();
		for (String token : tokens) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(token);
		}
		return sb.toString();
	}

	private static int operandCount(String operator) {
		if (COLOR_OPS[0].equals(operator)) {
			return 1;
		}
		if (COLOR_OPS[1].equals(operator)) {
			return 3;
		}
		if (COLOR_OPS[2].equals(operator)) {
			return 4;
		}
		return 0;
	}

	private static float parse(String token) {
		try {
			return Float.parseFloat(token);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * <code>da</code> with the text color replaced by <code>color</code> (1, 3 or 4 components).
	 */
	static String setColor(String da, float[] color) {
		List<String> tokens = tokenize(da);
		int index = indexOfColor(tokens);
		if (index >= 0) {
			int count = operandCount(tokens.get(index));
			// count + 1 removals at the same index drop the operands and then the operator, e.g. 4
			// removals for "rg".
			for (int i = 0; i <= count; i++) {
				tokens.remove(index - count);
			}
		}
		if (color != null && color.length > 0) {
			// Two components fall back to "g" with the first only; more than four use the first
			// four.
			String operator = color.length >= 4 ? COLOR_OPS[2] : (color.length >= 3 ? COLOR_OPS[1] : COLOR_OPS[0]);
			int count = operandCount(operator);
			for (int i = 0; i < count; i++) {
				tokens.add(format(color[i]));
			}
			tokens.add(operator);
		}
		return join(tokens);
	}

	/**
	 * <code>da</code> with the font resource name replaced by <code>name</code>.
	 */
	static String setFontName(String da, String name) {
		List<String> tokens = tokenize(da);
		int index = tokens.lastIndexOf(OP_TF);
		if (index >= 2) {
			tokens.set(index - 2, "/" + name); //$NON-NLS-1$
		} else {
			// Without a Tf operator one is prepended, with size 0.
			tokens.add(0, "/" + name); //$NON-NLS-1$
			tokens.add(1, "0"); //$NON-NLS-1$
			tokens.add(2, OP_TF);
		}
		return join(tokens);
	}

	/**
	 * <code>da</code> with the font size replaced by <code>size</code>.
	 */
	static String setFontSize(String da, float size) {
		List<String> tokens = tokenize(da);
		int index = tokens.lastIndexOf(OP_TF);
		if (index >= 2) {
			tokens.set(index - 1, format(size));
		} else {
			// Without a Tf operator "/Helv <size> Tf" is prepended.
			tokens.add(0, "/Helv"); //$NON-NLS-1$
			tokens.add(1, format(size));
			tokens.add(2, OP_TF);
		}
		return join(tokens);
	}

	private static List<String> tokenize(String da) {
		List<String> tokens = new ArrayList<String>();
		if (da == null) {
			return tokens;
		}
		// Trimming keeps split from yielding a leading empty token; an empty string still yields
		// one, hence the length check.
		for (String token : da.trim().split("\\s+")) { //$NON-NLS-1$
			if (token.length() > 0) {
				tokens.add(token);
			}
		}
		return tokens;
	}

	private DATools() {
	}
}
