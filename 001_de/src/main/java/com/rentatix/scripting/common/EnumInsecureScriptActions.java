package com.rentatix.scripting.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * Choices for scripts outside the trusted set: ASK is the default when the preference is unset or
 * unknown.
 */
public class EnumInsecureScriptActions extends EnumItem {
  private static final IMessageBundle Msg = PACKAGE.Messages;

  public static final EnumMeta META = getMeta(EnumInsecureScriptActions.class);

  /**
   * Allow execution of any insecure script.
   */
  public static final EnumInsecureScriptActions PERMIT = new EnumInsecureScriptActions(
      "permit", Msg.getString("EnumInsecureScriptActions.LabelPermit"));

  /**
   * Ask the user to permit execution for the current script.
   */
  public static final EnumInsecureScriptActions ASK = new EnumInsecureScriptActions(
      "ask", Msg.getString("EnumInsecureScriptActions.LabelAsk"));

  /**
   * Abort script execution for insecure files.
   */
  public static final EnumInsecureScriptActions BLOCK = new EnumInsecureScriptActions(
      "block", Msg.getString("EnumInsecureScriptActions.LabelBlock"));

  static {
    ASK.setDefault();
  }

  public EnumInsecureScriptActions(String typeSafeEnumId, String label) {
    super(typeSafeEnumId, label);
  }

}
