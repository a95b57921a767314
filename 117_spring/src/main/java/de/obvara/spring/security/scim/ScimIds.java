/*
 * Attribute names of SCIM resources, used as map keys into introspection data; the introspector
 * reads id as the subject, and the group converter reads groups and each group's display value.
 */
package de.obvara.spring.security.scim;

public interface ScimIds {

	public static final String schemas = "schemas";

	public static final String id = "id";

	public static final String userName = "userName";

	public static final String name = "name";

	public static final String familyName = "familyName";

	public static final String givenName = "givenName";

	public static final String displayName = "displayName";

	public static final String title = "title";

	public static final String locale = "locale";

	public static final String emails = "emails";

	public static final String phoneNumbers = "phoneNumbers";

	public static final String groups = "groups";

	public static final String value = "value";

	/**
	 * Key of a group's name inside each entry of the groups list.
	 */
	public static final String display = "display";

	public static final String photos = "photos";

}
