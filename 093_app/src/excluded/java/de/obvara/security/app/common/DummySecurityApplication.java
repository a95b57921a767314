/*
 * Concrete application that adds nothing, relying entirely on inherited defaults such as the no-op
 * basicAuthenticate.
 */
package de.obvara.security.app.common;

import de.obvara.security.device.common.CommonDevice;

/**
 * A dummy implementation.
 */
public class DummySecurityApplication extends CommonSecurityApplication {

  public DummySecurityApplication(CommonDevice device) {
    super(device);
  }

}
