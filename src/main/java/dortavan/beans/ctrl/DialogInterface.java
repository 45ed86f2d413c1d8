/*
 * Contract for a dialog that can remove its DSheet and accept a string key.
 */
package dortavan.beans.ctrl;

public interface DialogInterface
{
    /**
     *  Remove DSheet.
     */
    public void removeSheet();

    public void setMyselfKey( String key );
}
