/*
 * A figure type that adds nothing to DFigure beyond a no-argument constructor.
 */
package dortavan.beans;

public
class DButtonFigure extends DFigure {

    public
    DButtonFigure()
    {
        super();
    }
}
