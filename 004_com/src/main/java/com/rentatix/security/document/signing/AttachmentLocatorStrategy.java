/*
 * Derives where a signature is written as a separate attachment next to its source. The static
 * create reads append, overwrite, replaceExtension and the extension from the arguments into one
 * strategy object. createTarget then uses the source's parent and a derived name.
 * createDefaultName builds that name. createChild either asks the parent for a child of that name
 * or, with no parent, makes an in-memory ByteArrayLocator. Source deletion is a no-op here.
 */
package com.rentatix.security.document.signing;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

public class AttachmentLocatorStrategy extends
		SignatureLocatorCreationStrategy {

	/**
	 * When true, the source's typed name goes through FileTools.getBaseName before the extension
	 * is added, instead of keeping the typed name whole.
	 */
	private boolean replaceExtension = false;

	private String extension;

	/**
	 * These field defaults apply only to instances built without create(), which reads append with
	 * a default of true.
	 */
	private boolean append = false;

	private boolean overwrite = false;

	/**
	 * The extension has no default here: if the locatorExtension argument is missing or empty, the
	 * field stays null.
	 */
	public static final AttachmentLocatorStrategy create(IArgs args) {
		AttachmentLocatorStrategy token = new AttachmentLocatorStrategy();
		token.setAppend(isAppend(args));
		token.setOverwrite(isOverwrite(args));
		token.setReplaceExtension(isReplaceExtension(args));
		token.setExtension(getLocatorExtension(args, null));
		return token;
	}

	/**
	 * The default extension for the attachment
	 * 
	 * @see IDocumentSigner#ARG_LOCATOREXTENSION
	 * 
	 * @param args
	 * @param defaultValue
	 * @return
	 */
	public static String getLocatorExtension(IArgs args, String defaultValue) {
		String value = ArgTools.getString(args,
				IDocumentSigner.ARG_LOCATOREXTENSION, null);
		if (!StringTools.isEmpty(value)) {
			return value;
		}
		return defaultValue;
	}

	/**
	 * The default behavior if several attachments are created
	 * 
	 * @see IDocumentSigner#ARG_APPEND
	 * 
	 * @param args
	 * @return
	 */
	public static boolean isAppend(IArgs args) {
		return ArgTools.getBool(args,
				IDocumentSigner.ARG_APPEND, true);
	}

	/**
	 * Should the signature be saved overriding an existing attachment
	 * 
	 * @see IDocumentSigner#ARG_OVERWRITE
	 * 
	 * @param args
	 * @return
	 */
	public static boolean isOverwrite(IArgs args) {
		return ArgTools.getBool(args,
				IDocumentSigner.ARG_OVERWRITE, false);
	}

	/**
	 * Should the source's extension be replaced by the new extension
	 * 
	 * @see IDocumentSigner#ARG_REPLACEEXTENSION
	 * @param args
	 * @return
	 */
	public static boolean isReplaceExtension(IArgs args) {
		return ArgTools.getBool(args,
				IDocumentSigner.ARG_REPLACEEXTENSION, false);
	}

	public AttachmentLocatorStrategy() {
		super();
	}

	@Override
	protected ILocator createChild(ILocator parent, ILocator source) {
		// Derives the child's name from the source, so the parent only decides where the
		// attachment is placed.
		return createChild(parent, createDefaultName(source));
	}

	protected ILocator createChild(ILocator parent, String name) {
		ILocator result;
		// A null parent happens when createTarget gets a null source or a source without a parent.
		if (parent == null) {
			// no parent set -> create only the file (and keep it in memory)
			result = new ByteArrayLocator(null, name);
		} else {
			result = parent.getChild(name);
		}
		return result;
	}

	/**
	 * Example: a source with typed name "contract.pdf" and extension "p7s" gives
	 * "contract.pdf.p7s" when replaceExtension is false. A null source gives "doc.p7s".
	 */
	protected String createDefaultName(ILocator source) {
		String result;
		if (source == null) {
			result = "doc." + getExtension();
		} else {
			String typedName = source.getTypedName();
			if (isReplaceExtension()) {
				result = FileTools
						.getBaseName(typedName) + "." + getExtension();
			} else {
				result = typedName + "." + getExtension();
			}
		}
		return result;
	}

	protected ILocator createTarget(ILocator source) {
		String name = createDefaultName(source);
		ILocator parent = null;
		// With no source the parent stays null, so createChild returns an in-memory locator
		// instead of touching storage.
		if (source != null) {
			parent = source.getParent();
		}
		return createChild(parent, name);
	}

	/**
	 * Because this is empty, the deleteSource argument has no effect when a signer uses this
	 * strategy.
	 */
	protected void deleteSource(ILocator source, ILocator target) {
		// nothing
	}

	public String getExtension() {
		return extension;
	}

	public boolean isAppend() {
		return append;
	}

	/**
	 * Unique targets are requested only when both append and overwrite are false. With the
	 * defaults create() reads (append true), this is false.
	 */
	@Override
	protected boolean isCreateUnique() {
		return !isAppend() && !isOverwrite();
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public boolean isReplaceExtension() {
		return replaceExtension;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setReplaceExtension(boolean replaceExtension) {
		this.replaceExtension = replaceExtension;
	}
}
