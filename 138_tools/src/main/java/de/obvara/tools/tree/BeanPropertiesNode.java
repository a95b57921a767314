package de.obvara.tools.tree;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.List;

import de.obvara.tools.yalf.api.Level;

/**
 * A properties node that lists all readable bean properties of its object (by name), unless a
 * subclass lists its own.
 * 
 * @param <T>
 *            the type of the object shown
 */
public class BeanPropertiesNode<T> extends PropertiesNode<T> {

	public BeanPropertiesNode(CommonNode parent, T object) {
		super(parent, object);
	}

	@Override
	protected void createPropertyNodes(List<CommonNode> nodes) {
		Object object = getObject();
		if (object == null) {
			return;
		}
		try {
			// Stopping at Object leaves out getClass as a property.
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(object.getClass(),
					Object.class).getPropertyDescriptors()) {
				// Write-only properties are skipped; a property without a setter is shown
				// read-only.
				if (descriptor.getReadMethod() == null) {
					continue;
				}
				nodes.add(new PropertyNode(this, object, descriptor.getName(),
						descriptor.getName(), descriptor.getWriteMethod() == null));
			}
		} catch (IntrospectionException e) {
			// Nothing has been added then, since getBeanInfo throws before the loop.
			PACKAGE.Log.log(Level.DEBUG, "no bean info for " + object.getClass().getName(), e); //$NON-NLS-1$
		}
	}
}
