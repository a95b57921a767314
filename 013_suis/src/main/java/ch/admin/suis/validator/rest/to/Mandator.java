package ch.admin.suis.validator.rest.to;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Named client with a description and keyed message texts, bound through JAXB.
 */
@XmlRootElement
public class Mandator {

  private static Logger   Log                     = LoggerFactory.getLogger(Mandator.class);

  public final static String KEY_MANDATOR_DESCR        = "descr.web";

  /**
   * Text to return in case of the document not meeting all validation
   * requirements.
   */
  public final static String KEY_MANDATOR_NOT_VALID_TEXT = "documentNotValidText";

  /**
   * Text to return in case of the document being in a questionable state.
   */
  public final static String KEY_MANDATOR_UNSURE_TEXT  = "documentUnsureText";

  /**
   * Text to return in case of the document meeting all validation
   * requirements.
   */
  public final static String KEY_MANDATOR_VALID_TEXT   = "documentValidText";

  private String             description;

  private List<TextTO>                    messages;

  private String             name;

  public String getDescription() {
    return description;
  }

  /**
   * The name check compares the name with itself, so it only returns "" when the name is null. Key
   * matching ignores case, the first matching entry wins, and a missing key gives "". A message
   * with a null key throws.
   */
  public String getMandatorText(String key) {
    if (getName() == null || ! getName().equalsIgnoreCase(this.name)) {
      return "";
    }
    for (TextTO text : getMessages()) {
      if (text.getKey().equalsIgnoreCase(key)) {
        return text.getValue();
      }
    }
    return "";
  }

  /**
   * Never returns null: an empty list is created and kept on first access.
   */
  public List<TextTO> getMessages() {
    if (null == messages) {
      messages = new ArrayList<>();
    }
    return this.messages;
  }

  public String getName() {
    return this.name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setMessages(List<TextTO> messages) {
    this.messages = messages;
  }

  public void setName(String name) {
    this.name = name;
  }
}
