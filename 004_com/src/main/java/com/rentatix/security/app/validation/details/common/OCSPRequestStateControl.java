/*
 * Detail panel for an OCSP request state. It adds an overview with an OCSPQueryControl and, when
 * the request has a response, a Details tab and an Extensions tab. The Details tab shows an
 * OCSPResponseDetailsControl and the Extensions tab an ExtensionControl.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class OCSPRequestStateControl extends CommonStateControl {
  private static final IMessageBundle Msg = PACKAGE.Messages;

  public OCSPRequestStateControl(Composite parent, StateNode node) {
    super(parent, node);
  }

  @Override
  protected void createCustomTabs() {
    createTabDetails();
    createTabExtensions();
  }

  protected void createTabDetails() {
    IOCSPResponse ocspResponse = getState().getResponse();
    // With no OCSP response, no Details tab is added.
    if (ocspResponse == null) {
      return;
    }
    Composite tab = createTabComposite(Msg
        .getString("OCSPRequestStateControl.LabelDetails")); //$NON-NLS-1$
    OCSPResponseDetailsControl control = new OCSPResponseDetailsControl(tab,
        ocspResponse);
    GridData data = new GridData(GridData.FILL_BOTH);
    control.setLayoutData(data);
  }

  protected void createTabExtensions() {
    IOCSPResponse ocspResponse = getState().getResponse();
    if (ocspResponse == null) {
      return;
    }
    Composite extensions = createTabComposite(Msg
        .getString("OCSPRequestStateControl.LabelExtensions")); //$NON-NLS-1$
    // The response is passed as the X509Extension source, so the table lists the response's own
    // critical and non-critical extensions.
    ExtensionControl control = new ExtensionControl(extensions, ocspResponse);
    GridData data = new GridData(GridData.FILL_BOTH);
    control.setLayoutData(data);
  }

  @Override
  protected void customizeOverview(Composite overview) {
    OCSPQueryControl control = new OCSPQueryControl(overview, getState());
    control.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
  }

  /**
   * Assumes the node's state is an IVSOCSPRequest; any other state type fails with a
   * ClassCastException here.
   */
  protected IVSOCSPRequest getState() {
    return (IVSOCSPRequest) getNode().getState();
  }

}
