package de.obvara.html;

/**
 * A parsed CSS style sheet, as read by an {@link IStyleSheetParser}.
 */
public interface IStyleSheet {

}
