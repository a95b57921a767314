/*
 * Runs as a document processor that reads tags from every source whose name ends with a configured
 * extension, and leaves the parsing to subclasses through extractTags(InputStream). basicRun first
 * scans the locators passed in the arguments, then the attachments returned by AttachmentTools,
 * and then signals ok. Each matching source is opened as a stream, parsed, and closed again. A
 * read failure is logged for that source and does not stop the scan.
 */
package com.rentatix.application.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.attachment.Attachment;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.converter.ConverterTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class AttachmentBasedTagDetector extends CommonDocumentProcessor {
	/**
	 * A list of locators (or something that's convertible to an
	 * {@link ILocator}) to process.
	 */
	public static final String ARG_ATTACHMENTS = "attachments";

	/**
	 * The extension (that is, the attachment key) this detector searches for.
	 */
	public static final String ARG_EXTENSION = "extension";

	private final static ILogger Log = PACKAGE.Log;

	public AttachmentBasedTagDetector(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected final void basicRun() throws Exception {
		super.basicRun();
		// When the arguments have no extension entry, the subclass's getDefaultExtension value is
		// used.
		String extension = ArgTools.getString(getArgs(), ARG_EXTENSION, getDefaultExtension());
		// Every entry of the attachments argument is converted to an ILocator. These explicit
		// sources are scanned before the ones from AttachmentTools.
		List<ILocator> locatorAttachments = ConverterTools.convertAll(getArgs().get(ARG_ATTACHMENTS), ILocator.class);
		extractTags(locatorAttachments, extension);
		Attachment[] attachments = AttachmentTools.getAttachments();
		extractTags(attachments, extension);
		ok();
	}

	protected void extractTags(Attachment[] attachments, String extension) {
		for (Attachment attachment : attachments) {
			// Matching is a plain suffix test on the key, so extension "xml" accepts both
			// "lease.xml" and "leasexml".
			if (!attachment.getKey().endsWith(extension)) {
				continue;
			}
			Object attached = attachment.getAttached();
			InputStream is = null;
			try {
				// An attachment can be backed by a File, an ILocator or an ILocatorSupport. For
				// any other attached object the stream stays null and is still passed to
				// extractTags.
				if (attached instanceof File) {
					is = new FileInputStream((File) attached);
				} else if (attached instanceof ILocator) {
					is = ((ILocator) attached).getInputStream();
				} else if (attached instanceof ILocatorSupport) {
					is = ((ILocatorSupport) attached).getLocator().getInputStream();
				}
				extractTags(is);
				Log.log(Level.INFO, "read tags from attachment '" + attachment.getKey() + "'");
			} catch (Exception ex) {
				// Any exception while opening or parsing is caught here. Only the key is logged,
				// and the loop goes on with the next attachment.
				Log.log(Level.WARN, "can't read from attachment '" + attachment.getKey() + "'");
			} finally {
				StreamTools.close(is);
			}
		}
	}

	/**
	 * Extract tags from specified stream.
	 *
	 * @param is
	 *            Stream to extract from.
	 * @throws IOException
	 */
	protected abstract void extractTags(InputStream is) throws IOException;

	protected void extractTags(List<ILocator> locatorAttachments, String extension) {
		for (ILocator attachment : locatorAttachments) {
			if (!attachment.getTypedName().endsWith(extension)) {
				continue;
			}
			InputStream is = null;
			try {
				is = attachment.getInputStream();
				extractTags(is);
				Log.log(Level.INFO, "read tags from attachment '" + attachment.getTypedName() + "'");
			} catch (Exception ex) {
				Log.log(Level.WARN, "can't read from attachment '" + attachment.getTypedName() + "'");
			} finally {
				StreamTools.close(is);
			}
		}
	}

	protected abstract String getDefaultExtension();
}
