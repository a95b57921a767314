package de.obvara.security.app.common;

/**
 * Common interface for an ObservationPublisher.
 */
public interface ObservationPublisher {

  /**
   * Operation names used as the first part of observation message keys.
   */
  public static final String SIGN = "sign";

  public static final String AUTHENTICATE = "authenticate";

  /**
   * Publish an observation.
   *
   * @param subcode
   * @param operation
   * @param step
   */
  void publish(String subcode, String operation, String step);
}
