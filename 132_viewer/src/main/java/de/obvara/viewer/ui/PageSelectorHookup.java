package de.obvara.viewer.ui;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.viewer.model.IPagedViewer;
import de.obvara.viewer.ui.swing.PageSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Connects a {@link PageSelector} to a paged viewer: the selector's requests move the viewer, the
 * viewer's page changes are shown in the selector.
 */
public class PageSelectorHookup {

	/**
	 * Registered only on the current viewer; see setViewer.
	 */
	private final AttributeChangeListener listenPage = new AttributeChangeListener(
			IPagedViewer.ATTR_CURRENTPAGEINDEX) {
		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			updateSelector();
		}
	};

	private final ActionListener listenSelector = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			onSelectorAction(e.getActionCommand());
		}
	};

	private final PageSelector selector;

	private IPagedViewer<?, ?, ?, ?> viewer;

	public PageSelectorHookup(PageSelector selector) {
		super();
		this.selector = selector;
		// The selector listener stays for the lifetime of the hookup; only the viewer side is
		// swapped.
		selector.addActionListener(listenSelector);
	}

	public PageSelector getSelector() {
		return selector;
	}

	public IPagedViewer<?, ?, ?, ?> getViewer() {
		return viewer;
	}

	protected void onSelectorAction(String command) {
		if (viewer == null) {
			return;
		}
		if (PageSelector.CMD_FIRST.equals(command)) {
			viewer.selectFirstPage();
		} else if (PageSelector.CMD_PREVIOUS.equals(command)) {
			viewer.selectPreviousPage();
		} else if (PageSelector.CMD_NEXT.equals(command)) {
			viewer.selectNextPage();
		} else if (PageSelector.CMD_LAST.equals(command)) {
			viewer.selectLastPage();
		} else if (PageSelector.CMD_PAGE.equals(command)) {
			// The selector counts pages from 1, the viewer from 0, so an entered 3 selects index
			// 2.
			viewer.selectPage(selector.getEnteredPage() - 1);
		}
		// an ignored request (such as an invalid page number) shows the actual page again
		updateSelector();
	}

	/**
	 * Connect to <code>viewer</code> (<code>null</code> disconnects).
	 */
	public void setViewer(IPagedViewer<?, ?, ?, ?> viewer) {
		// Detach from the old viewer first, so its page changes no longer reach the selector.
		if (this.viewer != null) {
			this.viewer.removeNotificationListener(AttributeChangedEvent.ID,
					listenPage);
		}
		this.viewer = viewer;
		if (viewer != null) {
			viewer.addNotificationListener(AttributeChangedEvent.ID, listenPage);
		}
		updateSelector();
	}

	protected void updateSelector() {
		final int pageCount = viewer == null ? 0 : viewer.getPageCount();
		// Index 4 is shown as page 5. With no viewer, page 0 of 0 disables the selector controls.
		final int page = viewer == null ? 0 : viewer.getCurrentPageIndex() + 1;
		// State is read on the calling thread; the Runnable only applies it, on the event dispatch
		// thread.
		Runnable update = new Runnable() {
			@Override
			public void run() {
				selector.setPageCount(pageCount);
				selector.setPage(page);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			update.run();
		} else {
			SwingUtilities.invokeLater(update);
		}
	}

}
