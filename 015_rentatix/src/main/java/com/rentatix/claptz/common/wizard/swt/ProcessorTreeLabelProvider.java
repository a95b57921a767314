/*
 * Gives the processor tree its text: elements with presentation support use the inherited label,
 * categories and factories without it fall back to their id, and any other element gets null.
 */
package com.rentatix.claptz.common.wizard.swt;

import de.obvara.tools.category.ICategory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.swt.PresentationLabelProvider;

import org.eclipse.swt.widgets.Display;

public class ProcessorTreeLabelProvider extends PresentationLabelProvider {
	public ProcessorTreeLabelProvider(Display display) {
		super(display);
	}
	
	@Override
	public String getText(Object element) {
		if(element instanceof IPresentationSupport) {
			return super.getText(element);
		} if(element instanceof ICategory) {
			 return ((ICategory)element).getId();
		} else if(element instanceof IFactory) {
			return ((IFactory)element).getId();
		}
		return null;
	}
}
