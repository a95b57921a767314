package de.obvara.security.validation;

/**
 * An interface that contains some title and text. This interface is of use for
 * {@link IValidationExtension}s.
 */
public interface IInfo {

	/**
	 * 
	 * @return The text of the {@link IInfo}.
	 */
	public String getText();

	/**
	 * 
	 * @return The title of the {@link IInfo}.
	 */
	public String getTitle();

}
