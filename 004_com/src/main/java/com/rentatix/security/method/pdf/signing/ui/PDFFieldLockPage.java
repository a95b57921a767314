/*
 * Lets the user decide whether signing locks form fields, and which ones. Two radio buttons, each
 * with a clickable label, choose between no action and a lock; a FormFilterControl holds the
 * filter mode and field names, and a checkbox asks for the fields to be made read-only.
 * initializeValues fills the controls from the "lock" argument or, failing that, from the lock of
 * an existing signature field, which then cannot be changed. pageCommit writes "lock" and
 * "preprocessor" back into the shared wizard args. pageVisible rebuilds the field set and values
 * each time the page is shown.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.claptz.common.document.wizard.swt.CommonDocumentWizard;
import com.rentatix.document.pdf.DocumentFieldSet;
import com.rentatix.document.pdf.FormFilter;
import com.rentatix.document.pdf.IFieldSet;
import com.rentatix.pdf.processor.formlocker.FormLocker;
import com.rentatix.pdf.processor.formlocker.FormLockerFactory;
import com.rentatix.pdf.ui.FormFilterControl;
import com.rentatix.security.common.AbstractSecurityWizardPage;
import com.rentatix.security.method.pdf.signing.PDFDocumentSigner;
import com.rentatix.security.method.pdf.signing.SignerFieldReference;
import com.rentatix.security.method.pdf.signing.SignerFieldSet;

import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignatureLock;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PDFFieldLockPage extends AbstractSecurityWizardPage {
	public static final String ID = PDFFieldLockPage.class.getName();
	private static final IMessageBundle Msg = PACKAGE.Messages;
	private Button lockButton;
	private Button noActionButton;
	private FormFilterControl filterControl;
	private Button markReadonlyButton;

	public PDFFieldLockPage(final String pageName) {
		super(pageName);
		setTitle(Msg.getString("PDFFieldLockPage.Title"));
		setDescription(Msg.getString("PDFFieldLockPage.Description"));
		// Skipping is allowed in principle, but isSkipPage still refuses it while a lock covers
		// only some fields.
		setMayBeSkipped(true);
	}

	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		Composite parentFinal = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		SWTTools.configureLayout(layout, false);
		parentFinal.setLayout(layout);
		// noAction
		noActionButton = new Button(parentFinal, SWT.RADIO);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 10);
		noActionButton.setLayoutData(formData);
		noActionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectNoAction();
			}
		});
		Label noActionLabel = new Label(parentFinal, SWT.NONE);
		noActionLabel.setText(Msg.getString("PDFFieldLockPage.LabelNoAction"));
		formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(noActionButton, 0);
		noActionLabel.setLayoutData(formData);
		// A click on the label acts like a click on the radio button, but only while that button
		// is enabled, so a locked existing field cannot be switched through its label.
		noActionLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (noActionButton.isEnabled()) {
					selectNoAction();
				}
			}
		});
		// lock
		lockButton = new Button(parentFinal, SWT.RADIO);
		formData = new FormData();
		formData.top = new FormAttachment(noActionButton, 5);
		formData.left = new FormAttachment(0, 10);
		lockButton.setLayoutData(formData);
		lockButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectLock();
			}
		});
		Label lockLabel = new Label(parentFinal, SWT.NONE);
		lockLabel.setText(Msg.getString("PDFFieldLockPage.LabelLockFields"));
		formData = new FormData();
		formData.top = new FormAttachment(noActionButton, 5);
		formData.left = new FormAttachment(lockButton, 0);
		lockLabel.setLayoutData(formData);
		// Same label-as-button behaviour as above; it is ignored once initializeValues has
		// disabled the lock button for an existing field.
		lockLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (lockButton.isEnabled()) {
					selectLock();
				}
			}
		});
		// The initial field set comes from the wizard's document and the current field reference;
		// pageVisible replaces it with a fresh one on every showing.
		filterControl = new FormFilterControl(parentFinal, SWT.NONE, getFieldSet());
		formData = new FormData();
		formData.top = new FormAttachment(lockButton, 5);
		formData.left = new FormAttachment(lockButton, 0);
		formData.right = new FormAttachment(100);
		// The bottom edge stops 50 pixels above the end of the composite to leave room for the
		// read-only checkbox attached below it.
		formData.bottom = new FormAttachment(100, -50);
		filterControl.setLayoutData(formData);
		markReadonlyButton = new Button(parentFinal, SWT.CHECK);
		markReadonlyButton.setText(Msg.getString("PDFFieldLockPage.LabelMarkFieldsReadonly"));
		formData = new FormData();
		formData.top = new FormAttachment(filterControl, 5);
		formData.left = new FormAttachment(lockButton, 0);
		markReadonlyButton.setLayoutData(formData);
		// Must run after every control exists, because it selects, enables and disables them.
		initializeValues();
		return parentFinal;
	}

	/**
	 * Only disables the filter control and checkbox without clearing them, so a later selectLock
	 * shows the earlier filter and fields again.
	 */
	protected void deselectLock() {
		lockButton.setSelection(false);
		filterControl.setEnabled(false);
		markReadonlyButton.setEnabled(false);
	}

	protected void deselectNoAction() {
		noActionButton.setSelection(false);
	}

	protected PDSignatureLock getArgLock() {
		return PDFDocumentSigner.getSignatureLock(getArgs());
	}

	/**
	 * Returns null for a missing reference, a field still to be created, or a reference without a
	 * field; otherwise it returns the lock stored in the existing signature field.
	 */
	protected PDSignatureLock getDefinedLock() {
		IFieldReference fieldRef = getFieldReference();
		if (fieldRef != null && !fieldRef.isNew()) {
			PDAFSignatureField field = (PDAFSignatureField) fieldRef.getField();
			if (field != null) {
				return field.getLock();
			}
		}
		return null;
	}

	protected IFieldReference getFieldReference() {
		try {
			// A ConversionException becomes an UnreachableCodeError, so callers never see a
			// checked exception here.
			return PDFDocumentSigner.getFieldReference(getArgs());
		} catch (ConversionException e) {
			throw new UnreachableCodeError();
		}
	}

	protected IFieldSet getFieldSet() {
		IFieldSet result = new DocumentFieldSet(getPDDocument());
		IFieldReference fieldRef = getFieldReference();
		if (fieldRef != null && fieldRef.isNew()) {
			/*
			 * a little trick to dynamically inject a new field into the field
			 * set in case of a "create a new field case"
			 */
			result = new SignerFieldSet(result, new SignerFieldReference(getArgs()));
		}
		return result;
	}

	@Override
	public Image getImage() {
		return SWTTools.getImage("/icons/certificate", PDFFieldLockPage.class, PDFFieldLockPage.class.getClassLoader(),
				EnumIconSize.XLARGE, getControl().getDisplay(), true); //$NON-NLS-1$
	}

	protected PDDocument getPDDocument() {
		// Assumes the wizard is a CommonDocumentWizard whose document implementation is a
		// PDDocument; otherwise the casts throw.
		return (PDDocument) ((CommonDocumentWizard) getWizard()).getDocument().getImpl();
	}

	public String getSkipPageLabel() {
		return Msg.getString("PDFFieldLockPage.SkipPageLabel");
	}

	/**
	 * The "lock" argument wins over an existing field's lock; only the field's lock disables the
	 * controls. When there is neither, the page falls back to no action.
	 */
	protected void initializeValues() {
		boolean defined = false;
		PDSignatureLock lock = getArgLock();
		if (lock == null) {
			lock = getDefinedLock();
			if (lock != null) {
				// lock taken from an existing signature field
				FormFilter filter = FormFilter.ALL;
				if (PDSignatureLock.CN_All.equals(lock.cosGetAction())) {
					filter = FormFilter.ALL;
				} else if (PDSignatureLock.CN_Include.equals(lock.cosGetAction())) {
					filter = FormFilter.INCLUDE;
				} else if (PDSignatureLock.CN_Exclude.equals(lock.cosGetAction())) {
					filter = FormFilter.EXCLUDE;
				}
				filterControl.setFilter(filter);
				filterControl.setFieldNames(lock.getFields());
				selectLock();
				// the lock of an existing field can not be changed
				noActionButton.setEnabled(false);
				lockButton.setEnabled(false);
				filterControl.setEnabled(false);
				defined = true;
			}
		} else {
			FormFilter filter = FormFilter.ALL;
			if (PDSignatureLock.CN_All.equals(lock.cosGetAction())) {
				filter = FormFilter.ALL;
			} else if (PDSignatureLock.CN_Include.equals(lock.cosGetAction())) {
				filter = FormFilter.INCLUDE;
			} else if (PDSignatureLock.CN_Exclude.equals(lock.cosGetAction())) {
				filter = FormFilter.EXCLUDE;
			}
			filterControl.setFilter(filter);
			filterControl.setFieldNames(lock.getFields());
			selectLock();
			defined = true;
		}
		if (defined) {
			// The checkbox is ticked only when the configured preprocessor is a FormLocker; if it
			// cannot be created, the exception is swallowed and the checkbox keeps its state.
			try {
				if (PDFDocumentSigner.getPreprocessor(getArgs()) instanceof FormLocker) {
					markReadonlyButton.setSelection(true);
				}
			} catch (ObjectCreationException e) {
			}
		} else {
			selectNoAction();
		}
	}

	@Override
	public boolean isSkipPage() {
		/*
		 * a lock that does not cover all fields keeps the page from being
		 * skipped
		 */
		PDSignatureLock lock = getArgLock();
		// Example: no lock argument, and an existing field whose lock action is Include, gives
		// false, so the page must be shown. A lock with action All, or no lock at all, leaves the
		// decision to the superclass.
		if (lock == null) {
			lock = getDefinedLock();
		}
		if (lock != null && !lock.isActionAll()) {
			return false;
		}
		return super.isSkipPage();
	}

	@Override
	protected boolean pageCommit() {
		// The lock arguments are rebuilt from the controls on every commit; the preprocessor is
		// set when read-only is ticked and cleared otherwise.
		if (lockButton.getSelection()) {
			Args lockArgs = Args.create();
			// The lock gets the field names, while the read-only preprocessor below gets the field
			// objects and the field set from the same filter control.
			lockArgs.put("filter", filterControl.getFilter());
			lockArgs.put("fields", filterControl.getFieldNames());
			getArgs().put("lock", lockArgs);
			if (markReadonlyButton.getSelection()) {
				// A FormLocker is created through its factory, with the same filter as the lock,
				// so read-only marking covers the same fields that the signature locks.
				InstanceSpec spec = InstanceSpec.createFromFactory(Object.class, FormLockerFactory.ID, Args.create());
				spec.getArgs().put("filter", filterControl.getFilter());
				spec.getArgs().put("fields", filterControl.getFields());
				spec.getArgs().put("fieldSet", filterControl.getFieldSet());
				InstanceSpec.put(getArgs(), "preprocessor", spec);
			} else {
				getArgs().put("preprocessor", null);
			}
		} else if (noActionButton.getSelection()) {
			// Clears both keys. If neither radio button is selected, the args are left as they
			// were.
			getArgs().put("lock", null);
			getArgs().put("preprocessor", null);
		}
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// The field set is rebuilt because getFieldSet depends on the current "field" argument,
		// which earlier pages may have replaced.
		filterControl.setFieldSet(getFieldSet());
		initializeValues();
	}

	/**
	 * Enabling the filter control and checkbox goes together with selecting the lock, so their
	 * enabled state always follows the radio choice.
	 */
	protected void selectLock() {
		lockButton.setSelection(true);
		filterControl.setEnabled(true);
		markReadonlyButton.setEnabled(true);
		deselectNoAction();
	}

	protected void selectNoAction() {
		noActionButton.setSelection(true);
		deselectLock();
	}
}
