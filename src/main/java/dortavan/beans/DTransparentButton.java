/*
 * A string button that paints nothing; isLocked is true when lock is nonzero.
 */
package dortavan.beans;

import dortavan.graphics.DortavanGraphics;

/** 何も描画しない透明なボタン。 */
public class DTransparentButton
    extends DStringButton {

    public boolean isLocked() {
        return lock != 0;
    }
    public void draw(DortavanGraphics g) {
        // Do nothing.
    }
}
