package de.obvara.tools.facade;

/**
 * A facade: an object standing for another (the implementation), for instance to give scripts a
 * simpler view of it.
 */
public interface IFacade {

	/**
	 * The object this facade stands for.
	 */
	public Object getImpl();

}
