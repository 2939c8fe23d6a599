package vallelin.sdk.model;

/**
 * An enum to represent the number of seconds to wait for an operation to timeout.
 */
public enum TimeoutDuration {
  /**
   * Values are whole seconds, so THIRTY_SECOND holds 30, while DEFAULT_LOAD_TIMEOUT holds 30000
   * milliseconds.
   */
  TEN_SECOND(10), FIFTEEN_SECOND(15), TWENTY_SECOND(20), THIRTY_SECOND(30), SIXTY_SECOND(60);

  /** The number of seconds to wait for an operation to timeout. **/
  public int duration;

  private TimeoutDuration(int seconds) {
    this.duration = seconds;
  }
}
