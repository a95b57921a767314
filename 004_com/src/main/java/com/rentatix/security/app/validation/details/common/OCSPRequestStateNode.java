/*
 * Revocation request node for OCSP; it sets the "icons/ocsp" icon and a localized default label,
 * and opens an OCSPRequestStateControl as its detail panel.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.IStateControl;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class OCSPRequestStateNode extends RevocationRequestStateNode {
  private static final IMessageBundle Msg = PACKAGE.Messages;

  public OCSPRequestStateNode(IValidationState state) {
    super(state);
  }

  public OCSPRequestStateNode(String label, IValidationState state) {
    super(label, state);
  }

  @Override
  protected String basicGetIconName() {
    return "icons/ocsp"; //$NON-NLS-1$
  }

  @Override
  public IStateControl createControl(Composite parent) {
    // Gives this node to the control, which reads its state back as an IVSOCSPRequest.
    return new OCSPRequestStateControl(parent, this);
  }

  @Override
  protected String getDefaultName() {
    return Msg.getString("OCSPRequestStateNode.DefaultLabel"); //$NON-NLS-1$
  }

}
