package de.obvara.security.processor.signature;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

/**
 * Places a signature beside its source, named after the source with an own extension (for
 * example "a.pdf.p7s").
 */
public class AttachmentLocatorStrategy extends SignatureLocatorCreationStrategy {

	/**
	 * Built from the signer arguments.
	 */
	public static final AttachmentLocatorStrategy create(IArgs args) {
		AttachmentLocatorStrategy strategy = new AttachmentLocatorStrategy();
		strategy.setAppend(isAppend(args));
		strategy.setOverwrite(isOverwrite(args));
		strategy.setReplaceExtension(isReplaceExtension(args));
		// No default is passed here, so the extension stays null unless locatorExtension is given.
		strategy.setExtension(getLocatorExtension(args, null));
		return strategy;
	}

	/**
	 * The extension for the attachment; an empty value counts as absent.
	 */
	public static String getLocatorExtension(IArgs args, String defaultValue) {
		String value = ArgTools.getString(args, CommonDocumentSigner.ARG_LOCATOREXTENSION, null);
		// A null or empty argument falls back to defaultValue; for example, locatorExtension ""
		// with default "p7s" gives "p7s".
		if (!StringTools.isEmpty(value)) {
			return value;
		}
		return defaultValue;
	}

	/**
	 * Whether several signatures may share one target; true unless turned off.
	 */
	public static boolean isAppend(IArgs args) {
		// Falls back to DEFAULT_APPEND, which is true, so appending is on unless the argument
		// turns it off.
		return ArgTools.getBool(args, CommonDocumentSigner.ARG_APPEND,
				CommonDocumentSigner.DEFAULT_APPEND);
	}

	/**
	 * Whether an existing target is overwritten.
	 */
	public static boolean isOverwrite(IArgs args) {
		return ArgTools.getBool(args, CommonDocumentSigner.ARG_OVERWRITE, false);
	}

	/**
	 * Whether the source's extension is replaced by the new extension.
	 */
	public static boolean isReplaceExtension(IArgs args) {
		return ArgTools.getBool(args, CommonDocumentSigner.ARG_REPLACEEXTENSION, false);
	}

	private boolean append = false;

	private String extension;

	private boolean overwrite = false;

	private boolean replaceExtension = false;

	public AttachmentLocatorStrategy() {
		super();
	}

	@Override
	protected ILocator createChild(ILocator parent, ILocator source) {
		// Inside a target directory the child is named from the source. For example, with
		// extension "p7s" and source "a.pdf", the directory gets the child "a.pdf.p7s".
		return createChild(parent, createDefaultName(source));
	}

	/**
	 * Without a parent the result lives only in memory.
	 */
	protected ILocator createChild(ILocator parent, String name) {
		if (parent == null) {
			return new ByteArrayLocator(null, name);
		}
		return parent.getChild(name);
	}

	/**
	 * With extension "p7s", source "a.pdf" becomes "a.pdf.p7s", or "a.p7s" when the extension is
	 * replaced. A null source gives "doc.p7s".
	 */
	protected String createDefaultName(ILocator source) {
		if (source == null) {
			return "doc." + getExtension(); //$NON-NLS-1$
		}
		String typedName = source.getTypedName();
		if (isReplaceExtension()) {
			return FileTools.getBaseName(typedName) + "." + getExtension(); //$NON-NLS-1$
		}
		return typedName + "." + getExtension(); //$NON-NLS-1$
	}

	@Override
	protected ILocator createTarget(ILocator source) {
		ILocator parent = null;
		// A null source leaves the parent null, so createChild falls back to an in-memory locator
		// named "doc." plus the extension.
		if (source != null) {
			parent = source.getParent();
		}
		return createChild(parent, createDefaultName(source));
	}

	/**
	 * Attachments never delete their source.
	 */
	@Override
	protected void deleteSource(ILocator target, ILocator source) {
		// nothing
	}

	public String getExtension() {
		return extension;
	}

	public boolean isAppend() {
		return append;
	}

	/**
	 * With the argument defaults (append true) no unique name is made; createLocator calls
	 * makeUnique only when this returns true.
	 */
	@Override
	protected boolean isCreateUnique() {
		// unique names only when neither appending to nor overwriting an existing target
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
