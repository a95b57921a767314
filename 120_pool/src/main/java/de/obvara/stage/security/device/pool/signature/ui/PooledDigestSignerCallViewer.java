/*
 * Edits which pool a processor call uses, stored as the pool id under "pool" in the call's
 * processor factory args. createControl builds a label and a selector whose select action opens a
 * dialog listing the registered pools sorted by id. basicUpdateView reads the id, and
 * basicUpdateModel writes the selector's value back. getValue forces that model update first.
 */
package de.obvara.stage.security.device.pool.signature.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;

import de.obvara.app.activity.common.DialogMapper;
import de.obvara.app.activity.common.IComponent;
import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.security.device.pool.device.PoolRegistry;
import de.obvara.swt.viewer.common.ObjectTextSelector;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.swt.SWTTools;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class PooledDigestSignerCallViewer extends Viewer<ProcessorCall> {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private ObjectTextSelector cPool;

	/**
	 * The constructor
	 * 
	 * @param parent
	 * @param style
	 */
	public PooledDigestSignerCallViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * The constructor
	 */
	protected PooledDigestSignerCallViewer(Composite parent, int style, Object... args) {
		super(parent, style, args);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		basicGetValue().getProcessorFactoryArgs().put("pool", cPool.getValue()); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		IArgs args = basicGetValue().getProcessorFactoryArgs();
		// A call without a pool shows an empty field rather than null.
		cPool.setValue(ArgTools.getString(args, "pool", "")); //$NON-NLS-1$
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite client = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		client.setLayout(layout);

		Label label = new Label(client, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText("Smartcard Pool"); //$NON-NLS-1$
		cPool = new ObjectTextSelector(client, SWT.NONE) {
			@Override
			protected Object onSelect() {
				return selectPool();
			}
		};
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cPool.getControl().setLayoutData(layoutData);
		return client;
	}

	@Override
	protected ProcessorCall defaultValue() {
		return new ProcessorCallInstanceSpec(InstanceSpec.createNew(Object.class));
	}

	protected IComponent getComponent() {
		return DialogMapper.get().getTopLevelComponent();
	}

	@Override
	public ProcessorCall getValue() {
		// updateModel runs first, so the returned call already holds the selector's current value.
		updateModel();
		return super.getValue();
	}

	protected Object selectPool() {
		CommonPool[] pools = PoolRegistry.get().getPools();
		final IPresentationHandler provider = new PresentationHandler() {
			@Override
			protected String basicGetLabel(Object element) {
				return ((CommonPool) element).getId();
			}
		};
		// Sorts the returned array in place with case-sensitive compareTo. For ids "b" and "A" the
		// order is A, b, because upper-case letters sort before lower-case ones.
		Arrays.sort(pools, new Comparator<CommonPool>() {
			@Override
			public int compare(CommonPool o1, CommonPool o2) {
				return provider.getLabel(o1).compareTo(provider.getLabel(o2));
			}
		});
		SelectionDialog dialog = SelectionDialog.createSelection(getComponent(),
				"Signaturpool w\u00e4hlen", Arrays.asList(pools), null); //$NON-NLS-1$
		dialog.open();
		// Returns the chosen pool's id rather than the pool, or null when the dialog closes
		// without a selection. The selector thus holds the same string form that basicUpdateView
		// reads.
		return dialog.getSelection() == null ? null : ((CommonPool) dialog.getSelection()).getId();
	}
}
