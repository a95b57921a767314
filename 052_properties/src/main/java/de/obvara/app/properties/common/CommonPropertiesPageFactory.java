/*
 * Base factory for properties pages: it decides whether an editor's object(s) fit the configured
 * object class, and stamps every page it initializes with itself and its own id. The object class
 * is resolved lazily from the "objectclass" configuration and falls back to Object; a creation
 * failure is recorded for subclasses to rethrow. The "multiedit" flag decides whether editors
 * holding several objects can be accepted.
 */
package de.obvara.app.properties.common;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class CommonPropertiesPageFactory extends
		CommonInstantiatingFactory {

	private Class objectClass;

	private boolean multiEdit = false;

	private ObjectCreationException objectClassException;

	protected <T> boolean accept(IPropertiesEditor<T> activity) {
		Class cls = getObjectClass();
		// With more than one object, multiedit must be on and every object must be an instance of
		// the object class; e.g. two objects, one not assignable, yields false. Otherwise only
		// getObject is checked, and a null object is rejected.
		if (activity.getObjects().size() > 1) {
			// multiedit
			if (!isMultiEdit()) {
				return false;
			}
			boolean multiEdit = true;
			for (Object object : activity.getObjects()) {
				if (!cls.isAssignableFrom(object.getClass())) {
					multiEdit = false;
					break;
				}
			}
			if (!multiEdit) {
				return false;
			}
		} else {
			if (activity.getObject() == null) {
				return false;
			}
			if (!cls.isAssignableFrom(activity.getObject().getClass())) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void basicCreateInstanceInit(Object object, IArgs args)
			throws ObjectCreationException {
		// After the superclass initialization, the page gets this factory and the factory's id,
		// replacing its class-name default.
		super.basicCreateInstanceInit(object, args);
		((CommonPropertiesPage) object).setFactory(this);
		((CommonPropertiesPage) object).setId(getId());
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		multiEdit = ElementTools.getBoolean(element, "multiedit",
				false);
	}

	public Class getObjectClass() {
		if (objectClass == null) {
			try {
				// A null result and a failed creation both fall back to Object.class, which
				// accepts any non-null object. Since the field is then non-null, resolution
				// happens only once.
				objectClass = ElementTools.createClass(getConfiguration(),
						"objectclass", Object.class, getContext());
				if (objectClass == null) {
					objectClass = Object.class;
				}
			} catch (ObjectCreationException e) {
				objectClassException = e;
				objectClass = Object.class;
			}
		}
		return objectClass;
	}

	public ObjectCreationException getObjectClassException() {
		return objectClassException;
	}

	public Class getResultType() {
		return IPropertiesPage.class;
	}

	public boolean isMultiEdit() {
		return multiEdit;
	}

	public void setMultiEdit(boolean multiEdit) {
		this.multiEdit = multiEdit;
	}

	public void setObjectClass(Class objectClass) {
		this.objectClass = objectClass;
	}
}
