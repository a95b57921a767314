package de.obvara.tools.swt;

import org.eclipse.jface.viewers.LabelProvider;

import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Labels of enumeration items (and any other object that presents itself) in list or combo
 * viewers.
 */
public class EnumerationLabelProvider extends LabelProvider {

	public EnumerationLabelProvider() {
		super();
	}

	@Override
	public String getText(Object element) {
		// A presenting object without a label falls back to toString.
		if (element instanceof IPresentationSupport) {
			String label = ((IPresentationSupport) element).getLabel();
			if (label != null) {
				return label;
			}
		}
		// A null element shows as an empty text, not "null".
		return element == null ? "" : String.valueOf(element); //$NON-NLS-1$
	}
}
