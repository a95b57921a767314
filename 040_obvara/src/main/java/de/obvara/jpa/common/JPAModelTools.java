package de.obvara.jpa.common;

public class JPAModelTools {

	/**
	 * Return the JPQL/HQL alias string for a common Java class object.
	 * <p>
	 * <em>This method is least broken, but by no means bullet proof.</em>
	 * <p>
	 * Mapping the alias to the class name is the most simple approach. But it
	 * will fail with
	 * <ul>
	 * <li> classes with different names in different packages</li>
	 * <li> different classloaders loading the same class</li>
	 * </ul>
	 * 
	 * 
	 * @param clazz
	 *            The java class to use for alias derivation.
	 * @return A string suitable as a JPQL/HQL alias.
	 */
	public static String getEntityAlias(Class clazz) {
		// Class names without a package have no dot, so the whole name is returned; for example
		// "a.b.Foo" gives "Foo" and "Foo" gives "Foo".
		String name = clazz.getName();
		int pos = name.lastIndexOf('.');
		if (pos >= 0) {
			return name.substring(pos + 1);
		}
		return name;
	}
}
