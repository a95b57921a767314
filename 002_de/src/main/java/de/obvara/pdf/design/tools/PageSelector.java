package de.obvara.pdf.design.tools;

import de.obvara.pdf.pd.PDDocument;

import java.util.Iterator;

/**
 * Interface to implement to get some page selection from.
 */
public abstract class PageSelector {

	/**
	 * A string representation of the PageSelector.
	 * 
	 * @return A string representation of the PageSelector.
	 */
	abstract public String asString();

	/**
	 * The list of target pdf pages matching the receiver definition for the
	 * current document at runtime.
	 * 
	 * @return
	 */
	abstract public Iterator getPages(PDDocument page);
}
