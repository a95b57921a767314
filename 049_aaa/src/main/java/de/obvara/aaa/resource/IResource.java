package de.obvara.aaa.resource;

/**
 * A resource to grant operations to user.
 * <p>
 * A resource is identified by some textual id and some type reference. The type
 * may be a symbolic name (e.g. "order") or - by a naming convention - reference
 * a class or application defined type information ("de.obvara.example1.Order"
 * or "140". The id is a specific id for the resource (e.g. the identifier of an
 * order "1024").
 *
 */
public interface IResource {

	/**
	 * May be null for a resource that stands for a whole type rather than one instance.
	 */
	public String getId();

	public String getType();
}
