package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import de.obvara.cloudsuite.gears.action.ActionInvocation;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportItem;
import de.obvara.tools.jaxrs.ServiceResponse;

import java.util.List;

/**
 * The response to a {@link RequestGetParameters}.
 * <p>
 * The parameters can contain
 * <ul>
 * <li>the flow label</li>
 * <li>the explorer documents</li>
 * <li>the configuration widgets</li>
 * <li>the action invocations</li>
 * </ul>
 * <p>
 * Note that the document contents are not contained in the response.
 *
 */
@ServiceResponse
public class ResponseGetParameters {

  private String label;

  /**
   * Contains document handles and properties only, never document content.
   */
  private List<TransportItem> documents;

  /**
   * Holds the widget definitions after expansion. They are copies, not the flow's own
   * configuration objects.
   */
  private Object widgets;

  /**
   * The action invocations recorded on the flow, passed through as they are.
   */
  private List<ActionInvocation> invocations;

  public List<TransportItem> getDocuments() {
    return documents;
  }

  public List<ActionInvocation> getInvocations() {
    return invocations;
  }

  public String getLabel() {
    return label;
  }

  public Object getWidgets() {
    return widgets;
  }

  public void setDocuments(List<TransportItem> documents) {
    this.documents = documents;
  }

  public void setInvocations(List<ActionInvocation> invocations) {
    this.invocations = invocations;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setWidgets(Object widgetDefinition) {
    widgets = widgetDefinition;
  }

}
