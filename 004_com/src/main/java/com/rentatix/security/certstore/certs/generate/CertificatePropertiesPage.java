/*
 * Wizard page for the key algorithm, its parameters and the validity period of a new certificate.
 * createControl fills an algorithm chooser from a lazily built domain of key pair factories, a
 * curve chooser, a fixed list of key sizes and two date pickers. It then calls updateControls, so
 * only the parameter that fits the chosen algorithm is editable, and each later algorithm change
 * calls it again. pageCommit turns the selections into the validity dates plus a nested keyPair
 * argument that holds the factory and its parameter arguments.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.security.certificate.creation.ECKeyPairFactory;
import de.obvara.security.certificate.creation.RSAKeyPairFactory;
import de.obvara.swt.viewer.common.EnumViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.security.KeyPair;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class CertificatePropertiesPage extends CommonWizardPage {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final static ILogger Log = PACKAGE.Log;

	public static final String PAGE_NAME = "CertificateProperties";

	private EnumViewer<DomainItem<IFactory<KeyPair>>> cKeyFactory;

	private EnumViewer<DomainItem<String>> cCurveName;

	private ComboViewer combKeySize;

	private CDateTime dateValidFrom;

	private CDateTime dateValidTo;

	/**
	 * Built on first use by getKeyPairFactories and getCurveNames, then the same domain is
	 * returned on every later call.
	 */
	private Domain<IFactory<KeyPair>> keyPairFactories;

	private Domain<String> curveNames;

	public CertificatePropertiesPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("CertificateDataPage.TitlePage"));
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, true);
		composite.setLayout(gridLayout);

		Label labelInfo = new Label(composite, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.horizontalSpan = 2;
		labelInfo.setLayoutData(data);
		labelInfo.setText(Msg.getString("CertificateDataPage.Dialog.Label.Infotext"));

		Group groupKey = new Group(composite, SWT.NONE);
		groupKey.setText(Msg.getString("CertificateDataPage.Dialog.Group.Key"));
		groupKey.setLayout(gridLayout);
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.horizontalSpan = 2;
		groupKey.setLayoutData(data);

		Label labelKey = new Label(groupKey, SWT.NONE);
		labelKey.setText(Msg.getString("CertificateDataPage.Dialog.Label.KeyFactory"));

		cKeyFactory = new EnumViewer<DomainItem<IFactory<KeyPair>>>(groupKey);
		data = new GridData(SWT.NONE, SWT.NONE, false, false);
		cKeyFactory.getControl().setLayoutData(data);
		cKeyFactory.setEnumMeta(getKeyPairFactories());
		// Starts on the entry marked with setDefault in getKeyPairFactories, which is RSA.
		cKeyFactory.setValue(getKeyPairFactories().getDefault());
		// Switching the algorithm changes which of key size and curve name can be edited.
		cKeyFactory.addValueChangedListener(new IValueChangedListener() {

			@Override
			public void valueChanged(ValueChangedEvent event) {
				updateControls();
			}
		});

		Label labelKeyCurve = new Label(groupKey, SWT.NONE);
		labelKeyCurve.setText(Msg.getString("CertificateDataPage.Dialog.Label.KeyCurveName"));

		cCurveName = new EnumViewer<DomainItem<String>>(groupKey);
		data = new GridData(SWT.NONE, SWT.NONE, false, false);
		cCurveName.getControl().setLayoutData(data);
		cCurveName.setEnumMeta(getCurveNames());
		cCurveName.setValue(getCurveNames().getDefault());

		Label labelKeySize = new Label(groupKey, SWT.NONE);
		labelKeySize.setText(Msg.getString("CertificateDataPage.Dialog.Label.KeySize"));

		// READ_ONLY blocks free text, so the selection is one of the listed Integer sizes.
		// pageCommit relies on this when it casts the first selected element.
		combKeySize = new ComboViewer(groupKey, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData(SWT.NONE, SWT.NONE, false, false);
		combKeySize.getCombo().setLayoutData(data);
		combKeySize.setContentProvider(new ArrayContentProvider());
		Integer values[] = new Integer[] { 1024, 2048, 3072, 4096 };
		combKeySize.setInput(values);
		// values[1] preselects 2048 bits.
		combKeySize.setSelection(new StructuredSelection(values[1]));

		Group groupValidity = new Group(composite, SWT.NONE);
		groupValidity.setText(Msg.getString("CertificateDataPage.Dialog.Group.Validity"));
		groupValidity.setLayout(gridLayout);
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.horizontalSpan = 2;
		groupValidity.setLayoutData(data);

		Label labelValidFrom = new Label(groupValidity, SWT.NONE);
		labelValidFrom.setText(Msg.getString("CertificateDataPage.Dialog.Label.ValidFrom"));

		dateValidFrom = new CDateTime(groupValidity, 100663297);
		data = new GridData(SWT.NONE, SWT.NONE, false, false);
		data.widthHint = 130;
		dateValidFrom.setLayoutData(data);
		dateValidFrom.setFormat(10485760);
		// Validity starts at the current time as supplied by DateEnvironment.
		dateValidFrom.setSelection(DateEnvironment.get().now());

		Label labelValidTo = new Label(groupValidity, SWT.NONE);
		labelValidTo.setText(Msg.getString("CertificateDataPage.Dialog.Label.ValidTo"));

		dateValidTo = new CDateTime(groupValidity, 100663297);
		data = new GridData(SWT.NONE, SWT.NONE, false, false);
		data.widthHint = 130;
		dateValidTo.setLayoutData(data);
		dateValidTo.setFormat(10485760);
		// The end date defaults to one month later, taken from a new GregorianCalendar, that is
		// the system clock and the default time zone. For example, a start on the 15th of a month
		// gives the 15th of the next month.
		Calendar calendar = new GregorianCalendar();
		calendar.add(Calendar.MONTH, 1);
		dateValidTo.setSelection(calendar.getTime());

		// This call must come after both choosers exist, because updateControls reads the
		// algorithm viewer and sets the enabled state of the key size and curve controls.
		updateControls();

		setControl(composite);

	}

	/**
	 * Builds the curve domain on first use, with prime256v1 as the default, and caches it in
	 * curveNames.
	 */
	protected Domain<String> getCurveNames() {
		if (curveNames == null) {
			Domain<String> domain = new Domain<String>();
			domain.createItem("prime256v1").setDefault();
			domain.createItem("prime192v1");
			domain.createItem("brainpoolp192r1");
			curveNames = domain;
		}
		return curveNames;
	}

	/**
	 * Builds the algorithm domain on first use: RSA first and marked as default, then EC. If
	 * creating a factory throws ObjectCreationException, a warning is logged and the domain keeps
	 * the items created so far, for example only RSA when the EC factory fails. The result is
	 * cached in either case, so creation is not retried.
	 */
	protected Domain<IFactory<KeyPair>> getKeyPairFactories() {
		if (keyPairFactories == null) {
			Domain<IFactory<KeyPair>> domain = new Domain<IFactory<KeyPair>>();
			try {
				DomainItem<IFactory<KeyPair>> item = domain.createItem(FactoryTools
						.<KeyPair> toFactory(RSAKeyPairFactory.ID));
				item.setLabel("RSA");
				item.setDefault();
				item = domain.createItem(FactoryTools.<KeyPair> toFactory(ECKeyPairFactory.ID));
				item.setLabel("EC");
			} catch (ObjectCreationException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
			keyPairFactories = domain;
		}
		return keyPairFactories;
	}

	@Override
	protected boolean pageCommit() {
		getArgs().put("validFrom", dateValidFrom.getSelection());
		getArgs().put("validTo", dateValidTo.getSelection());

		IArgs keyPairArgs = Args.create();
		// The resulting structure is keyPair -> { factory, args -> { keySize, curveName } }. Both
		// parameters are put whatever algorithm is chosen, including the one whose control is
		// disabled.
		keyPairArgs.put("factory", ((DomainItem<IFactory<KeyPair>>) cKeyFactory.getValue()).getObject());

		IArgs keypairParameterArgs = Args.create();
		// The combo's input holds Integer values, so the first selected element is unboxed to an
		// int.
		keypairParameterArgs.put("keySize", ((Integer) ((IStructuredSelection) combKeySize.getSelection())
				.getFirstElement()).intValue());
		keypairParameterArgs.put("curveName", ((DomainItem<String>) cCurveName.getValue()).getObject());

		keyPairArgs.put("args", keypairParameterArgs);

		getArgs().put("keyPair", keyPairArgs);
		return super.pageCommit();
	}

	/**
	 * Matches the chosen factory by id. Key size is enabled only for the RSA factory and curve
	 * name only for the EC factory. A factory with any other id disables both.
	 */
	protected void updateControls() {
		IFactory<KeyPair> keyPairFactory = ((DomainItem<IFactory<KeyPair>>) cKeyFactory.getValue()).getObject();
		if (RSAKeyPairFactory.ID.equals(keyPairFactory.getId())) {
			combKeySize.getControl().setEnabled(true);
			cCurveName.setEnabled(false);
			return;
		}
		if (ECKeyPairFactory.ID.equals(keyPairFactory.getId())) {
			combKeySize.getControl().setEnabled(false);
			cCurveName.setEnabled(true);
			return;
		}
		combKeySize.getControl().setEnabled(false);
		cCurveName.setEnabled(false);
	}
}
