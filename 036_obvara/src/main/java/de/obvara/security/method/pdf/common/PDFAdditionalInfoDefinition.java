/*
 * Defines the four additional infos a PDF signature carries here: Name, Reason, ContactInfo and
 * Location. Each is an inner class implementing IAdditionalInfo with a fixed programmatic name and
 * a localized display name looked up through the package message bundle. Only Reason offers
 * predefined values. The constructor registers one instance of each with the inherited definition
 * list.
 */
package de.obvara.security.method.pdf.common;

import de.obvara.security.signature.additionalinfo.AdditionalInfoDefinition;
import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimal definition of additional information for PDF signatures.
 * 
 */
public class PDFAdditionalInfoDefinition extends AdditionalInfoDefinition {

  /**
   * Non-static inner classes, so each instance belongs to an enclosing definition object; the
   * public final fields below create them.
   */
  class ContactInfo implements IAdditionalInfo {
    public ContactInfo() {
    }

    public String getLocalizedName() {
      return Msg.getString("PDFAdditionalInfoDefinition.ContactInfo"); //$NON-NLS-1$
    }

    public String getName() {
      return "ContactInfo"; //$NON-NLS-1$
    }

    public List getPredefinedValues() {
      // Null rather than an empty list, matched by hasPredefinedValues returning false.
      return null;
    }

    public boolean hasPredefinedValues() {
      return false;
    }
  }

  class Location implements IAdditionalInfo {
    public Location() {
    }

    public String getLocalizedName() {
      return Msg.getString("PDFAdditionalInfoDefinition.Location"); //$NON-NLS-1$
    }

    public String getName() {
      return "Location"; //$NON-NLS-1$
    }

    public List getPredefinedValues() {
      return null;
    }

    public boolean hasPredefinedValues() {
      return false;
    }
  }

  class Name implements IAdditionalInfo {
    public Name() {
    }

    public String getLocalizedName() {
      return Msg.getString("PDFAdditionalInfoDefinition.Name"); //$NON-NLS-1$
    }

    public String getName() {
      return "Name"; //$NON-NLS-1$
    }

    public List getPredefinedValues() {
      return null;
    }

    public boolean hasPredefinedValues() {
      return false;
    }
  }

  class Reason implements IAdditionalInfo {

    private List predefined;

    /**
     * The three predefined reasons are read from the bundle once, when this object is built, and
     * the same list instance is returned on every getPredefinedValues call.
     */
    public Reason() {
      predefined = new ArrayList();
      predefined.add(Msg.getString("PDFAdditionalInfoDefinition.data.predef1")); //$NON-NLS-1$
      predefined.add(Msg.getString("PDFAdditionalInfoDefinition.data.predef2")); //$NON-NLS-1$
      predefined.add(Msg.getString("PDFAdditionalInfoDefinition.data.predef3")); //$NON-NLS-1$
    }

    public String getLocalizedName() {
      return Msg.getString("PDFAdditionalInfoDefinition.Reason"); //$NON-NLS-1$
    }

    public String getName() {
      return "Reason"; //$NON-NLS-1$
    }

    public List getPredefinedValues() {
      return predefined;
    }

    public boolean hasPredefinedValues() {
      return true;
    }
  }

  /**
   * Static, so it is set when the class loads, before the instance fields below construct the
   * inner infos that read it.
   */
  private static IMessageBundle Msg = PACKAGE.Messages;

  final public Reason reason = new Reason();

  final public ContactInfo contactInfo = new ContactInfo();

  final public Location location = new Location();

  final public Name name = new Name();

  /**
   * Registers in the order Name, Reason, ContactInfo, Location, which differs from the order of
   * the fields above.
   */
  public PDFAdditionalInfoDefinition() {
    addDefinition(name);
    addDefinition(reason);
    addDefinition(contactInfo);
    addDefinition(location);
  }

}
