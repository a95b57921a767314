package de.obvara.stage.report.model;

import com.rentatix.security.app.validation.details.DefaultStateNode;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.MessageCollector;
import com.rentatix.security.app.validation.details.StateNodeFactory;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse sammelt alle allgemeinen Zustands-Informationen der {@code IValidationState} Zustandsobjekte.
 * 
 */
public abstract class CommonStateReportElement<T extends IValidationState> {

  /**
   * Loggingschnittstelle
   */
  private static final ILogger Log = PACKAGE.Log;

  private static final IMessageBundle Msg = PACKAGE.Messages;

  /**
   * das zu serializierende Objekt
   */
  public T state;

  /**
   * Der hierarchische Knoten zu diesem {@code state}
   */
  public IStateNode stateNode;

  /**
   * die Zeilen fuer den Status des Elements
   */
  public StateText stateText;

  /**
   * die Nachrichten zum Results
   */
  public Message[] messages;

  /**
   * die weiteren Zeilen fuer den Status des Elements
   */
  public StateText[] additionalStateTexts;

  /**
   * initialize runs from the constructor, before subclass field initializers; subclasses must set
   * their fields inside initialize, not in declarations.
   */
  protected CommonStateReportElement(T state) throws Exception {
    super();
    this.state = state;
    this.initialize();
  }

  /**
   * @param stateNode
   *          root node of statetree to be examined
   * @return All {@link IValidationMessage}s of given stateTree
   */
  protected List<IValidationMessage> basicCollectMessages(IStateNode stateNode) {
    // Only states and messages with severity 0 or 1 are gathered from the whole subtree.
    MessageCollector collector = new MessageCollector();
    // collect states and messages with severity 0 to 1
    collector.setMinStateSeverity(0);
    collector.setMaxStateSeverity(1);
    collector.setMinMessageSeverity(0);
    collector.setMaxMessageSeverity(1);
    stateNode.accept(collector);
    return collector.getMessages();
  }

  /**
   * Helper method for collecting the state elements of this element. Calling this method must only take place after
   * {@code this.stateNode} is set
   * 
   * @return state elements (may be empty)
   */
  protected StateText[] collectAdditionalStateTexts() {
    return new StateText[] {};
  }

  /**
   * Helper method to collect the messages of this element. Messages are collected by function
   * {@code basicCollectMessages}. Call of this method must only take place just after the construction of this rep
   * object
   * 
   * @return Array of messages (may be empty)
   */
  protected Message[] collectMessages() {
    List<Message> messages = new ArrayList<Message>();
    for (IValidationMessage validationMessage : basicCollectMessages(stateNode)) {
      Message message = createMessage(validationMessage);
      if (message != null) {
        messages.add(message);
      }
    }
    return messages.toArray(new Message[messages.size()]);
  }

  /**
   * @param validationMessage
   *          Message to be converted into a {@code Message}
   * @return The serializable representation
   */
  protected Message createMessage(IValidationMessage validationMessage) {
    // Messages that are neither error nor warning return null, and callers drop them.
    String level = null;
    if (validationMessage.isError()) {
      level = Msg.getString("report.MessageLevelError");
    } else if (validationMessage.isWarning()) {
      level = Msg.getString("report.MessageLevelWarning");
    }
    if (level == null) {
      return null;
    }

    return new Message(validationMessage.getSeverity(), level, validationMessage.getText());
  }

  /**
   * Build the state tree from the provided state object.
   * 
   * @return state tree to be included in this element
   */
  protected IStateNode createStateNode() {
    try {
      return StateNodeFactory.get().createNode(state);
    } catch (ObjectCreationException e) {
      // A missing factory mapping is logged and replaced by a generic node, so subclasses casting
      // stateNode to a specific type would then fail.
      Log.log(Level.WARN, e.getMessage(), e);
      // create a default implementation
      return new DefaultStateNode(state);
    }
  }

  /**
   * Helper method for retrieving the status-text of the containing element by a serializable representation.
   * 
   * @return status text
   */
  protected StateText getStateText() {
    return StateText.create(stateNode);
  }

  /**
   * Placeholder values are set first so the fields are non-null if a later step throws. Order
   * matters: stateNode must exist before the texts and messages that read it.
   */
  protected void initialize() throws Exception {
    this.stateText = new StateText(Msg.getString("report.NotAvailable"));
    this.additionalStateTexts = new StateText[0];
    this.messages = new Message[0];

    this.stateNode = createStateNode();
    this.stateText = getStateText();
    this.additionalStateTexts = collectAdditionalStateTexts();
    this.messages = collectMessages();
  }

}
