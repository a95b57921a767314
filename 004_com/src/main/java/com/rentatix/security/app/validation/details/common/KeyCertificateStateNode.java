/*
 * Tree node for the validation state of a key certificate, built on CertificateStateNode; it sets
 * the "icons/key" icon and a default label and gives localized primary messages for the invalid,
 * undefined, unknown and valid cases. Each message is looked up by key with the node's name as
 * argument.
 */
package com.rentatix.security.app.validation.details.common;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class KeyCertificateStateNode extends CertificateStateNode {
  private static final IMessageBundle Msg = PACKAGE.Messages;

  public KeyCertificateStateNode(IValidationState state) {
    super(state);
  }

  public KeyCertificateStateNode(String label, IValidationState state) {
    super(label, state);
  }

  @Override
  protected String basicGetIconName() {
    return "icons/key"; //$NON-NLS-1$
  }

  @Override
  protected String getDefaultName() {
    return Msg.getString("KeyCertificateStateNode.DefaultLabel"); //$NON-NLS-1$
  }

  @Override
  protected String getPrimaryInvalidMessage() {
    return Msg.getString(
        "KeyCertificateStateNode.PrimaryMessageInvalid", getName()); //$NON-NLS-1$
  }

  @Override
  protected String getPrimaryUndefinedMessage() {
    return Msg.getString(
        "KeyCertificateStateNode.PrimaryMessageUndefined", getName()); //$NON-NLS-1$
  }

  @Override
  protected String getPrimaryUnknownMessage() {
    return Msg.getString(
        "KeyCertificateStateNode.PrimaryMessageUnknown", getName()); //$NON-NLS-1$
  }

  /**
   * When isQualified() holds, the valid message uses the qualified key instead of the plain one;
   * the other three cases have a single message each.
   */
  @Override
  protected String getPrimaryValidMessage() {
    if (isQualified()) {
      return Msg.getString(
          "KeyCertificateStateNode.PrimaryMessageValidQualified", getName()); //$NON-NLS-1$
    } else {
      return Msg.getString(
          "KeyCertificateStateNode.PrimaryMessageValid", getName()); //$NON-NLS-1$
    }
  }

}
