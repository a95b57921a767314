/*
 * Groups IInfo entries under a title, with title and text labels for display. Unless set
 * beforehand, the labels are read from the package message bundle on first access and then cached.
 * Infos keep insertion order; getInfos returns a copy, while iterator walks the held list.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IInfo;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.IPrettyPrintable;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InfoSet implements IInfoSet, IPrettyPrintable {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String title;

	private String titleLabel;

	private String textLabel;

	private List<IInfo> infos = new ArrayList<IInfo>();

	public InfoSet() {
		super();
	}

	public InfoSet(String pTitle) {
		super();
		this.title = pTitle;
	}

	public void addInfo(IInfo info) {
		infos.add(info);
	}

	public void addInfos(IInfoSet infoSet) {
		// A null set adds nothing; otherwise every entry is appended in infoSet's iteration order.
		if (infoSet == null) {
			return;
		}
		for (IInfo info : infoSet) {
			addInfo(info);
		}
	}

	/**
	 * @return Returns the infos.
	 */
	@Override
	public List<IInfo> getInfos() {
		// A copy, so callers cannot change the held infos through it, unlike iterator.
		return new ArrayList<IInfo>(infos);
	}

	@Override
	public String getTextLabel() {
		// Read from the bundle only while the field is null and then kept. setTextLabel overrides
		// it at any time, and setting null makes the next call read the bundle again.
		if (textLabel == null) {
			textLabel = Msg.getString("InfoSet.TextLabel");
		}
		return textLabel;
	}

	@Override
	public String getTitle() {
		if (title == null) {
			return "";
		}
		return title;
	}

	@Override
	public String getTitleLabel() {
		// Cached like the text label; setTitleLabel overrides it, and null triggers a fresh bundle
		// lookup.
		if (titleLabel == null) {
			titleLabel = Msg.getString("InfoSet.TitleLabel");
		}
		return titleLabel;
	}

	@Override
	public Iterator<IInfo> iterator() {
		return infos.iterator();
	}

	public void setTextLabel(String pTextLabel) {
		this.textLabel = pTextLabel;
	}

	public void setTitle(String pTitle) {
		this.title = pTitle;
	}

	public void setTitleLabel(String pTitleLabel) {
		this.titleLabel = pTitleLabel;
	}

	@Override
	public int size() {
		return infos.size();
	}

	public void toString(PrettyPrinter printer) {
		// Prints the raw fields, so labels appear only after they were set or loaded by their
		// getters; infos are left out when empty.
		if (title != null) {
			printer.appendMember("title", title, null);
		}
		if (titleLabel != null) {
			printer.appendMember("titleLabel", titleLabel, null);
		}
		if (textLabel != null) {
			printer.appendMember("textLabel", textLabel, null);
		}
		if (!infos.isEmpty()) {
			printer.appendMembers("infos", infos);
		}
	}
}
