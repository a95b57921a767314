package de.obvara.tools.bean;

import de.obvara.tools.servicelocator.ServiceImplementation;

import java.util.List;

/**
 * Holds the beans of the process, known by id and by role.
 */
@ServiceImplementation(BeanContainer.class)
public interface IBeanContainer {

	/**
	 * The bean with id <code>id</code>, or else the first bean of role <code>id</code>, that is
	 * an instance of <code>type</code>; <code>null</code> if there is none.
	 */
	public <T> T lookupBean(String id, Class<T> type);

	/**
	 * The beans of role <code>role</code> that are instances of <code>type</code>.
	 */
	public <T> List<T> lookupBeans(String role, Class<T> type);

	/**
	 * Register <code>bean</code> under <code>id</code> and (if not <code>null</code>)
	 * <code>role</code>, replacing a bean of that id.
	 */
	public void registerBean(String id, String role, Object bean);

	/**
	 * Removes the bean with this id, so lookups no longer return it.
	 */
	public void unregisterBean(String id);

}
