/*
 * Wizard page that picks one pool from PoolRegistry and records its id in the args under "pool".
 * The list is sorted by display label. Each selection writes the id and refreshes the wizard
 * buttons, and opening an entry advances the wizard. getPool reads that id back from the wizard's
 * args, so page completion, skipping and the preselection shown on entry all depend on that key.
 */
package de.obvara.stage.security.device.pool.signature.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.security.device.pool.device.PoolRegistry;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SimpleListElement;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.common.PresentationWrapper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PoolSelectionPage extends AbstractSecurityWizardPage {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	private SingleSelectListComposite poolList;

	public PoolSelectionPage(String name) {
		super(name);
		setTitle(Msg.getString("PoolSelectionPage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("PoolSelectionPage.Description")); //$NON-NLS-1$
		setMayBeSkipped(true);
	}

	/**
	 * Forwards the list's selection events; the cast assumes the list sends only SelectEvent
	 * instances.
	 */
	private INotificationListener listenListSelection = new INotificationListener() {
		@Override
		public void handleEvent(Event e) {
			onListElementSelected((SelectEvent) e);
		}
	};

	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		poolList = new SingleSelectListComposite(parent, SWT.NONE);

		poolList.setListElementFactory(new IListElementFactory() {
			@Override
			public Control createControl(Composite parent, Object element) {
				CommonPool pool = (CommonPool) element;
				SimpleListElement listElement = new SimpleListElement(parent, SWT.NONE);
				PresentationWrapper wrapper = PresentationWrapper.create(pool);
				// A pool without a presentation label of its own is shown by its id.
				wrapper.setDefaultLabel(pool.getId());
				listElement.setPresentation(wrapper.getLabel(), wrapper.getDescription());
				return listElement;
			}
		});
		poolList.setComparator(new Comparator<CommonPool>() {
			@Override
			public int compare(CommonPool o1, CommonPool o2) {
				PresentationWrapper wrapper1 = PresentationWrapper.create(o1);
				wrapper1.setDefaultLabel(o1.getId());
				PresentationWrapper wrapper2 = PresentationWrapper.create(o2);
				wrapper2.setDefaultLabel(o2.getId());
				// The comparison ignores case, so pools labelled "b" and "A" sort as A, b.
				return wrapper1.getLabel().compareToIgnoreCase(wrapper2.getLabel());
			}
		});

		List pools = Arrays.asList(PoolRegistry.get().getPools());
		poolList.setListData(pools);
		poolList.addSelectionListener(listenListSelection);
		// Opening an entry acts like pressing Next.
		poolList.addOpenListener(new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				doNextPressed();
			}
		});
		return poolList;
	}

	protected CommonPool getPool() {
		// Returns null for the key when no pool id has been stored; isPageComplete treats a null
		// result as no selection.
		String profileId = ArgTools.getString(getWizard().getArgs(), "pool", null); //$NON-NLS-1$
		return PoolRegistry.get().lookupPool(profileId);
	}

	public String getSelectedPool() {
		if (poolList == null) {
			return null;
		}
		CommonPool result = (CommonPool) poolList.getSelection();
		if (result == null) {
			return null;
		}
		return result.getId();
	}

	@Override
	public boolean isPageComplete() {
		return getPool() != null;
	}

	@Override
	public boolean isSkipPage() {
		// Without a chosen pool the page is not skipped, even though the constructor marks it as
		// skippable.
		if (getPool() == null) {
			return false;
		}
		return super.isSkipPage();
	}

	protected void onListElementSelected(SelectEvent event) {
		getArgs().put("pool", getSelectedPool()); //$NON-NLS-1$
		getContainer().updateButtons();
	}

	@Override
	protected boolean pageCommit() {
		IArgs args = getArgs();
		args.put("pool", getSelectedPool()); //$NON-NLS-1$
		// A fixed timeout value is written alongside the pool id on every commit.
		args.put("timeout", 100);
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		if (poolList == null) {
			return;
		}
		CommonPool pool = getPool();
		if (pool != null) {
			// An id already in the args wins over the first list entry, so returning to the page
			// keeps the earlier choice.
			poolList.selectObject(pool);
		} else {
			poolList.selectFirst();
		}
	}
}
