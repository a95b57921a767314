/*
 * Edits the id of an IServiceDefinition. basicUpdateView loads the id and disables the field when
 * isReadOnlyId holds; basicUpdateModel writes it back only when it does not. pageCommit runs
 * validate first. For an IServiceContainerService, validate throws if another service of the same
 * context already has the typed id. The exception is reported through Reporter, and the commit is
 * refused before the model is touched.
 */
package com.rentatix.service.common.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.IServiceDefinition;
import de.obvara.service.container.ServiceContainerException;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ServiceDefinitionCommonPage extends CommonPropertiesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cId;

	public ServiceDefinitionCommonPage() {
		super(Msg.getString("ServiceDefinitionCommonPage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		// Mirrors basicUpdateView: a read-only id keeps its model value.
		if (! myObject().isReadOnlyId()) {
			String id = cId.stringValue();
			myObject().setId(id);
		}

		return result;
	}

	@Override
	protected void basicUpdateView() {
		cId.setValue(myObject().getId());
		// A read-only id gets a disabled field. Otherwise the field takes focus for direct typing.
		if (myObject().isReadOnlyId()) {
			cId.setEnabled(false);
		} else {
			cId.getControl().setFocus();
		}

	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		GridData gdComposite = new GridData(GridData.FILL_BOTH);
		gdComposite.widthHint = 500;
		composite.setLayoutData(gdComposite);

		Label idLabel = new Label(composite, SWT.NONE);

		idLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		idLabel
				.setText(Msg
						.getString("ServiceDefinitionCommonPage.id.label")); //$NON-NLS-1$
		cId = new TextViewer(composite, SWT.BORDER);
		GridData gdId = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cId.getControl().setLayoutData(gdId);
	}

	@Override
	public boolean isDefault() {
		return true;
	}

	protected IServiceDefinition myObject() {
		return (IServiceDefinition) getObject();
	}

	@Override
	protected boolean pageCommit() {
		try {
			// validate signals a failure only by throwing; its return value is ignored.
			validate();
		} catch (Exception e) {
			// Any exception's message is shown under the page's error title. Returning false
			// leaves the model as it was, because basicUpdateModel is skipped.
			Reporter.get().reportError(
					Msg
							.getString("ServiceDefinitionCommonPage.ErrorTitle"), //$NON-NLS-1$
					e.getLocalizedMessage(), null, 0);
			return false;
		}
		basicUpdateModel();
		return super.pageCommit();
	}

	protected boolean validate() {
		String id = cId.stringValue();

		// Only services inside a container context are checked; any other definition passes.
		if( myObject() instanceof IServiceContainerService ) {
		IServiceContainerService[] serviceContainerServices = ((IServiceContainerService) myObject())
		.getServiceContainerContext().getServiceContainerServices();
		for (IServiceContainerService serviceContainerService : serviceContainerServices) {
			// The identity check skips the edited object, so keeping its own id is no collision.
			// Example: with services "a" and "b", renaming "b" to "a" throws, while "b" to "b"
			// passes.
			if( serviceContainerService != myObject() ) {
				if( serviceContainerService.getId().equals(id) ) {
			throw new ServiceContainerException(
					Msg
							.getString("ServiceDefinitionCommonPage.ErrServiceCollisionId")); //$NON-NLS-1$
				}
			}
		}
		}
		
		// Always false; callers rely on the exception, not this value.
		return false;
	}

}
