/*
 * Drives a LocatorControl page field from the window's current subject when that subject is a
 * paged viewer. Each widget item gets its own page listener when the item is created. It is stored
 * under ATTR_LISTENPAGE so that arming and disarming add and remove the same instance. Page
 * changes in the viewer refresh the locator, and a page entered in the locator selects that page
 * in the viewer. A subject that is not a paged viewer leaves the locator not editable and at page
 * 0.
 */
package com.rentatix.application.swt.control;

import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetItem;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.ui.Toolkit;
import de.obvara.viewer.model.IPageListener;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.model.PageEvent;
import de.obvara.viewer.model.PageListenerAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * A factory to handle a locator functionality within the application status
 * bar.
 * 
 */
public class SWTPageSelectorFactory extends SWTApplicationSubjectWidgetFactory {

	/**
	 * Key of the item slot holding its page listener, shared between armSubject and disarmSubject.
	 */
	private static final Attribute ATTR_LISTENPAGE = new Attribute(
			"listenPage");

	public SWTPageSelectorFactory() {
		super();
	}

	@Override
	protected void armSubject(IWidgetItem widgetItem, IProcessor subject) {
		if (subject instanceof IPagedViewer) {
			IPageListener listener = (IPageListener) widgetItem
					.getAttribute(ATTR_LISTENPAGE);
			((IPagedViewer) subject).addPageListener(listener);
		}
		// update has to be done, to set the status visible
		updateLocator((LocatorControl) widgetItem.getImpl(), subject);
	}

	@Override
	protected Widget basicCreateImpl(final WidgetItem widgetItem,
			final Object par) {

		Composite parent = (Composite) par;
		final LocatorControl result = new LocatorControl(parent,
				SWT.NO_REDRAW_RESIZE);
		// The subject is read at event time so it follows subject changes. Locator pages are
		// 1-based and viewer indices 0-based: entering page 3 selects index 2.
		result.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				IProcessor subject = getSubject(widgetItem);
				if (subject instanceof IPagedViewer) {
					((IPagedViewer) subject).selectPage(result.getPage() - 1);
				}
			}

		});

		// There is no subject yet, so the locator starts not editable with page 0 of 0.
		updateLocator(result, null);

		return result;
	}

	@Override
	protected WidgetItem basicCreateWidgetItem(IWidgetItem parent,
			IWidgetDefinition definition) {
		final WidgetItem widgetItem = super.basicCreateWidgetItem(parent,
				definition);

		// The listener is created before the item has its control and reads both control and
		// subject only when a page event arrives.
		final IPageListener listener = new PageListenerAdapter() {
			@Override
			public void pageSelected(PageEvent event) {
				LocatorControl locator = (LocatorControl) widgetItem.getImpl();
				IProcessor subject = getSubject(widgetItem);
				updateLocator(locator, subject);
			}
		};
		widgetItem.setAttribute(ATTR_LISTENPAGE, listener);

		return widgetItem;
	}

	@Override
	protected void disarmSubject(IWidgetItem widgetItem, IProcessor subject) {
		if (subject instanceof IPagedViewer) {
			IPageListener listener = (IPageListener) widgetItem
					.getAttribute(ATTR_LISTENPAGE);
			((IPagedViewer) subject).removePageListener(listener);
		}
	}

	/**
	 * Update the locator according to the state of the subject view.
	 * 
	 * @param locator
	 * @param subject
	 */
	public void updateLocator(final LocatorControl locator,
			final IProcessor subject) {
		if (locator == null || locator.isDisposed()) {
			return;
		}
		// Example: current page index 4 of 10 pages gives max page 10 and shows page 5.
		Toolkit.get().invokeNow(new Runnable() {

			public void run() {
				if (subject instanceof IPagedViewer) {
					IPagedViewer pagedView = (IPagedViewer) subject;
					int page = pagedView.getCurrentPage().getIndex();
					int pageCount = pagedView.getPageCount();
					locator.setEditable(true);
					locator.setMaxPage(pageCount);
					locator.setPage(page + 1);
				} else {
					locator.setEditable(false);
					locator.setMaxPage(0);
					locator.setPage(0);
				}
			}
		});
	}

}
