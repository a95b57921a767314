/*
 * Builds a form that edits the declaration of a timestamp-signer call: a digest signer factory, a
 * digest algorithm, and the depth and type of revocation info. basicUpdateView fills the widgets
 * from a declaration, and basicUpdateModel writes them back under the keys "digester",
 * "digestSigner.factory", "digestSigner.args", "includeRevocationInfo" and "revocationInfoType".
 * The signer's factory and arguments are kept in the "digestSigner" instance spec inside the
 * viewer's value args, not in a widget. When another signer is chosen, onSignerSelected saves the
 * old factory's args and restores any args saved earlier for the new one. createControl must run
 * before either update method, because both use the widget fields it creates.
 */
package de.obvara.stage.security.tsa.ui;

import com.rentatix.application.wizard.CommonArgumentDeclarationViewer;
import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.security.app.signing.SignatureEnvironment;

import de.obvara.security.signature.RevocationInfoDepth;
import de.obvara.security.signature.RevocationInfoType;
import de.obvara.swt.viewer.common.EnumViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class TSASignerCallViewer extends CommonArgumentDeclarationViewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Lists the digest signer factories from getSignerFactories. Changing its selection rewrites
	 * the "digestSigner" spec through onSignerSelected.
	 */
	private ComboViewer cSigner;

	private Button cSignerDetails;

	private ComboViewer cDigester;

	/**
	 * When its value is RevocationInfoDepth.NONE, the revocation type viewer is disabled by
	 * updateRevocationInfoType.
	 */
	private EnumViewer<RevocationInfoDepth> cIncludeRevocationInfo;

	private EnumViewer<RevocationInfoType> cRevocationInfoType;

	public TSASignerCallViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel(IDeclarationBlock declarationBlock)
			throws DeclarationException {
		super.basicUpdateModel(declarationBlock);
		// An empty digest selection is declared as UNDEFINED rather than left out.
		String digester = (String) ((IStructuredSelection) cDigester.getSelection()).getFirstElement();
		declare(declarationBlock, "digester", (digester == null ? UNDEFINED : digester));
		// The signer is read from the value args rather than from cSigner, so the model gets
		// whatever onSignerSelected last stored in the spec.
		InstanceSpec digestSignerSpec = InstanceSpec.get(getValueAsArgs(), "digestSigner", Object.class, null);
		declare(declarationBlock, "digestSigner.factory", digestSignerSpec.getFactory());
		declare(declarationBlock, "digestSigner.args", digestSignerSpec.getArgs());
		declare(declarationBlock, "includeRevocationInfo", cIncludeRevocationInfo.getValue().getId());
		declare(declarationBlock, "revocationInfoType", cRevocationInfoType.getValue().getId());
	}

	@Override
	protected void basicUpdateView(IArgs declaration) {
		super.basicUpdateView(declaration);
		// The input is reloaded on every update, so the combo shows the environment's current
		// factory list.
		cSigner.setInput(getSignerFactories());
		InstanceSpec digestSignerSpec = InstanceSpec.get(declaration, "digestSigner", Object.class,
				InstanceSpec.EMPTY_SPEC);
		// If the declared factory cannot be resolved, the exception is ignored and the first
		// available factory is selected instead. With no factories at all, the selection stays
		// null.
		IFactory factory = null;
		try {
			factory = digestSignerSpec.getRealFactory();
		} catch (ObjectCreationException e) {
		}
		if (factory == null && getSignerFactories().length > 0) {
			factory = getSignerFactories()[0];
		}
		JFaceTools.setSelection(cSigner, factory);
		// Three fixed algorithms are offered. A declaration without "digester" selects SHA256.
		cDigester.setInput(new String[] { "SHA256", "SHA384", "SHA512" });
		String digesterName = ArgTools.getString(declaration, "digester", "SHA256");
		JFaceTools.setSelection(cDigester, digesterName);
		cIncludeRevocationInfo.setValue(ArgTools.getEnumItem(declaration, RevocationInfoDepth.META, "includeRevocationInfo"));
		cRevocationInfoType.setValue(ArgTools.getEnumItem(declaration, RevocationInfoType.META, "revocationInfoType"));
		updateEnablement();
	}

	@Override
	protected Control createControl(Composite parent, int flags) {
		Composite panel = new Composite(parent, SWT.NONE);
		// Three columns: a label, a control, and a third column that only the signer row uses, for
		// its details button.
		GridLayout layout = new GridLayout(3, false);
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);
		Label lSigner = new Label(panel, SWT.NONE);
		lSigner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		lSigner.setText(Msg.getString("TSASignerCallViewer.LabelSigner")); //$NON-NLS-1$
		cSigner = new ComboViewer(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cSigner.getControl().setLayoutData(data);
		cSigner.setContentProvider(new ArrayContentProvider());
		cSigner.setLabelProvider(new PresentationLabelProvider(panel.getDisplay()));
		cSigner.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				onSignerSelected();
			}
		});
		cSignerDetails = new Button(panel, SWT.PUSH);
		data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		cSignerDetails.setLayoutData(data);
		cSignerDetails.setText("..."); //$NON-NLS-1$
		cSignerDetails.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onSignerDetails();
			}
		});
		Label lDigester = new Label(panel, SWT.NONE);
		lDigester.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		lDigester.setText(Msg.getString("TSASignerCallViewer.LabelDigester")); //$NON-NLS-1$
		cDigester = new ComboViewer(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The span of two stretches this combo across the column that holds the button on the
		// signer row.
		data.horizontalSpan = 2;
		cDigester.getControl().setLayoutData(data);
		cDigester.setContentProvider(new ArrayContentProvider());
		Label lIncludeRevocationInfo = new Label(panel, SWT.NONE);
		lIncludeRevocationInfo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		lIncludeRevocationInfo.setText(Msg.getString("TSASignerCallViewer.LabelIncludeRevocationInfo")); //$NON-NLS-1$
		cIncludeRevocationInfo = new EnumViewer<>(panel);
		cIncludeRevocationInfo.setEnumMeta(RevocationInfoDepth.META);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = 2;
		cIncludeRevocationInfo.getControl().setLayoutData(data);
		// Keeps the type viewer's enablement in step with every change of depth.
		cIncludeRevocationInfo.addValueChangedListener(new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent event) {
				updateRevocationInfoType();
			}
		});
		Label lRevocationInfoType = new Label(panel, SWT.NONE);
		lRevocationInfoType.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		lRevocationInfoType.setText(Msg.getString("TSASignerCallViewer.LabelRevocationInfoType")); //$NON-NLS-1$
		cRevocationInfoType = new EnumViewer<>(panel);
		cRevocationInfoType.setEnumMeta(RevocationInfoType.META);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = 2;
		cRevocationInfoType.getControl().setLayoutData(data);
		// Sets the initial enablement, because no value-changed event fires while the panel is
		// being built.
		updateRevocationInfoType();
		return panel;
	}

	protected IFactory[] getSignerFactories() {
		// Asked anew on each call, so basicUpdateView reads the environment's list up to three
		// times.
		return SignatureEnvironment.get().getDigestSignerFactories();
	}

	protected void onSignerDetails() {
		// Opens a properties dialog with no parent shell, for the signer spec currently held in
		// the value args.
		InstanceSpec digestSignerSpec = InstanceSpec.get(getValueAsArgs(), "digestSigner", Object.class, null);
		ProcessorCallInstanceSpec procCall = new ProcessorCallInstanceSpec(digestSignerSpec);
		PropertiesTools.showProperties(null, procCall, Msg.getString("TSASignerCallViewer.LabelSignerDetails")); //$NON-NLS-1$
	}

	/**
	 * Does nothing before a value is set. getOrCreate makes sure a "digestSigner" spec exists,
	 * which the rest of the method changes in place.
	 */
	protected void onSignerSelected() {
		if (basicGetValue() == null) {
			return;
		}
		InstanceSpec digestSignerSpec = InstanceSpec.getOrCreate(getValueAsArgs(), "digestSigner", Object.class);
		try {
			// Stores a copy of the outgoing factory's args, keyed by that factory, because the
			// clear below would otherwise empty the saved args too. If the factory cannot be
			// resolved, nothing is saved.
			IFactory factory = digestSignerSpec.getRealFactory();
			IArgs declaration = digestSignerSpec.getArgs();
			registerDependentObject(factory, declaration.copy());
		} catch (ObjectCreationException e) {
		}
		// Args saved earlier for the newly chosen factory are restored. A factory seen for the
		// first time starts with empty args.
		IFactory factory = (IFactory) ((IStructuredSelection) cSigner.getSelection()).getFirstElement();
		IArgs declaration = (IArgs) lookupDependentObject(factory);
		if (declaration == null) {
			declaration = Args.create();
		}
		digestSignerSpec.setFactory(factory);
		// The spec's own args object is cleared and refilled rather than replaced, so the value
		// args see the change.
		digestSignerSpec.getArgs().clear();
		ArgTools.putAll(digestSignerSpec.getArgs(), declaration);
	}

	protected void updateRevocationInfoType() {
		// The revocation type only matters when some revocation info is included, so it is
		// editable for every depth except NONE.
		if (RevocationInfoDepth.NONE == cIncludeRevocationInfo.getValue()) {
			cRevocationInfoType.setEnabled(false);
		} else {
			cRevocationInfoType.setEnabled(true);
		}
	}
}
