/*
 * A DGroupView subclass that adds nothing beyond its no-argument constructor.
 */
package dortavan.beans;

/** 図形のグループ. 子コンポーネントはシンボル選択時に一緒に選択される(DSymbol). */
public class DFigure extends DGroupView {

    public DFigure() {
	super();
    }
}
