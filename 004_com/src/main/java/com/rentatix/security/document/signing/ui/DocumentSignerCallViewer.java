/*
 * Edits a ProcessorCall through two read-only combos: one for the document signer factory and one
 * for the digest signer factory, each with a details button. The signer choice is written to the
 * call's processor factory only when updateModel runs. The digest choice is written at once on
 * selection as an InstanceSpec under "digestSigner" in the call's factory args. cachedArgs keeps
 * the args last used per digest factory, so switching away and back restores them. Both factory
 * domains are built lazily, and every flag setter discards and rebuilds them through resetView.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.device.common.signing.IStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;

import java.util.HashMap;
import java.util.Map;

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

/**
 * Ein Viewer zur Ansicht und Bearbeitung eines {@link ProcessorCall} Objektes
 * zum Aufruf eines {@link DocumentSignerFactory}.
 * 
 */
public class DocumentSignerCallViewer extends Viewer<ProcessorCall> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	static private final ILogger Log = PACKAGE.Log;

	private ComboViewer cSigner;

	private Button cSignerDetails;

	/**
	 * Lazily built in getSignerFactories. A null value means the domain must be rebuilt with the
	 * current flags.
	 */
	private Domain<IFactory> signerFactories;

	private ComboViewer cDigestSigner;

	private Button cDigestSignerDetails;

	private Domain<IFactory> digestSignerFactories;

	/**
	 * The allow and default flags below shape the domains only when those are built, which is why
	 * each setter calls resetView.
	 */
	private boolean fieldOnlySignerAllowed = false;

	private boolean noSignerAllowed = true;

	private boolean noSignerDefault = false;

	private boolean noDigestSignerAllowed = true;

	private boolean noDigestSignerDefault = true;

	/**
	 * Maps a digest signer factory to the args it had when it was last deselected. Created in
	 * initMemberVariables.
	 */
	private Map<IFactory, IArgs> cachedArgs;

	/**
	 * @see {@link Viewer#Viewer(Composite, int, Object...)}
	 */
	public DocumentSignerCallViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * {@see Viewer#Viewer(Composite, int, Object...)}.
	 */
	protected DocumentSignerCallViewer(Composite parent, int style,
			Object... initParameters) {
		super(parent, style, initParameters);
	}

	/**
	 * @see {@link Viewer#Viewer(Composite, int, Object...)}
	 */
	public DocumentSignerCallViewer(Composite parent, int style,
			String factoriesFilter) {
		super(parent, style, factoriesFilter);
	}

	/**
	 * @return Die Factories für die Signierung der Digests.
	 */
	protected IStageSignerFactory[] basicGetDigestSignerFactories() {
		// The only source of the digest combo's entries. Subclasses can override it to offer a
		// different set.
		return SignatureEnvironment.get().getDigestSignerFactories();
	}

	/**
	 * Only the signer combo is transferred here. The digest combo already wrote its value in
	 * onDigestSignerSelected.
	 */
	@Override
	protected void basicUpdateModel() {
		// Signer Factory in das Call Model &uuml;bernehmen
		DomainItem selectedItem = (DomainItem) ((IStructuredSelection) cSigner.getSelection())
				.getFirstElement();
		// An empty selection, or the "none" item whose object is null, clears the processor
		// factory.
		IFactory selectedFactory = selectedItem == null ? null
				: (IFactory) selectedItem.getObject();
		basicGetValue().setProcessorFactory(selectedFactory);
	}

	@Override
	protected void basicUpdateView() {
		// aktuelle Factory
		IFactory selectedFactory = null;
		// A factory that cannot be resolved is handled like no factory, so the combo falls back to
		// the domain's item for null.
		try {
			selectedFactory = basicGetValue().getRealFactory();
		} catch (ObjectCreationException e1) {
			// selectedFactory bleibt null
		}
		IArgs amendedArgs = basicGetValue().getProcessorFactoryArgs();

		// bekannte Signer listen
		DomainItem selectedItem = getSignerFactories().findItemOrDefault(
				selectedFactory);
		cSigner.setInput(getSignerFactories());
		JFaceTools.setSelection(cSigner, new Object[] { selectedItem });

		// bekannte DigestSigner listen
		InstanceSpec digestSignerSpec = InstanceSpec.get(amendedArgs,
				"digestSigner",
				Object.class, InstanceSpec.EMPTY_SPEC);
		IFactory selectedDigestFactory = null;
		try {
			selectedDigestFactory = digestSignerSpec.getRealFactory();
		} catch (ObjectCreationException e) {
			// factory bleibet null
		}
		selectedItem = getDigestSignerFactories().findItemOrDefault(
				selectedDigestFactory);
		cDigestSigner.setInput(getDigestSignerFactories());
		JFaceTools.setSelection(cDigestSigner, new Object[] { selectedItem });
	}

	protected Control createControl(Composite parent, int style) {
		Composite result = new Composite(parent, SWT.NONE);
		// Three columns give each row a label, a horizontally grabbing combo and a details button,
		// for two rows in total.
		GridLayout layout = new GridLayout(3, false);
		SWTTools.configureLayout(layout, false);
		result.setLayout(layout);

		Label label = new Label(result, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(Msg.getString("DocumentSignerCallViewer.signerLabel.text"));

		cSigner = new ComboViewer(result, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gd_cSigner = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cSigner.getControl().setLayoutData(gd_cSigner);
		cSigner.setContentProvider(new EnumerationContentProvider());
		cSigner.setLabelProvider(new EnumerationLabelProvider());

		cSignerDetails = new Button(result, SWT.PUSH);
		GridData gd_cSignerDetails = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		cSignerDetails.setLayoutData(gd_cSignerDetails);
		cSignerDetails.setText(Msg.getString("DocumentSignerCallViewer.cSignerDetails.text"));
		cSignerDetails.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onSignerDetails();
			}
		});

		label = new Label(result, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(Msg.getString("DocumentSignerCallViewer.digestSignerLabel.text"));

		cDigestSigner = new ComboViewer(result, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gd_cDigestSigner = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cDigestSigner.getControl().setLayoutData(gd_cDigestSigner);
		cDigestSigner.setContentProvider(new EnumerationContentProvider());
		cDigestSigner.setLabelProvider(new EnumerationLabelProvider());
		// Only the digest combo reacts immediately, because it must save and restore per-factory
		// args. The signer combo is read lazily by basicUpdateModel.
		cDigestSigner.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				onDigestSignerSelected();
			}
		});

		cDigestSignerDetails = new Button(result, SWT.PUSH);
		GridData gd_cDigestSignerDetails = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		cDigestSignerDetails.setLayoutData(gd_cDigestSignerDetails);
		cDigestSignerDetails.setText(Msg.getString("DocumentSignerCallViewer.cDigestSignerDetails.text"));
		cDigestSignerDetails.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onDigestSignerDetails();
			}
		});

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected ProcessorCall defaultValue() {
		// A new call starts with an InstanceSpec for Object.class, which basicUpdateView resolves
		// to whatever factory that spec yields.
		return new ProcessorCallInstanceSpec(
				InstanceSpec.createNew(Object.class));
	}

	protected Domain<IFactory> getDigestSignerFactories() {
		// Built once and cached. Nullability and the "none" entry follow noDigestSignerAllowed at
		// build time, and later flag changes take effect only through resetView.
		if (digestSignerFactories == null) {
			digestSignerFactories = new Domain<IFactory>();
			digestSignerFactories.setNullable(isNoDigestSignerAllowed());
			digestSignerFactories.setExtendable(false);

			IStageSignerFactory[] stageSignerFactories = basicGetDigestSignerFactories();
			for (int i = 0; i < stageSignerFactories.length; i++) {
				IStageSignerFactory factory = stageSignerFactories[i];
				DomainItem item = digestSignerFactories.createItem(factory);
				// The label comes from the factory's presentation, with the factory id passed to
				// PresentationAdapter.create alongside it.
				String descriptionString = PresentationAdapter.create(factory, factory.getId()).getLabel();
				item.setLabel(descriptionString);
			}

			if (isNoDigestSignerAllowed()) {
				DomainItem item = digestSignerFactories.createItem(null);
				item.setLabel(Msg.getString("DocumentSignerCallViewer.digestSignerNoneItem.label")); //$NON-NLS-1$
				if (isNoDigestSignerDefault()) {
					item.setDefault();
				}
			}
			// Sorting happens after all items, including "none", are added, so display order is
			// set by the domain's sort and not by insertion order.
			digestSignerFactories.sort();
		}
		return digestSignerFactories;
	}

	protected Domain<IFactory> getSignerFactories() {
		// The signer list is fixed: the document signer (the default), PKCS7, an optional "none"
		// entry and an optional field-only entry. If any toFactory call throws, the remaining
		// items are skipped but the partial domain is still sorted and cached until resetView.
		if (signerFactories == null) {
			signerFactories = new Domain<IFactory>();
			signerFactories.setNullable(false);
			try {
				IFactory signerFactory = FactoryTools.toFactory("com.rentatix.security.document.signing.DocumentSignerFactory");
				DomainItem item = signerFactories.createItem(signerFactory);
				item.setLabel(Msg.getString("DocumentSignerCallViewer.signerDocumentItem.label")); //$NON-NLS-1$
				item.setDefault();
				signerFactory = FactoryTools.toFactory("com.rentatix.security.method.pkcs7.signing.PKCS7DocumentSignerFactory");
				item = signerFactories.createItem(signerFactory);
				item.setLabel(Msg.getString("DocumentSignerCallViewer.signerPkcs7Item.label")); //$NON-NLS-1$
				if (isNoSignerAllowed()) {
					item = signerFactories.createItem(null);
					item.setLabel(Msg.getString("DocumentSignerCallViewer.signerNoneItem.label")); //$NON-NLS-1$
					// When noSignerDefault is set, setDefault is also called on the "none" item
					// after the document signer item already received it.
					if (isNoSignerDefault()) {
						item.setDefault();
					}
				}
				if (isFieldOnlySignerAllowed()) {
					signerFactory = FactoryTools.toFactory("com.rentatix.security.method.pdf.signing.PDFDocumentFieldOnlySignerFactory");
					item = signerFactories.createItem(signerFactory);
					item.setLabel(Msg.getString("DocumentSignerCallViewer.signerFieldOnlyItem.label")); //$NON-NLS-1$
				}
			} catch (ObjectCreationException e) {
				// sehr komisch
				Log.warn("can't create factory domain", e); //$NON-NLS-1$
			}
			signerFactories.sort();
		}
		return signerFactories;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Viewer#getValue()
	 */
	@Override
	public ProcessorCall getValue() {
		// Pushes the current signer combo selection into the model before returning it, so callers
		// never get a stale processor factory.
		updateModel();
		return super.getValue();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Viewer#initMemberVariables(Object...)
	 */
	@Override
	protected void initMemberVariables(Object... initArgs) {
		super.initMemberVariables(initArgs);
		// Each viewer gets its own cache, so args remembered in one viewer do not appear in
		// another.
		cachedArgs = new HashMap<IFactory, IArgs>();
	}

	public boolean isFieldOnlySignerAllowed() {
		return fieldOnlySignerAllowed;
	}

	public boolean isNoDigestSignerAllowed() {
		return noDigestSignerAllowed;
	}

	public boolean isNoDigestSignerDefault() {
		return noDigestSignerDefault;
	}

	public boolean isNoSignerAllowed() {
		return noSignerAllowed;
	}

	public boolean isNoSignerDefault() {
		return noSignerDefault;
	}

	/**
	 * Returns null for a factory not seen before. The HashMap also accepts the null factory of the
	 * "none" item as a key.
	 */
	protected IArgs lookupDigestSignerArgs(IFactory factory) {
		return this.cachedArgs.get(factory);
	}

	protected void onDigestSignerDetails() {
		updateModel();

		// getOrCreate adds a "digestSigner" spec when none exists, so the properties dialog always
		// has a spec to edit in the call's args.
		InstanceSpec signerSpec = InstanceSpec.getOrCreate(
				basicGetValue().getProcessorFactoryArgs(),
				"digestSigner", Object.class);
		ProcessorCall pc = new ProcessorCallInstanceSpec(
				signerSpec);
		PropertiesTools.showProperties(null, pc,
				Msg.getString("DocumentSignerCallViewer.digestSignerProperties.title")); //$NON-NLS-1$
	}

	/**
	 * Order matters here: the outgoing factory's args are saved before the new spec overwrites
	 * "digestSigner". For example, pick A and edit its args, then pick B: A's args go into the
	 * cache and B starts with fresh args. Picking A again restores A's edited args.
	 */
	protected void onDigestSignerSelected() {
		// die aktuellen args für die letzte DS Factory sichern
		IArgs amendedArgs = basicGetValue().getProcessorFactoryArgs();
		try {
			InstanceSpec lastDigestSignerSpec = InstanceSpec.get(amendedArgs,
					"digestSigner",
					ISigner.class, null);
			// When no previous spec exists, or its factory cannot be resolved, nothing is cached
			// and the switch still proceeds.
			if (lastDigestSignerSpec != null) {
				registerDigestSignerArgs(
						lastDigestSignerSpec.getRealFactory(),
						lastDigestSignerSpec.getArgs());
			}
		} catch (ObjectCreationException e) {
			// scheint dann wohl nicht so wichtig
		}
		// die neue DS Factory übernehmen
		DomainItem selectedItem = (DomainItem) ((IStructuredSelection) cDigestSigner.getSelection())
				.getFirstElement();
		IFactory selectedFactory = selectedItem == null ? null
				: (IFactory) selectedItem.getObject();
		IArgs lookupDigestSignerArgs = lookupDigestSignerArgs(selectedFactory);
		if (lookupDigestSignerArgs == null) {
			// A factory with no cached args gets an empty Args instead of null.
			lookupDigestSignerArgs = Args.create();
		}
		InstanceSpec newSpec = InstanceSpec.createFromFactory(
				Object.class, selectedFactory, lookupDigestSignerArgs);
		InstanceSpec.put(basicGetValue().getProcessorFactoryArgs(),
				"digestSigner", newSpec);
	}

	protected void onSignerDetails() {
		updateModel();
		// The dialog edits the whole call, so updateModel runs first to put the chosen signer
		// factory in place.
		PropertiesTools.showProperties(null, basicGetValue(), "Signaturverfahren"); //$NON-NLS-1$
	}

	protected void registerDigestSignerArgs(IFactory factory, IArgs args) {
		this.cachedArgs.put(factory, args);
	}

	/**
	 * Dropping both domains makes updateView rebuild them with the current flags. Every flag
	 * setter relies on this.
	 */
	protected void resetView() {
		signerFactories = null;
		digestSignerFactories = null;
		updateView();
	}

	public void setFieldOnlySignerAllowed(boolean fieldOnlySignerAllowed) {
		this.fieldOnlySignerAllowed = fieldOnlySignerAllowed;
		resetView();
	}

	public void setNoDigestSignerAllowed(boolean noDigestSignerAllowed) {
		this.noDigestSignerAllowed = noDigestSignerAllowed;
		resetView();
	}

	public void setNoDigestSignerDefault(boolean noDigestSignerDefault) {
		this.noDigestSignerDefault = noDigestSignerDefault;
		resetView();
	}

	public void setNoSignerAllowed(boolean noSignerAllowed) {
		this.noSignerAllowed = noSignerAllowed;
		resetView();
	}

	public void setNoSignerDefault(boolean noSignerDefault) {
		this.noSignerDefault = noSignerDefault;
		resetView();
	}

}
