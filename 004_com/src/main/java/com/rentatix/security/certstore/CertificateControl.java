/*
 * Shows an X.509 certificate node as a tab folder with overview, details, attributes (only when
 * there are any), extensions, tabs from createAdditionalTabs, and a validation tab. Construction
 * first resolves the node's certificate; if that or a tab creation throws, an error tab with the
 * exception message is added, followed by the additional tabs. On the validation tab, the trusted
 * check writes through the node's ICertificateSupport, the path list is filled the first time the
 * tab is selected, and the validate button runs the validator wizard and shows its result. When
 * the shell provider is a CertificateStoreDialog, trust changes and opened path entries go back to
 * it.
 */
package com.rentatix.security.certstore;

import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.app.validation.details.StateDialog;
import com.rentatix.security.app.validation.details.common.AttributesControl;
import com.rentatix.security.app.validation.details.common.CertificateDetailsControl;
import com.rentatix.security.app.validation.details.common.CertificateOverviewControl;
import com.rentatix.security.app.validation.details.common.ExtensionControl;
import com.rentatix.security.app.validation.details.common.KeyCertificateStateNode;
import com.rentatix.security.app.validation.ui.CertificateValidatorWizardFactory;

import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.virtualkeystore.core.ICertificateSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;

import java.util.Arrays;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * View a certificate.
 */
public class CertificateControl extends CommonCertificateControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected static class ListEntry {
		public String name;

