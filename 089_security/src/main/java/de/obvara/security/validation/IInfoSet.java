package de.obvara.security.validation;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * An interface to represent a set of {@link IInfo} objects.
 * 
 */
public interface IInfoSet extends Iterable<IInfo> {

	/**
	 * 
	 * @return A {@link List} containing all {@link IInfo}s this
	 *         {@link IInfoSet} contains.
	 */
	public List<IInfo> getInfos();

	/**
	 * 
	 * @return The label (or name) this {@link IInfoSet} uses in the text.
	 */
	public String getTextLabel();

	/**
	 * 
	 * @return A human-readable title, describing the function of this
	 *         {@link IInfoSet}.
	 */
	public String getTitle();

	/**
	 * 
	 * @return the label (or name) this {@link IInfoSet} uses in the title.
	 */
	public String getTitleLabel();

	/**
	 * 
	 * @return The {@link Iterator} for the {@link IInfo}s in the
	 *         {@link IInfoSet}.
	 */
	@Override
	public Iterator<IInfo> iterator();

	/**
	 * 
	 * @return The size of the {@link IInfoSet}, i.e. the number of entries
	 *         inside of this {@link IInfoSet}.
	 */
	public int size();

}
