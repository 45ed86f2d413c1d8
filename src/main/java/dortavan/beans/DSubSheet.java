/*
 * A component that draws nothing itself.
 */
package dortavan.beans;

import dortavan.graphics.DortavanGraphics;

public class DSubSheet extends DComponent {

    public void draw(DortavanGraphics g) {
    }
}
