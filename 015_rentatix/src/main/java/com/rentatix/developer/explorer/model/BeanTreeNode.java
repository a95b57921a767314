/*
 * Shows a JavaBean's readable properties as children. getChildren introspects the object's class
 * and reads every property that has a getter into a name-to-value map. It passes the map to a
 * MapTreeNode, so properties appear like map entries. A null object falls back to the
 * ObjectTreeNode children.
 */
package com.rentatix.developer.explorer.model;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BeanTreeNode extends ObjectTreeNode {

	public BeanTreeNode(ITreeNodeFactory factory, Object object) {
		super(factory, object);
	}

	@Override
	public ITreeNode[] getChildren() {
		if (getObject() == null) {
			return super.getChildren();
		} else {
			Map properties = new HashMap();
			try {
				BeanInfo beanInfo = Introspector.getBeanInfo(getObject()
						.getClass());
				PropertyDescriptor[] pds = beanInfo.getPropertyDescriptors();
				for (int i = 0; i < pds.length; i++) {
					PropertyDescriptor pd = pds[i];
					Method readMethod = pd.getReadMethod();
					if (readMethod != null) {
						// Introspector also reports the "class" property from getClass, so it
						// appears as a child as well.
						Object value = readMethod.invoke(getObject(), null);
						properties.put(pd.getName(), value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Properties read before an exception are still in the map and are shown.
			MapTreeNode mapTreeNode = new MapTreeNode(getModel(), properties);
			return mapTreeNode.getChildren();
		}
	}

	@Override
	public boolean isContainer() {
		return true;
	}

}
