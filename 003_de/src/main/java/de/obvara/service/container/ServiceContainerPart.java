/*
 * Binds a container member to its owning CommonServiceContainer when it is constructed. The same
 * container is handed to setContext, returned by both getters and written as the container
 * attribute when the part is serialized.
 */
package de.obvara.service.container;

import de.obvara.tools.component.ComponentInternalException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;

/**
 * A member of a service container, bound to its
 * {@link CommonServiceContainer}.
 */
public abstract class ServiceContainerPart extends ServiceContainerObject {

  private final CommonServiceContainer serviceContainerContainer;

  protected ServiceContainerPart(
      final CommonServiceContainer serviceContainerContainer) {
    super();

    // The field is assigned before setContext runs, so code reached from setContext can already
    // see the owning container. A ConfigurationException is rethrown as the unchecked
    // ComponentInternalException, so subclass constructors need not declare it.
    this.serviceContainerContainer = serviceContainerContainer;
    try {
      setContext(serviceContainerContainer);
    } catch (final ConfigurationException e) {
      throw new ComponentInternalException(e);
    }
  }

  protected CommonServiceContainer basicGetServiceContainerContainer() {
    return this.serviceContainerContainer;
  }

  @Override
  public IServiceContainerContainer getServiceContainerContainer() {
    return this.serviceContainerContainer;
  }

  /**
   * Serialize all relevant information about the current part.
   * 
   * @see de.obvara.service.container.ServiceContainerObject#serialize(de.obvara.tools.infoset.IElement)
   */
  @Override
  public void serialize(final IElement element)
      throws ElementSerializationException {
    super.serialize(element);
    // Runs after the superclass attributes are written, adding the owning container's id under the
    // attribute name container.
    element.setAttributeValue("container",
        getServiceContainerContainer().getId());
  }

}
