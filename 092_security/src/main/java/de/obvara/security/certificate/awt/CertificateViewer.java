/*
 * Combines four child viewers in tabs around one certificate: overview, detail, extensions and
 * path, in that order. setValue forwards the certificate to each child viewer that already exists
 * and then stores it itself. Its own basicUpdateView draws nothing, since the children render. The
 * certificate provider is kept here and passed to the path viewer, both when the path tab is built
 * and whenever it is set later. Double-clicking a row in the path tree opens a new window for that
 * certificate through create.
 */
package de.obvara.security.certificate.awt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.awt.ExtensionViewer;
import de.obvara.swing.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class CertificateViewer extends Viewer<IX509Certificate> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private JTabbedPane tabbedPane;

	private CertificateDetailViewer detailViewer;

	private ExtensionViewer extensionViewer;

	private CertificateOverviewViewer overviewViewer;

	private CertificatePathViewer pathViewer;

	private ICertificateProvider certificateProvider;

	/**
	 * Builds a 400 by 300 frame titled with the certificate's subject label, left hidden for the
	 * caller to show. The control is fetched before setValue because setValue reaches only child
	 * viewers that exist. The provider is set before the value so it is already in place when the
	 * path viewer receives the certificate.
	 */
	public static JFrame create(IX509Certificate certificate,
			ICertificateProvider certificateProvider) {
		JFrame viewer = new JFrame();
		viewer.setSize(400, 300);
		viewer.setTitle(CertificateTools.getSubjectLabel(certificate));
		CertificateViewer awtViewer = new CertificateViewer(0);
		viewer.add(awtViewer.getControl(), BorderLayout.CENTER);
		awtViewer.setCertificateProvider(certificateProvider);
		awtViewer.setValue(certificate);
		return viewer;
	}

	/**
	 * Create a new instance
	 * 
	 * @param style
	 */
	public CertificateViewer(int style) {
		super(style);
	}

	/**
	 * Empty because each child viewer refreshes itself when setValue hands it the certificate.
	 */
	@Override
	protected void basicUpdateView() {
	}

	@Override
	protected Component createControl(int style) {
		// Tabs appear in the order the create methods add them.
		tabbedPane = new JTabbedPane();

		createTabOverview();
		createTabDetail();
		createTabExtension();
		createTabPath();

		return tabbedPane;
	}

	protected void createTabDetail() {
		JPanel pBody = new JPanel();
		tabbedPane.addTab(Msg.getString("CertificateViewer.Detail"), pBody);
		pBody.setLayout(new GridBagLayout());

		detailViewer = new CertificateDetailViewer(0);
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		pBody.add(detailViewer.getControl(), gridBagConstraints);
	}

	protected void createTabExtension() {
		JPanel pBody = new JPanel();
		tabbedPane.addTab(Msg.getString("CertificateViewer.Extensions"), pBody);
		pBody.setLayout(new GridBagLayout());

		extensionViewer = new ExtensionViewer(0);
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		pBody.add(extensionViewer.getControl(), gridBagConstraints);
	}

	protected void createTabOverview() {
		JPanel pBody = new JPanel();
		tabbedPane.addTab(Msg.getString("CertificateViewer.Overview"), pBody);
		pBody.setLayout(new GridBagLayout());

		overviewViewer = new CertificateOverviewViewer(0);
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		pBody.add(overviewViewer.getControl(), gridBagConstraints);
	}

	protected void createTabPath() {
		JPanel pBody = new JPanel();
		tabbedPane.addTab(Msg.getString("CertificateViewer.Path"), pBody);
		pBody.setLayout(new GridBagLayout());

		pathViewer = new CertificatePathViewer(0);
		// Takes the provider known at this moment; later changes are pushed by
		// setCertificateProvider.
		pathViewer.setCertificateProvider(getCertificateProvider());
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		pBody.add(pathViewer.getControl(), gridBagConstraints);

		// Only a double press on a row opens anything; presses away from every row leave
		// pathForLocation null and are ignored. The row object is cast to IX509Certificate because
		// the tree's model holds only certificates.
		MouseAdapter adapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.getClickCount() == 2) {
					JTree tree = (JTree) e.getSource();
					TreePath pathForLocation = tree.getPathForLocation(e.getX(), e
							.getY());
					if (pathForLocation == null) {
						return;
					}
					IX509Certificate path = (IX509Certificate) pathForLocation
							.getLastPathComponent();
					onOpen(path);
				}
			}
		};
		pathViewer.getTree().addMouseListener(adapter);
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	/**
	 * Opens the new window 20 pixels right of and below the window holding this viewer, at the
	 * same size, and keeps it always on top if that window is. With no enclosing window, the frame
	 * keeps the 400 by 300 size from create.
	 */
	protected void onOpen(IX509Certificate selected) {
		JFrame viewer = CertificateViewer.create(selected,
				getCertificateProvider());
		{
			// adapt some properties to me
			Window window = SwingUtilities
					.getWindowAncestor(getControl());
			if (window != null) {
				viewer.setLocation(window.getX() + 20, window.getY() + 20);
				viewer.setSize(window.getWidth(), window.getHeight());
				if (window.isAlwaysOnTop()) {
					viewer.setAlwaysOnTop(true);
				}
			}
		}
		viewer.setVisible(true);

	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
		// The path viewer is null until createControl runs; createTabPath then reads the stored
		// provider itself.
		if (pathViewer != null) {
			pathViewer.setCertificateProvider(certificateProvider);
		}
		updateView();
	}

	/**
	 * Children receive the certificate before super.setValue, so they hold it before this viewer's
	 * own update. Children not created yet are skipped and are not given the value later by
	 * createControl, so the control must exist before the value is set for the tabs to show it.
	 */
	@Override
	public void setValue(IX509Certificate certificate) {
		if (detailViewer != null) {
			detailViewer.setValue(certificate);
		}
		if (extensionViewer != null) {
			extensionViewer.setValue(certificate);
		}
		if (overviewViewer != null) {
			overviewViewer.setValue(certificate);
		}
		if (pathViewer != null) {
			pathViewer.setValue(certificate);
		}
		super.setValue(certificate);
	}

}
