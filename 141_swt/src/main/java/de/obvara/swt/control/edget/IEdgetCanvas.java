package de.obvara.swt.control.edget;

import de.obvara.swt.control.gedit.IGEditModel;

/**
 * A canvas edgets paint on and get their input from.
 */
public interface IEdgetCanvas {

	/**
	 * @return the model shown; its transform maps model to device coordinates
	 */
	public IGEditModel getModel();

	/**
	 * Repaint the area of the model rectangle (model coordinates; a negative extent is allowed).
	 */
	public void redrawModel(double x, double y, double width, double height);

	/**
	 * Repaint the area of the model rectangle; <code>all</code> repaints the child controls in
	 * the area too.
	 */
	public void redrawModel(double x, double y, double width, double height, boolean all);

}
