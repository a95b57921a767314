package de.obvara.security.smartcard.app.filesystem;

/**
 * A selector referencing a file object on a card.
 * <p>
 * A selector can be absolute or relative to a given path.
 * <p>
 * It may encode a file path (or its short id) or a name.
 * <p>
 * Note that a selector may be statically incorrect or not fully specified. A
 * selector does express some meta information. The selector will contain enough
 * information to address some pad on card. The card may then raise an error if
 * this address can not be resolved. Instances of this class can be used in
 * {@link IFileSystemApplication#readBinary(CardFileSelector, int, int)} or
 * {@link IFileSystemApplication#selectEf(CardFileSelector, boolean)} e.g.
 * <p>
 * A selector can not be directly constructed. It's instances are only created
 * by subclasses, e.g. {@link CardFilePath}.
 */
public abstract class CardFileSelector {

	/**
	 * The final selected file id of this file selection request.
	 * 
	 * @return The final selected file id of this file selection request.
	 */
	abstract public CardFileId getFileId();

	/**
	 * The (optional) name of a card appplication.
	 * 
	 * @return The (optional) name of a card application.
	 */
	abstract public CardFileName getFileName();

	/**
	 * The explicit path described by this selector.
	 * 
	 * @return The explicit path described by this selector.
	 */
	abstract public CardFilePath getFilePath();

	/**
	 * The selector, abstracted by one level.
	 * <p>
	 * The root of the parent hierarchy is an absolute path selector or filename
	 * selector. It may be used in {@link #resolve(CardFileSelector)}.
	 * 
	 * @return The selector, abstracted by one level.
	 */
	abstract public CardFileSelector getParent();

	/**
	 * Absolute selectors are returned unchanged by resolve on any other selector.
	 */
	abstract public boolean isAbsolute();

	/**
	 * Resolve the given selector relative to this selector.
	 * <p>
	 * If other is absolute then return it as result. Else append the other path
	 * to this path.
	 * 
	 * @param other
	 *            The sub {@code CardFileSelector} to append to this selector.
	 * 
	 * @return The resolved {@code CardFileSelector}.
	 */
	abstract public CardFileSelector resolve(CardFileSelector other);

}
