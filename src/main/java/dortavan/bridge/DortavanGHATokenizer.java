package dortavan.bridge;

import java.io.InputStreamReader;
import java.io.StreamTokenizer;

/**
 * StreamTokenizer for GHA input. The syntax is set by DortavanScanner.
 */
public class DortavanGHATokenizer extends StreamTokenizer {
  public DortavanGHATokenizer(InputStreamReader isr) {
    super(isr);
  }
}
