/*
 * Lists processor factories in a single-select list inside a vertically scrolling, bordered area.
 * Each entry shows a label from a presentation handler whose basicGetLabel returns the factory id.
 * The handler's description is added only when isStyleFull holds, and the list is sorted by label
 * ignoring case. Selecting an entry commits the page, and opening one advances to the next page.
 * The selection getter and setter do nothing until the body has been built.
 */
package com.rentatix.claptz.common.wizard.swt;

import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SimpleListElement;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.PresentationHandler;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ProcessorFactorySelectionPage extends
		CommonProcessorFactorySelectionPage {
	private SingleSelectListComposite factoryListComposite;

	public ProcessorFactorySelectionPage(String pageName) {
		super(pageName);
	}

	public ProcessorFactorySelectionPage(String pageName, int style) {
		super(pageName, style);
	}

	protected Control createControlBody(Composite parent) {
		ScrolledComposite scrolledComposite = new VerticallyScrolledComposite(
				parent, SWT.BORDER);
		// The list is built as a child of the scrolled area and set as its content, which is what
		// lets the area scroll it.
		scrolledComposite.setContent(createPageContentControl(scrolledComposite));
		return scrolledComposite;
	}

	protected Composite createPageContentControl(Composite parent) {
		final PresentationHandler presentationHandler = new PresentationHandler() {
			protected String basicGetLabel(Object obj) {
				IFactory factory = (IFactory) obj;
				return factory.getId();
			}
		};
		this.factoryListComposite = new SingleSelectListComposite(parent, SWT.NONE);
		IListElementFactory simpleListElementFactory = new IListElementFactory() {
			public Control createControl(Composite parent, Object obj) {
				IFactory factory = (IFactory) obj;
				SimpleListElement listElement = new SimpleListElement(
						parent, SWT.NONE);

				String label = presentationHandler.getLabel(factory);
				String description = null;
				if (isStyleFull()) {
					description = presentationHandler.getDescription(factory);
				}
				listElement.setPresentation(label, description);
				return listElement;
			}
		};
		this.factoryListComposite
				.setListElementFactory(simpleListElementFactory);
		// Sorting ignores case, so labels "beta" and "Alpha" are ordered Alpha, beta.
		this.factoryListComposite.setComparator(new Comparator<IFactory>() {
			public int compare(IFactory o1, IFactory o2) {
				return presentationHandler.getLabel(o1).compareToIgnoreCase(
						presentationHandler.getLabel(o2));
			}
		});
		this.factoryListComposite
				.setListData(Arrays.asList(getFactories()));
		this.factoryListComposite
				.addSelectionListener(new INotificationListener() {
					public void handleEvent(Event event) {
						ProcessorFactorySelectionPage.this.pageCommit();
					}
				});
		this.factoryListComposite.addOpenListener(new INotificationListener() {
			public void handleEvent(Event event) {
				ProcessorFactorySelectionPage.this.doNextPressed();
			}
		});
		return this.factoryListComposite;
	}

	protected IFactory getSelectedFactory() {
		// Before createControlBody has run there is no list, so no factory counts as selected.
		if (this.factoryListComposite == null) {
			return null;
		}
		return (IFactory) this.factoryListComposite.getSelection();
	}

	public void setFactories(List<IFactory> factories) {
		// Converts the list to an array and hands it to the array overload.
		setFactories(factories
				.toArray(new IFactory[factories.size()]));
	}

	protected void setSelectedProcessorFactory(IFactory processorFactory) {
		// Without a built list the request is dropped rather than kept for later.
		if (this.factoryListComposite == null) {
			return;
		}
		this.factoryListComposite.selectObject(processorFactory);
	}
}
