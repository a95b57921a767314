package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDPage;

import java.awt.geom.Rectangle2D;

/**
 * Interface for field layout implementations
 * 
 *
 */
public interface IFieldLayout {

	/**
	 * Get the effective rectangle for <code>reference</code> on <code>page</code>
	 * 
	 * @param reference
	 * @param page
	 * 
	 * @return The effective location of <code>reference</code> on
	 *         <code>page</code>
	 */
	public Rectangle2D layout(NewFieldReference reference, PDPage page);

}
