/*
 * Properties page for a processor call that embeds one PooledDigestSignerCallViewer filling the
 * whole page. basicUpdateView hands the call to the viewer. pageCommit calls the viewer's
 * getValue, which writes the chosen pool into the call's factory args before the inherited commit.
 */
package de.obvara.stage.security.device.pool.signature.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PooledDigestSignerCallPage extends CommonPropertiesPage<ProcessorCall> {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private PooledDigestSignerCallViewer argsViewer;

	/**
	 * The constructor
	 * 
	 */
	public PooledDigestSignerCallPage() {
		// The title is a fixed string, not a bundle message.
		super("Signatur Pool"); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		argsViewer.setValue(getObject());
	}

	@Override
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(client);

		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		client.setLayout(layout);

		argsViewer = new PooledDigestSignerCallViewer(client, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		argsViewer.getControl().setLayoutData(layoutData);
	}

	@Override
	protected boolean pageCommit() {
		// getValue transfers the view state into the model
		argsViewer.getValue();
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext context) {
		// The page applies only to calls whose processor factory id matches the pooled signer
		// factory. A factory id that cannot be resolved makes the page unsupported instead of
		// failing.
		if (!super.supports(context)) {
			return false;
		}
		ProcessorCall call = (ProcessorCall) context.getObject();
		try {
			return "de.obvara.stage.security.device.pool.signature.PooledDigestSignerFactory".equals( //$NON-NLS-1$
					call.getProcessorFactoryId());
		} catch (ObjectCreationException e) {
			return false;
		}
	}
}
