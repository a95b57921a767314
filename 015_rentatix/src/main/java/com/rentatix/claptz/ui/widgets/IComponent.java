package com.rentatix.claptz.ui.widgets;

/**
 * The lifecycle order is createControl, then initialize, then apply to save.
 */
public interface IComponent {

	/**
	 * Speichern der Änderungen.
	 * 
	 * @return <code>true</code> wenn alles ok
	 */
	public boolean apply();

	/**
	 * Erzeugt das widget.
	 * 
	 * <p>
	 * Mit diesem Pattern kann nun das widget vorbereite werden, dass im
	 * konstruktor das widget gleich erzeugt wird -> Gefahr dass bei null
	 * initialisations dass widget gar nicht erzeugt wird.
	 * </p>
	 * 
	 */
	public void createControl();

	/**
	 * Returns the underlying UI control.
	 * 
	 * @return Returns the underlying UI control.
	 */
	public Object getControl();

	/**
	 * @return the parent
	 */
	public IComponent getParent();

	/**
	 * Initialisiert das Widget, muss mit <code>createControl</code> erzeugt
	 * sein.
	 */
	public void initialize();

	/**
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(IComponent parent);

}
