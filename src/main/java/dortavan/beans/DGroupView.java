/*
 * Treats its child components as one unit that draws nothing itself. setKids stores the array,
 * adds each element as a child, and then recomputes bounds even for a null array. updateBounds
 * passes the same transform to every child before merging their bounds.
 */
package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Rectangle;

/** 子コンポーネント(kids)をまとめて扱うグループ.
 *  境界は子コンポーネントの境界を合わせたものになる.
 */
public class DGroupView extends DComponent implements Containable {

    private DComponent[] kids;

    public void setKids(DComponent[] kid) {
        this.kids = kid;
        if (kids != null) {
            int i, n;
            n  = kid.length;

            for (i = 0; i < n; i++)
                add(kid[i]);
        }
        updateBounds(null);
    }

        public DComponent[] getKids() {
        return kids;
    }

    public void draw(DortavanGraphics paintEnv) {
        // This method should not perform any drawing operations.
    }

    public void updateBounds(DTransform trans) {
        Rectangle r;
        DComponent comp;
        int i, n;
        r = getOriginalBounds();

        n = getComponentCount();
        if (n > 0) {
            comp = (DComponent)getComponent(0);
            comp.updateBounds(trans);
            // Seeding from the first child avoids merging the starting rectangle; the rest are
            // added in reverse order, which leaves the union unchanged.
            r.setBounds(comp.getOriginalBounds());
            for (i = n - 1; i > 0; i--) {
                comp = (DComponent)getComponent(i);
                comp.updateBounds(trans);
                r.add(comp.getOriginalBounds());
            }
        }
        else
            r.setBounds(0, 0, -1, -1);

        // The superclass update runs last, so it works from the merged rectangle.
        super.updateBounds(trans);
    }

}