		public String value;
	}

	/**
	 * The node being shown; certificateImpl holds the certificate resolved from it by
	 * initCertificate and stays null if resolution fails.
	 */
	private IX509CertificateNode certificate;

	private IX509Certificate certificateImpl;

	/**
	 * Supplies the shell for the state dialog and, when it is a CertificateStoreDialog, also
	 * receives trust updates and path selections.
	 */
	private IShellProvider context;

	private TabFolder folder;

	/**
	 * Set once the path list has been filled, so later tab switches do not rebuild the path.
	 */
	private boolean pathBuilt = false;

	private ListViewer pathList;

	private Button trustedButton;

	private Button validateButton;

	/**
	 * Wraps a plain certificate in a DefaultCertificateNode so both constructors share one path.
	 */
	public CertificateControl(Composite parent, IX509Certificate certificate, IShellProvider context) {
		this(parent, new DefaultCertificateNode(certificate), context);
	}

	/**
	 * initialize runs inside the constructor, so overrides such as createAdditionalTabs run before
	 * a subclass's own field initializers.
	 */
	public CertificateControl(Composite parent, IX509CertificateNode certificate, IShellProvider content) {
		super();
		this.certificate = certificate;
		this.context = content;
		initialize(parent);
	}

	/**
	 * Create additional {@link TabItem}s. You should respect the class structure
	 * of additional tabs.
	 * 
	 * @param folder
	 */
	protected void createAdditionalTabs(TabFolder folder) {
	}

	/**
	 * Adds no tab when the certificate is unresolved or has no attributes, so the number of tabs
	 * varies per certificate.
	 */
	protected void createTabAttributes() {
		IX509Certificate certificate = getCertificateImpl();
		if (certificate == null) {
			return;
		}
		IX509Attribute[] x509Attributes = certificate.getX509Attributes();
		if ((x509Attributes == null) || (x509Attributes.length == 0)) {
			return;
		}
		TabItem tab = new TabItem(folder, SWT.SINGLE);
		tab.setText(Msg.getString("CertificateControl.LabelTabAttributes")); //$NON-NLS-1$
		Composite composite = new AttributesControl(folder, x509Attributes);
		tab.setControl(composite);
	}

	/**
	 * Shared by the overview, detail, extension and error tabs: each gets a tab holding a
	 * configured grid container.
	 */
	protected Composite createTabComposite(String label) {
		TabItem tab = new TabItem(folder, SWT.SINGLE);
		tab.setText(label);
		Composite container = new Composite(folder, SWT.NONE);
		tab.setControl(container);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		container.setLayout(layout);
		return container;
	}

	protected void createTabDetail() {
		Composite container = createTabComposite(Msg.getString("CertificateControl.LabelTabDetails")); //$NON-NLS-1$
		Composite composite = (Composite) new CertificateDetailsControl(container, getCertificateImpl());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Called, when the certificate could not be resolved correctly.
	 * 
	 * @param exception
	 */
	protected void createTabError(final Exception exception) {
		// The error tab uses the same label as the overview tab, so the first tab keeps its title
		// whether or not resolution worked.
		Composite container = createTabComposite(Msg.getString("CertificateControl.LabelTabCommon")); //$NON-NLS-1$
		Label label = new Label(container, SWT.NONE);
		label.setText(Msg.getString("CertificateControl.LabelError")); //$NON-NLS-1$
		// The bold font is derived from the first FontData of the label's current font. SWT fonts
		// are OS resources the label does not free, so the dispose listener releases it together
		// with the label.
		FontData[] lFontData = label.getFont().getFontData();
		FontData lFontData0 = lFontData[0];
		lFontData0.setStyle(SWT.BOLD);
		final Font boldFont = new Font(label.getDisplay(), lFontData0);
		label.setFont(boldFont);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});
		// getLocalizedMessage may be null; then only the bold heading is shown.
		String errorText = exception.getLocalizedMessage();
		if (errorText != null) {
			Label errorLabel = new Label(container, SWT.WRAP);
			GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
			errorLabel.setLayoutData(gridData);
			errorLabel.setText(errorText);
		}
	}

	protected void createTabExtensions() {
		Composite container = createTabComposite(Msg.getString("CertificateControl.LabelTabExtensions")); //$NON-NLS-1$
		Composite composite = (Composite) new ExtensionControl(container, getCertificateImpl());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	protected void createTabOverview() {
		Composite container = createTabComposite(Msg.getString("CertificateControl.LabelTabCommon")); //$NON-NLS-1$
		Composite composite = (Composite) new CertificateOverviewControl(container, getCertificateImpl());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	protected void createTabValidation() {
		// checkbox group
		final TabItem lCheckboxTab = new TabItem(folder, SWT.SINGLE);
		lCheckboxTab.setText(Msg.getString("CertificateControl.LabelTabValidate")); //$NON-NLS-1$
		Composite area = new Composite(folder, SWT.NONE);
		lCheckboxTab.setControl(area);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		area.setLayout(layout);
		trustedButton = new Button(area, SWT.CHECK);
		// The check starts from the stored trust state and cannot be changed for immutable nodes.
		trustedButton.setSelection(getCertificateSupport().isTrusted());
		trustedButton.setEnabled(!getCertificate().isImmutable());
		trustedButton.setText(Msg.getString("CertificateControl.LabelTrusted")); //$NON-NLS-1$
		trustedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				trustedChanged();
			}
		});
		Label label = new Label(area, SWT.NONE);
		label.setText(Msg.getString("CertificateControl.LabelCertificatePath")); //$NON-NLS-1$
		Composite listComposite = new Composite(area, SWT.NONE);
		GridLayout listLayout = new GridLayout(2, false);
		SWTTools.configureLayout(listLayout, false);
		listComposite.setLayout(listLayout);
		listComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		List list = new List(listComposite, SWT.BORDER | SWT.SINGLE);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pathList = new ListViewer(list);
		pathList.setContentProvider(new ArrayContentProvider());
		pathList.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				IX509Certificate cert = (IX509Certificate) element;
				return getCertificateLabel(cert);
			}
		});
		pathList.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				doOpen();
			}
		});
		validateButton = new Button(listComposite, SWT.PUSH);
		validateButton.setText(Msg.getString("CertificateControl.LabelValidateNow")); //$NON-NLS-1$
		validateButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				doValidate();
			}
		});
		validateButton.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false, false));
		// the certificate path is built lazily when the validation tab is first selected
		folder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (pathBuilt) {
					return;
				}
				TabItem[] items = folder.getSelection();
				if ((items == null) || (!Arrays.asList(items).contains(lCheckboxTab))) {
					return;
				}
				pathBuilt = true;
				pathList.setInput(getCertificatePath());
			}
		});
	}

	/**
	 * The dialog opens 40 pixels right of and below the shell's location, e.g. a shell at (100,
	 * 200) puts it at (140, 240).
	 */
	protected void displayCertificateState(IVSCertificate state) {
		KeyCertificateStateNode nodeState = new KeyCertificateStateNode(state);
		StateDialog dialog = new StateDialog(context.getShell(), nodeState);
		Point p = context.getShell().getLocation();
		dialog.setInitialLocation(new Point(p.x + 40, p.y + 40));
		dialog.open();
	}

	/**
	 * Opening a path entry acts only when the context is a CertificateStoreDialog; it selects the
	 * first selected certificate there.
	 */
	protected void doOpen() {
		IStructuredSelection selection = (IStructuredSelection) pathList.getSelection();
		if ((selection == null) || (selection.isEmpty())) {
			return;
		}
		CertificateStoreDialog dialog = getCertificateStoreDialog();
		if (dialog == null) {
			return;
		}
		dialog.selectCertificate((IX509Certificate) selection.getFirstElement());
	}

	/**
	 * Cancelling the wizard returns silently; any other FunctorException is reported, leaves state
	 * null, and so no state dialog opens.
	 */
	protected void doValidate() {
		Args args = Args.create();
		args.put("certificate", getCertificateImpl()); //$NON-NLS-1$
		IVSCertificate state = null;
		try {
			state = (IVSCertificate) WizardTools.processWizardFactoryId(
					CertificateValidatorWizardFactory.ID, args);
		} catch (FunctorCancelledException e) {
			// ok.
			return;
		} catch (FunctorException e) {
			Reporter.get().reportError("Error", e.getLocalizedMessage(), e, 0); //$NON-NLS-1$
		}
		if (state != null) {
			displayCertificateState(state);
		}
	}

	protected ICertificateProvider getAdditionalCertificates() {
		return AdditionalCertificateProvider.get();
	}

	public IX509CertificateNode getCertificate() {
		return certificate;
	}

	public IX509Certificate getCertificateImpl() {
		return certificateImpl;
	}

	protected String getCertificateLabel(IX509Certificate certificate) {
		return CertificateTools.getSubjectLabel(certificate);
	}

	/**
	 * Builds the path from the resolved certificate through ValidationTools; the result is the
	 * list input for the validation tab.
	 */
	protected IX509Certificate[] getCertificatePath() {
		return ValidationTools.getCertificatePath(getCertificateImpl(), false);
	}

	protected CertificateStoreDialog getCertificateStoreDialog() {
		if (context instanceof CertificateStoreDialog) {
			return (CertificateStoreDialog) context;
		} else {
			return null;
		}
	}

	/**
	 * Initialize {@link #certificateImpl}. In case of an error, an
	 * {@link Exception} is thrown.
	 * 
	 * @throws Exception
	 */
	protected void initCertificate() throws Exception {
		// A missing node and a node that resolves to no certificate raise the same message;
		// initialize catches either and shows the error tab.
		if (getCertificate() == null) {
			throw new Exception(Msg.getString("CertificateControl.ErrorResolve")); //$NON-NLS-1$
		}
		certificateImpl = getCertificate().getCertificate();
		if (certificateImpl == null) {
			throw new Exception(Msg.getString("CertificateControl.ErrorResolve")); //$NON-NLS-1$
		}
	}

	/**
	 * The folder is registered as this control's component before any tab exists. Tabs added
	 * before an exception stay in the folder, and the error tab is appended after them.
	 */
	private void initialize(Composite parent) {
		folder = new TabFolder(parent, SWT.NONE);
		this.setComponent(new SWTComponent(folder));
		// try to create the view
		try {
			initCertificate();
			createTabOverview();
			createTabDetail();
			createTabAttributes();
			createTabExtensions();
			createAdditionalTabs(folder);
			createTabValidation();
		} catch (Exception e) {
			createTabError(e);
			createAdditionalTabs(folder);
		}
	}

	@Override
	public void submit() {
	}

	/**
	 * Guards against immutable nodes as well as the disabled button; after storing the trust flag,
	 * an enclosing store dialog is told to refresh this node.
	 */
	public void trustedChanged() {
		if (getCertificate().isImmutable()) {
			return;
		}
		getCertificateSupport().setTrusted(trustedButton.getSelection());
		CertificateStoreDialog dialog = getCertificateStoreDialog();
		if (dialog != null) {
			dialog.update(getCertificate());
		}
	}

	/**
	 * Trust reads and writes go through the support object that CertificateNodeTools returns for
	 * the node.
	 */
	protected ICertificateSupport getCertificateSupport() {
		return CertificateNodeTools.getCertificateSupport(getCertificate());
	}
}
