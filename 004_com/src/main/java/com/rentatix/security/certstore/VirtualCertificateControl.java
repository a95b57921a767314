/*
 * Certificate detail control that adds an access data tab showing where a node's key store entry
 * is physically stored. It reads the virtual key store entry of its CertificateNode and prefers
 * the private key resolver of an ID entry. When that is missing, it falls back to the entry's
 * certificate resolver. It then lists the resolver's path and, for JKS or PKCS12 resolvers, its
 * alias in a labelled info set group. When no resolver is found, no tab is added.
 */
package com.rentatix.security.certstore;

import com.rentatix.security.app.validation.details.InfoSetControl;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.security.virtualkeystore.core.IPrivateKeyResolver;
import de.obvara.security.virtualkeystore.core.IResolver;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.security.virtualkeystore.resolver.JKSResolver;
import de.obvara.security.virtualkeystore.resolver.PKCS12Resolver;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TabFolder;

public class VirtualCertificateControl extends CertificateControl {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public VirtualCertificateControl(Composite parent, CertificateNode node,
			IShellProvider shellProvider) {
		super(parent, node, shellProvider);
	}

	@Override
	protected void createAdditionalTabs(TabFolder tabFolder) {
		createTabAccessData(tabFolder);
	}

	/**
	 * Wraps an InfoSetControl for the info set in a labelled group filling its parent; callers set
	 * the group's layout data.
	 */
	protected Group createInfoSetGroup(Composite parent, IInfoSet infoSet,
			String label) {
		Group group = new Group(parent, SWT.NULL);
		FillLayout layout = new FillLayout();
		SWTTools.configureLayout(layout, true);
		group.setLayout(layout);
		group.setText(label);
		new InfoSetControl(group, infoSet, false);
		return group;
	}

	protected void createTabAccessData(TabFolder tabFolder) {
		IInfoSet physicalAccessInfoSet = null;
		// A private key resolver wins when both exist, so an ID entry shows the path of its
		// private key resolver rather than of its certificate resolver.
		IResolver resolver = getPrivateKeyResolver();
		if (resolver == null) {
			resolver = getCertificateResolver();
		}
		if (resolver != null) {
			physicalAccessInfoSet = getPhysicalAccessInfoSet(resolver);
		}
		// No resolver means no access info, and the tab is then not created at all.
		if (physicalAccessInfoSet == null) {
			// no physical access configured ...
			return;
		}

		Composite tabComposite = createTabComposite(Msg
				.getString("VirtualCertificateControl.LabelAccessData"));
		if (physicalAccessInfoSet != null) {
			Group group = createInfoSetGroup(tabComposite,
					physicalAccessInfoSet, Msg
							.getString("VirtualCertificateControl.LabelPhysicalAccessData"));
			// Fills and grabs horizontal space but not extra height.
			group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
		}

	}

	protected ICertificateResolver getCertificateResolver() {
		IVirtualKeyStoreEntry entry = myNode().getEntry();
		if (!(entry instanceof IVirtualKeyStoreEntry)) {
			return null;
		}
		return entry.getCertificateResolver();
	}

	/**
	 * The file path line is always added; an alias line follows only for JKS or PKCS12 resolvers,
	 * so any other resolver shows just its path.
	 */
	protected IInfoSet getPhysicalAccessInfoSet(IResolver resolver) {
		InfoSet infoSet = new InfoSet();
		infoSet.addInfo(new Info(Msg
				.getString("VirtualCertificateControl.LabelFilePath"),
				resolver.getPath()));
		if (resolver instanceof JKSResolver) {
			String alias = ((JKSResolver) resolver).getAlias();
			infoSet.addInfo(new Info(Msg
					.getString("VirtualCertificateControl.LabelAlias"), alias));
		} else if (resolver instanceof PKCS12Resolver) {
			String alias = ((PKCS12Resolver) resolver).getAlias();
			infoSet.addInfo(new Info(Msg
					.getString("VirtualCertificateControl.LabelAlias"), alias));
		}
		return infoSet;
	}

	protected IPrivateKeyResolver getPrivateKeyResolver() {
		IVirtualKeyStoreEntry entry = myNode().getEntry();
		// Only IVirtualKeyStoreIDEntry entries carry a private key resolver; any other entry
		// yields null here.
		if (!(entry instanceof IVirtualKeyStoreIDEntry)) {
			return null;
		}
		return ((IVirtualKeyStoreIDEntry) entry).getPrivateKeyResolver();
	}

	/**
	 * Builds an info set holding the node's alias for ID entries and returns null for any other
	 * entry.
	 */
	protected IInfoSet getVirtualAccessInfoSet() {
		IVirtualKeyStoreEntry entry = myNode().getEntry();
		if (!(entry instanceof IVirtualKeyStoreIDEntry)) {
			return null;
		}
		InfoSet infoSet = new InfoSet();
		infoSet.addInfo(new Info(Msg
				.getString("VirtualCertificateControl.LabelAlias"), myNode()
				.getAlias()));
		return infoSet;
	}

	/**
	 * Casts the base control's certificate to CertificateNode; any other node type would raise
	 * ClassCastException here.
	 */
	protected CertificateNode myNode() {
		return (CertificateNode) getCertificate();
	}

}
