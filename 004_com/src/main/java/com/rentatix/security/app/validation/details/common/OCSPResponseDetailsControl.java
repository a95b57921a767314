/*
 * Table-style panel listing the fields of one OCSP response: responder id, production time,
 * version, signature algorithm and signature in hex. createInfoSet builds the name/value rows from
 * the response held by the control.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.InfoSetBasedControl;

import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class OCSPResponseDetailsControl extends InfoSetBasedControl {
  private static final IMessageBundle Msg = PACKAGE.Messages;

  /**
   * The response whose fields are listed, set once in the constructor.
   */
  private IOCSPResponse query;

  /**
   * Default-locale date-time format, created once and shared by all instances.
   */
  private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();

  public OCSPResponseDetailsControl(Composite parent, IOCSPResponse response) {
    super(parent, SWT.NONE);
    // The response is stored before initialize() is called.
    this.query = response;
    initialize();
  }

  @Override
  protected IInfoSet createInfoSet() {
    IOCSPResponse object = getQuery();
    InfoSet infoSet = new InfoSet();
    String val;
    Info info;
    infoSet.setTitleLabel(Msg.getString("OCSPResponseDetailsControl.LabelName")); //$NON-NLS-1$
    infoSet.setTextLabel(Msg
        .getString("OCSPResponseDetailsControl.LabelValue")); //$NON-NLS-1$
    // Rows are added in a fixed order; values that are null are passed on unchanged.
    val = object.getReponderId();
    infoSet.addInfo(new Info(Msg
        .getString("OCSPResponseDetailsControl.LabelResponderId"), val)); //$NON-NLS-1$
    val = format(object.getProducedAt());
    infoSet.addInfo(new Info(Msg
        .getString("OCSPResponseDetailsControl.LabelProducedAt"), val)); //$NON-NLS-1$
    // The version number is inserted into a localized text rather than shown bare.
    val = Msg.getString("DetailsControl.TextVersion", //$NON-NLS-1$ 
        String.valueOf(object.getVersion()));
    infoSet.addInfo(new Info(Msg.getString("OCSPResponseDetailsControl.LabelVersion"), val)); //$NON-NLS-1$

    // signature algorithm
    info = new Info(Msg
        .getString("OCSPResponseDetailsControl.LabelSignatureAlgorithm")); //$NON-NLS-1$
    info.setText(object.getSignatureAlgorithm());
    infoSet.addInfo(info);

    // signature
    info = new Info(Msg.getString("OCSPResponseDetailsControl.LabelSignature")); //$NON-NLS-1$
    byte[] signature = object.getSignature();
    // A missing signature still adds the row, only without text, so the row count stays the same.
    if (signature != null) {
      info.setText(HexTools.bytesToHexString(signature));
    }
    infoSet.addInfo(info);
    return infoSet;
  }

  /**
   * Null dates stay null instead of being formatted.
   */
  protected String format(Date date) {
    if (date == null) {
      return null;
    }
    return DATE_FORMAT.format(date);
  }

  public IOCSPResponse getQuery() {
    return query;
  }

  @Override
  protected boolean isTableStyle() {
    return true;
  }

}
