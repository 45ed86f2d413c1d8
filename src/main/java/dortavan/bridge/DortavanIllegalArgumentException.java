package dortavan.bridge;

/**
 * Thrown when a property value given as text is illegal, carrying the directive involved.
 */
public class DortavanIllegalArgumentException extends Exception {
  String directive;
  public DortavanIllegalArgumentException(String message, String directive) {
    super(message); this.directive = directive;
  }

  /**
   * Returns the directive that caused the DortavanIllegalArgumentException.
   */
  public String getDirective() {
    return(directive);
  }
}
