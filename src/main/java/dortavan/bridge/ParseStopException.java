package dortavan.bridge;

/**
 * Thrown when parsing is stopped, carrying the directive involved.
 */
public class ParseStopException extends Exception {
  String directive;
  public ParseStopException(String message, String directive) {
    super(message); this.directive = directive;
  }

  /**
   * Returns the directive that caused the ParseStopException.
   */
  public String getDirective() {
    return(directive);
  }
}
