/*
 * Wizard page that places a scrollable group below the inherited factory selection list. The group
 * lists recipient certificate labels, each with an ok icon if valid or a cancel icon if invalid.
 * Labels must be added through addValidCertificate and addInvalidCertificate before
 * createControlBody runs, because the list is drawn once from the two collections. The skip state
 * is backed by a BooleanPrefValueHolder given through setHideDeviceSelectionPreference, which
 * isSkipPage and setSkipPage both dereference.
 */
package com.rentatix.security.method.pkcs7.decryption.ui;

import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;

import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.BooleanPrefValueHolder;
import de.obvara.tools.swt.SWTTools;

import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class Pkcs7DecryptorDeviceSelectionPage extends
		ProcessorFactorySelectionPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	/**
	 * Holds certificate label strings in insertion order, without duplicates.
	 */
	ArrayList validCertificates = new ArrayList();
	
	ArrayList invalidCertificates = new ArrayList();
	
	ListViewer listViewer;

	private BooleanPrefValueHolder hideDeviceSelectionPreference;

	public Pkcs7DecryptorDeviceSelectionPage(String pageName) {
		super(pageName);
	}
	
	/**
	 * The contains check keeps repeats out of each list. A label can still sit in both lists,
	 * since each list is checked on its own.
	 */
	public void addInvalidCertificate(String cert){
		if (!invalidCertificates.contains(cert))
			invalidCertificates.add(cert);
	}
	
	public void addValidCertificate(String cert){
		if (!validCertificates.contains(cert))
			validCertificates.add(cert);
	}
	
	@Override
	protected Control createControlBody(Composite parent) {		
		// The inherited body is created on parent and then moved into a new one-column composite,
		// so the base list and the certificate group stack vertically and both take extra space.
		Control base = super.createControlBody(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		base.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		base.setParent(composite);

		Group settingsGroup = new Group(composite, SWT.NONE);
		settingsGroup.setText(Msg.getString(
				"Pkcs7DecryptorDeviceSelectionPage.groupInfoTitle")); //$NON-NLS-1$
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, true);
		settingsGroup.setLayout(layout);
		settingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		ScrolledComposite scrolledComposite = new VerticallyScrolledComposite(
				settingsGroup, SWT.NONE);
		GridData gdds = new GridData(SWT.FILL, SWT.FILL, true, true);
		// These hints give the scrolled area a preferred size of 500 by 60 pixels; longer lists
		// scroll vertically.
		gdds.widthHint = 500;
		gdds.heightHint = 60;
		scrolledComposite.setLayoutData(gdds);
		Composite certGroup = new Composite(scrolledComposite, 516);
		// Two columns: each certificate adds an icon label and then a text label, so the rows stay
		// aligned only while listCertificates adds exactly two labels per entry.
		certGroup.setLayout(new GridLayout(2, false));
		certGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scrolledComposite.setContent(certGroup);	

		// Valid certificates are listed before invalid ones.
		listCertificates(certGroup, validCertificates, true);
		listCertificates(certGroup, invalidCertificates, false);
		
		return composite;
	}
	
	private void listCertificates(Composite parent,ArrayList certificates, boolean valid){
		for(int i = 0; i < certificates.size(); i++){
			String cert = (String)certificates.get(i);
			InputStream imageStream = null;
			Image image = null;
			// The icon is loaded from the classpath for every row; a missing resource gives a null
			// stream.
			if (valid){
				imageStream = this.getClass()
					.getResourceAsStream("/icons/ok.ico"); //$NON-NLS-1$
			}else{
				imageStream = this.getClass()
				.getResourceAsStream("/icons/cancel.ico"); //$NON-NLS-1$
			}
			
			if (imageStream != null) {
				ImageLoader loader = new ImageLoader();
				// Only the first frame of the icon file is used.
				ImageData[] imageData = loader.load(imageStream);
				image = new Image(parent.getDisplay(),
						imageData[0]);
			}
			
			// The icon label is created even without an image, keeping the two-column grid
			// aligned.
			Label img=new Label(parent,SWT.NONE);
			if (image != null){
				img.setImage(image);	
			}
			new Label(parent,SWT.NONE).setText(cert);
		}			
	}

	public String getSkipPageLabel() {
		return Msg.getString("Pkcs7DecryptorDeviceSelectionPage.HidePage");
	}

	public boolean isSkipPage() {
		// The page is skipped only when it is hidden and the stored preference is true as well.
		return isHidden() && hideDeviceSelectionPreference.get();
	}

	@Override
	public void setSkipPage(boolean skipPage) {
		// The choice is stored in the preference first and then passed to the superclass.
		hideDeviceSelectionPreference.set(skipPage);
		super.setSkipPage(skipPage);		
	}

	public boolean mayBeSkipped() {
		return true;
	}

	public void setHideDeviceSelectionPreference(
			BooleanPrefValueHolder hideDeviceSelectionPreference) {
		this.hideDeviceSelectionPreference = hideDeviceSelectionPreference;
	}
}
