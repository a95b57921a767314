package ch.admin.suis.validator.rest.to;

/**
 * Validation status
 */
public enum ValidStatus {

  /**
   * The numbers order the statuses for sum, with INFO below VALID.
   */
  INFO(-1), VALID(0), UNSURE(1), INVALID(2);

  private final int value;

  ValidStatus(int newValue) {
    value = newValue;
  }

  /**
   * Sums two statuses and returns the one with the higher value. (INVALID >
   * UNSURE > VALID).
   * 
   * @param s2
   *          Status 2
   * @return Result of the sum.
   */
  public ValidStatus sum(ValidStatus s2) {
    // On equal values the receiver is returned; INFO.sum(VALID) gives VALID.
    if (s2.value > this.value) {
      return s2;
    }
    return this;
  }

  public int value() {
    return value;
  }

}
