/*
 * Holds an optional title and text for display. The getters turn unset values into empty strings,
 * while the pretty printer leaves unset values out.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IInfo;
import de.obvara.tools.string.IPrettyPrintable;
import de.obvara.tools.string.PrettyPrinter;

public class Info implements IInfo, IPrettyPrintable {

	private String title;

	private String text;

	public Info() {
		super();
	}

	public Info(String title) {
		super();
		this.title = title;
	}

	public Info(String title, String text) {
		super();
		this.title = title;
		this.text = text;
	}

	@Override
	public String getText() {
		if (text == null) {
			return "";
		}
		return text;
	}

	@Override
	public String getTitle() {
		if (title == null) {
			return "";
		}
		return title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void toString(PrettyPrinter printer) {
		// Tests the fields rather than the getters, so an unset value is left out but an empty
		// string that was set is printed.
		if (title != null) {
			printer.appendMember("title", title, null);
		}
		if (text != null) {
			printer.appendMember("text", text, null);
		}
	}

}
