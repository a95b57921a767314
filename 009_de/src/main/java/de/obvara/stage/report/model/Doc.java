package de.obvara.stage.report.model;

import de.obvara.document.model.IDocument;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.util.Date;

/**
 * The validated document itself: its name, full name, type and modification date.
 */
public class Doc {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public String name;

	public String fullName;

	public String type;

	public String modDate;

	public Doc(IDocument document) {
		super();
		ILocator locator = document.getLocator();
		this.name = locator.getTypedName();
		this.fullName = locator.getFullName();
		// A document without a type gets an empty type text.
		this.type = document.getType() == null ? "" : document.getType().getId();
		this.modDate = Msg.getString("report.NotAvailable");
		// Only a locator naming an existing regular file gives a date; any other keeps the not
		// available text.
		File file = new File(locator.getFullName());
		if (file.isFile()) {
			this.modDate = Report.DATE_FORMAT.format(new Date(file.lastModified()));
		}
	}
}
