/*
 * Empty base that concrete components extend to implement IComponent.
 */
package de.obvara.app.activity.common;

public abstract class CommonComponent implements IComponent {
}
