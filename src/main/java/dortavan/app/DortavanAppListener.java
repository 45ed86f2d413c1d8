package dortavan.app;

/**
 * A listener notified when a sheet has been encoded.
 */
public interface DortavanAppListener
{
  /**
   * a method called when one file generate completed.
   *
   * If the argument is equal to the file name,  it is successful.
   * Otherwise, it fails.
   */
  public void sheetEncoded(String filename);
}
