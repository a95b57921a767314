package de.obvara.tools.presentation;

/**
 * Presents arbitrary objects to the user: answers the texts and the icon for
 * an object.
 */
public interface IPresentationHandler {

	/**
	 * The object comes with each call, so one handler can serve many objects.
	 */
	public String getDescription(Object object);

	public String getIconName(Object object);

	public String getLabel(Object object);

	public String getTip(Object object);
}
