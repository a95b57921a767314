package de.obvara.tools.swt;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import de.obvara.tools.enumeration.EnumMeta;

/**
 * Content of a list or combo viewer whose input is an enumeration ({@link EnumMeta}): its
 * items. An array or collection as input gives its elements.
 */
public class EnumerationContentProvider implements IStructuredContentProvider {

	public EnumerationContentProvider() {
		super();
	}

	@Override
	public void dispose() {
		// nothing kept
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// An EnumMeta is asked for its items before the generic array and collection cases are
		// tried.
		if (inputElement instanceof EnumMeta) {
			return ((EnumMeta<?>) inputElement).getItems();
		}
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		// Any other input, null included, gives an empty list.
		return new Object[0];
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// nothing kept
	}
}
