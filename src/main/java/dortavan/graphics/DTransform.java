/*
 * Represents a 2D affine transform as six float entries plus a bit set recording which of
 * translation, scaling and shear are present, and maps integer points and rectangles through it.
 * Setters, translate and concatenate change the entries and keep the bit set in step, either by
 * recomputing it with calcState or by setting or toggling bits case by case. The point and
 * rectangle methods branch on that bit set so they can use a shorter formula when only one kind of
 * term is present, while transformAngle and scale read the entries directly. The static
 * transformRect applies the same corner-based rectangle mapping to six loose coefficients without
 * an instance.
 */
package dortavan.graphics;

import dortavan.beans.Dortavan;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

public class DTransform implements Serializable, Cloneable {

    /**
     * Bit flags OR-ed together in state, where IDENTITY means no bit is set; combined values such
     * as TRANSLATE | SCALE (3) select the case branches below.
     */
    private static final int IDENTITY = 0;
    private static final int TRANSLATE = 1;
    private static final int SCALE = 2;
    private static final int SHEAR = 4;

    /**
     * Cached summary of which terms are present, kept in step with the six entries; translate,
     * concatenate and the transform methods read it instead of the entries, so a stale value gives
     * wrong results. The branches for states without the TRANSLATE bit rely on m02 and m12 being
     * zero.
     */
    private int state = IDENTITY;
    /**
     * Row-major entries: x' = m00*x + m01*y + m02 and y' = m10*x + m11*y + m12, starting as the
     * identity.
     */
    private float m00 = 1.0f;
    private float m01 = 0.0f;
    private float m02 = 0.0f;
    private float m10 = 0.0f;
    private float m11 = 1.0f;
    private float m12 = 0.0f;

    /**
     * rout may be the same object as rin, because all four input values are read into parameters
     * before rout is written.
     */
    public static void transformRect(Rectangle rout, Rectangle rin, float sx,
            float shx, float tx, float shy, float sy, float ty) {
        transformRect(rout, rin.x, rin.y, rin.width, rin.height,
                sx, shx, tx, shy, sy, ty);
    }

    /**
     * Uses only the corners (x, y) and (x+w, y+h): it maps them, orders them so x and y hold the
     * smaller coordinates, and turns them back into width and height. For example, sx=2 and sy=2
     * with no shear or offset map (1, 1, 3, 2) to corners (2, 2) and (8, 6), giving (2, 2, 6, 4).
     */
    public static void transformRect(Rectangle rout, int rinX, int rinY,
            int rinW, int rinH, float sx, float shx, float tx, float shy,
            float sy, float ty) {
        // With shear present, a result of SHEAR alone means both diagonal coefficients are zero,
        // which the shear shortcut below depends on.
        int calcState = calcState(sx, shx, tx, shy, sy, ty);

        // Shortcuts for transforms made of a single operation; the width and
        // height fields temporarily hold the far corner.

        if (calcState == IDENTITY) {
            rout.setBounds(rinX, rinY, rinW, rinH);
            return;
        }
        // Pure shear swaps axes: x' depends only on y and y' only on x.
        if (calcState == SHEAR) {
            rout.x = Dortavan.round(rinY * shx);
            rout.y = Dortavan.round(rinX * shy);
            rout.width = Dortavan.round((rinY + rinH) * shx);
            rout.height = Dortavan.round((rinX + rinW) * shy);
        } else if (calcState == SCALE) {
            rout.x = Dortavan.round(rinX * sx);
            rout.y = Dortavan.round(rinY * sy);
            rout.width = Dortavan.round((rinX + rinW) * sx);
            rout.height = Dortavan.round((rinY + rinH) * sy);
        } else if (calcState == TRANSLATE) {
            rout.x = Dortavan.round(rinX + tx);
            rout.y = Dortavan.round(rinY + ty);
            // Translation keeps the size, so the far corner is the moved origin plus the unchanged
            // extent.
            rout.width = rout.x + rinW;
            rout.height = rout.y + rinH;
        } else {
            // General case: both corners go through the full formula.
            int rinBX = rinX + rinW;
            int rinBY = rinY + rinH;
            rout.x = Dortavan.round(rinX * sx + rinY * shx + tx);
            rout.y = Dortavan.round(rinX * shy + rinY * sy + ty);
            rout.width = Dortavan.round(rinBX * sx + rinBY * shx + tx);
            rout.height = Dortavan.round(rinBX * shy + rinBY * sy + ty);
        }
        // A negative scale or shear puts the far corner before the near one, and swapping restores
        // a positive width. For sx=-1 and an x range of 1..4, x=-1 and far=-4 swap to x=-4, giving
        // width 3.
        if (rout.width < rout.x) {
            int t = rout.width;
            rout.width = rout.x;
            rout.x = t;
        }
        rout.width -= rout.x;
        // A side that collapses to a single coordinate gets an extent of 1 instead of 0.
        if (rout.width == 0) {
            rout.width = 1;
        }

        if (rout.height < rout.y) {
            int t = rout.height;
            rout.height = rout.y;
            rout.y = t;
        }
        rout.height -= rout.y;
        if (rout.height == 0) {
            rout.height = 1;
        }
    }

    /**
     * Returns -0.0f unchanged because -0.0f < 0 is false, and NaN also passes through unchanged.
     */
    public static float abs(float v) {
        return (v < 0) ? -v : v;
    }

    /**
     * Derives state bits from six coefficients in row-major order. With shear, SCALE is set when a
     * diagonal term is nonzero; without shear, it is set when a diagonal term differs from 1. For
     * example, (0, 2, 0, 3, 0, 0) gives SHEAR, and (2, 0, 5, 0, 2, 0) gives SCALE | TRANSLATE.
     */
    private static final int calcState(float sx, float shx, float tx,
            float shy, float sy, float ty) {
        int st;
        if (shx != 0 || shy != 0) {
            st = SHEAR;
            if (sx != 0 || sy != 0) {
                st |= SCALE;
            }
            if (tx != 0 || ty != 0) {
                st |= TRANSLATE;
            }
        } else {
            if (sx != 1.0 || sy != 1.0) {
                st = SCALE;
                if (tx != 0 || ty != 0) {
                    st |= TRANSLATE;
                }
            } else {
                st = (tx != 0 || ty != 0) ? TRANSLATE : IDENTITY;
            }
        }
        return st;
    }

    public DTransform() {
    }

    /**
     * All fields are primitives, so the new instance shares no mutable state with t.
     */
    public DTransform(DTransform t) {
        copy(t);
    }

    public float getScaleX() {
        return m00;
    }

    public float getScaleY() {
        return m11;
    }

    /**
     * Mean of the absolute diagonal terms: m00=2 and m11=-4 give 3, and a pure shear, whose
     * diagonal is zero, gives 0.
     */
    public float getScale() {
        return (abs(m00) + abs(m11)) / 2f;
    }

    public float getShearX() {
        return m01;
    }

    public float getShearY() {
        return m10;
    }

    public float getTranslateX() {
        return m02;
    }

    public float getTranslateY() {
        return m12;
    }

    /**
     * Copies the state bits along with the entries so the fast paths stay valid, and returns this
     * for chaining.
     */
    public DTransform copy(DTransform t) {
        m00 = t.m00;
        m01 = t.m01;
        m02 = t.m02;
        m10 = t.m10;
        m11 = t.m11;
        m12 = t.m12;
        state = t.state;
        return this;
    }

    public boolean isIdentity() {
        return (state == IDENTITY);
    }

    private boolean isScaling() {
        return (state == SCALE);
    }

    /**
     * Recomputes state from all six entries, so setting (1, 1) with no other terms returns the
     * transform to IDENTITY.
     */
    public void setScale(float sx, float sy) {
        this.m00 = sx;
        this.m11 = sy;
        updateState();
    }

    public void setScaleX(float sx) {
        setScale(sx, m11);
    }

    public void setScaleY(float sy) {
        setScale(m00, sy);
    }

    public void setShear(float shx, float shy) {
        this.m01 = shx;
        this.m10 = shy;
        updateState();
    }

    public void setTranslate(float tx, float ty) {
        this.m02 = tx;
        this.m12 = ty;
        updateState();
    }

    /**
     * Prepends a translation: (tx, ty) is mapped through the current linear part and added to the
     * offset, so the shift happens before this transform. Each branch drops products whose entries
     * are zero in that state. In SCALE state with m00=2 and m11=3, translate(5, 1) sets m02=10 and
     * m12=3.
     */
    public DTransform translate(float tx, float ty) {
        if (state == IDENTITY) {
            m02 = tx;
            m12 = ty;
        } else if (state == (TRANSLATE | SHEAR | SCALE)) {
            m02 += tx * m00 + ty * m01;
            m12 += tx * m10 + ty * m11;
        } else if (state == (SHEAR | SCALE)) {
            // Without the TRANSLATE bit the old offset is zero, so it is assigned rather than
            // added to.
            m02 = tx * m00 + ty * m01;
            m12 = tx * m10 + ty * m11;
        } else if (state == (TRANSLATE | SHEAR)) {
            m02 += ty * m01;
            m12 += tx * m10;
        } else if (state == SHEAR) {
            // A pure shear has a zero diagonal, so x picks up only ty*m01 and y only tx*m10.
            m02 = ty * m01;
            m12 = tx * m10;
        } else if (state == (TRANSLATE | SCALE)) {
            m02 += tx * m00;
            m12 += ty * m11;
        } else if (state == SCALE) {
            m02 = tx * m00;
            m12 = ty * m11;
        } else if (state == TRANSLATE) {
            m02 += tx;
            m12 += ty;
        }
        state |= TRANSLATE;
        return this;
    }

    /**
     * Passes the other transform's entries, so tx acts on points first and this one after.
     */
    public DTransform concatenate(DTransform tx) {
        return concatenate(tx.m00, tx.m01, tx.m02,
                tx.m10, tx.m11, tx.m12);
    }

    /**
     * Replaces this with this × mx, so mx acts on points before the current transform. The new
     * linear part is this linear part times mx's, and the new offset is this linear part applied
     * to mx's offset plus the old offset. Special branches handle cases where mx or this has only
     * one kind of term.
     */
    public DTransform concatenate(float mx00, float mx01, float mx02,
            float mx10, float mx11, float mx12) {
        // mx's kind picks the branch, and the special cases keep state consistent by setting or
        // toggling bits instead of calling calcState.
        int mxState = calcState(mx00, mx01, mx02, mx10, mx11, mx12);
        // No transform is a no-op
        if (mxState == IDENTITY) {
            return this;
        }
        // Concatenating onto the identity is a simple copy of the matrix
        if (state == IDENTITY) {
            m00 = mx00;
            m01 = mx01;
            m02 = mx02;
            m10 = mx10;
            m11 = mx11;
            m12 = mx12;
            state = mxState;
            return this;
        }
        // A pure translation in mx reduces to the same update that translate performs.
        if (mxState == TRANSLATE) {
            if (state == (TRANSLATE | SHEAR | SCALE)) {
                m02 += mx02 * m00 + mx12 * m01;
                m12 += mx02 * m10 + mx12 * m11;
            } else if (state == (SHEAR | SCALE)) {
                m02 = mx02 * m00 + mx12 * m01;
                m12 = mx02 * m10 + mx12 * m11;
            } else if (state == (TRANSLATE | SHEAR)) {
                m02 += mx12 * m01;
                m12 += mx02 * m10;
            } else if (state == SHEAR) {
                m02 = mx12 * m01;
                m12 = mx02 * m10;
            } else if (state == (TRANSLATE | SCALE)) {
                m02 += mx02 * m00;
                m12 += mx12 * m11;
            } else if (state == SCALE) {
                m02 = mx02 * m00;
                m12 = mx12 * m11;
            } else if (state == TRANSLATE) {
                m02 += mx02;
                m12 += mx12;
            }
            state |= TRANSLATE;
            return this;
        }
        // A pure scale multiplies column 0 of the linear part by mx00 and column 1 by mx11.
        if (mxState == SCALE) {
            // With only a translation the diagonal is still 1, so mx's diagonal is taken directly.
            if (state == TRANSLATE) {
                m00 = mx00;
                m11 = mx11;
                state |= SCALE;
                return this;
            }
            // The diagonal is skipped in pure SHEAR state, where it is zero anyway.
            if ((state & SHEAR) != 0) {
                m01 *= mx11;
                m10 *= mx00;
            }
            if ((state & SCALE) != 0) {
                m00 *= mx00;
                m11 *= mx11;
                state |= SCALE;
            }
            return this;
        }
        // A pure shear swaps the columns: new column 0 is old column 1 times mx10, and new column
        // 1 is old column 0 times mx01.
        if (mxState == SHEAR) {
            if (state == TRANSLATE) {
                m00 = 0.0f;
                m01 = mx01;
                m10 = mx10;
                m11 = 0.0f;
                state |= SHEAR;
                return this;
            }
            if ((state & (SCALE | SHEAR)) == (SCALE | SHEAR)) {
                // Old m00 and m10 are saved because they are overwritten before m01 and m11 read
                // them.
                float M00 = m00;
                float M10 = m10;
                m00 = m01 * mx10;
                m01 = M00 * mx01;
                m10 = m11 * mx10;
                m11 = M10 * mx01;
                return this;
            }
            if ((state & SHEAR) != 0) {
                // A zero diagonal turns the swapped columns into a diagonal: shear (2, 3) followed
                // by mx shear (4, 5) gives m00=10 and m11=12. Each shear entry is read before it
                // is zeroed, and the XOR turns SHEAR into SCALE while keeping TRANSLATE.
                m00 = m01 * mx10;
                m01 = 0.0f;
                m11 = m10 * mx01;
                m10 = 0.0f;
                state ^= (SCALE | SHEAR);
                return this;
            }
            if ((state & SCALE) != 0) {
                // Likewise a pure scale becomes a pure shear: each diagonal entry is read before
                // it is zeroed, and the XOR turns SCALE into SHEAR.
                m01 = m00 * mx01;
                m00 = 0.0f;
                m10 = m11 * mx10;
                m11 = 0.0f;
                state ^= (SCALE | SHEAR);
                return this;
            }
            return this;
        }
        // Here mx mixes several kinds of terms. When this is only a translation its linear part is
        // the identity, so mx's linear part is copied and the offsets add, and updateState then
        // recomputes the bits from the result.
        if (state == TRANSLATE) {
            m00 = mx00;
            m01 = mx01;
            m02 += mx02;
            m10 = mx10;
            m11 = mx11;
            m12 += mx12;
            state |= mxState;
            updateState();
            return this;
        }
        // Full product for any state with a linear part. All four old linear entries are saved
        // first because each new entry reads entries that earlier lines overwrite.
        if ((state & (SCALE | SHEAR)) != 0) {
            float M00 = m00;
            float M01 = m01;
            float M10 = m10;
            float M11 = m11;
            m00 = M00 * mx00 + M01 * mx10;
            m01 = M00 * mx01 + M01 * mx11;
            m02 += M00 * mx02 + M01 * mx12;
            m10 = M10 * mx00 + M11 * mx10;
            m11 = M10 * mx01 + M11 * mx11;
            m12 += M10 * mx02 + M11 * mx12;
            state |= mxState;
            return this;
        }
        if ((state & SHEAR) != 0) {
            float M01 = m01;
            float M10 = m10;
            m00 = M01 * mx10;
            m01 = M01 * mx11;
            m02 += M01 * mx12;
            m10 = M10 * mx00;
            m11 = M10 * mx01;
            m12 += M10 * mx02;
        }
        if ((state & SCALE) != 0) {
            float M00 = m00;
            float M11 = m11;
            m00 = M00 * mx00;
            m01 = M00 * mx01;
            m02 += M00 * mx02;
            m10 = M11 * mx10;
            m11 = M11 * mx11;
            m12 += M11 * mx12;
        }
        updateState();
        return this;
    }

    /**
     * Maps the first num points of in into outx and outy, which must each hold at least num
     * entries; a num of zero or less writes nothing.
     */
    public void transformPoints(int[] outx, int[] outy,
            Point[] in, int num) {
        if (state == IDENTITY) {
            for (int i = num - 1; i >= 0; i--) {
                Point point = in[i];
                outx[i] = point.x;
                outy[i] = point.y;
            }
            return;
        }
        // Pure shear: x' comes only from y and y' only from x.
        if (state == SHEAR) {
            for (int i = 0; i < num; i++) {
                Point point = in[i];
                int rinX = point.x;
                outx[i] = Dortavan.round(point.y * m01);
                outy[i] = Dortavan.round(rinX * m10);
            }
            return;
        }
        if (state == SCALE) {
            for (int i = num - 1; i >= 0; i--) {
                Point point = in[i];
                int rinX = point.x;
                int rinY = point.y;
                outx[i] = Dortavan.round(rinX * m00);
                outy[i] = Dortavan.round(rinY * m11);
            }
            return;
        }
        if (state == TRANSLATE) {
            for (int i = num - 1; i >= 0; i--) {
                Point point = in[i];
                int rinX = point.x;
                int rinY = point.y;
                outx[i] = Dortavan.round(rinX + m02);
                outy[i] = Dortavan.round(rinY + m12);
            }
            return;
        }
        for (int i = num - 1; i >= 0; i--) {
            Point point = in[i];
            int rinX = point.x;
            int rinY = point.y;
            outx[i] = Dortavan.round(rinX * m00 + rinY * m01 + m02);
            outy[i] = Dortavan.round(rinX * m10 + rinY * m11 + m12);
        }
    }

    /**
     * Transforms the arrays in place; the identity case would copy each value onto itself, so it
     * is skipped.
     */
    public void transformPoints(int[] ptx, int[] pty, int count) {
        if (state != IDENTITY) {
            transformPoints(ptx, pty, ptx, pty, count);
        }
    }

    /**
     * outx and outy may be the same arrays as inx and iny, which is how the in-place overload
     * calls this method.
     */
    public void transformPoints(int[] outx, int[] outy,
            int[] inx, int[] iny, int numPts) {
        if (state == IDENTITY) {
            for (int i = numPts - 1; i >= 0; i--) {
                outx[i] = inx[i];
                outy[i] = iny[i];
            }
            return;
        }
        if (state == SHEAR) {
            for (int i = numPts - 1; i >= 0; i--) {
                // x is saved before outx[i] is written, because with shared arrays that write
                // replaces inx[i] before outy[i] needs it.
                int rinX = inx[i];
                outx[i] = Dortavan.round(iny[i] * m01);
                outy[i] = Dortavan.round(rinX * m10);
            }
            return;
        }
        // Each output reads only its own input coordinate, so no copy is needed even when the
        // arrays are shared.
        if (state == SCALE) {
            for (int i = numPts - 1; i >= 0; i--) {
                outx[i] = Dortavan.round(inx[i] * m00);
                outy[i] = Dortavan.round(iny[i] * m11);
            }
            return;
        }
        if (state == TRANSLATE) {
            for (int i = numPts - 1; i >= 0; i--) {
                outx[i] = Dortavan.round(inx[i] + m02);
                outy[i] = Dortavan.round(iny[i] + m12);
            }
            return;
        }
        // Both inputs are saved first so that, with shared arrays, the second line still sees the
        // original coordinates.
        for (int i = numPts - 1; i >= 0; i--) {
            int rinX = inx[i];
            int rinY = iny[i];
            outx[i] = Dortavan.round(rinX * m00 + rinY * m01 + m02);
            outy[i] = Dortavan.round(rinX * m10 + rinY * m11 + m12);
        }
    }

    /**
     * rout may be rin, because its four values are read before any of them is written.
     */
    public void transformRect(Rectangle rout, Rectangle rin) {
        transformRect(rout, rin.x, rin.y, rin.width, rin.height);
    }

    /**
     * Same corner mapping as the static transformRect but with this transform's entries; here a
     * side that maps to a single coordinate ends with a width or height of 0.
     */
    public void transformRect(Rectangle rout, int rinX, int rinY,
            int rinW, int rinH) {
        if (state == IDENTITY) {
            rout.setBounds(rinX, rinY, rinW, rinH);
            return;
        }
        if (state == SHEAR) {
            rout.x = Dortavan.round(rinY * m01);
            rout.y = Dortavan.round(rinX * m10);
            rout.width = Dortavan.round((rinY + rinH) * m01);
            rout.height = Dortavan.round((rinX + rinW) * m10);
        } else if (state == SCALE) {
            rout.x = Dortavan.round(rinX * m00);
            rout.y = Dortavan.round(rinY * m11);
            rout.width = Dortavan.round((rinX + rinW) * m00);
            rout.height = Dortavan.round((rinY + rinH) * m11);
        } else if (state == TRANSLATE) {
            rout.x = Dortavan.round(rinX + m02);
            rout.y = Dortavan.round(rinY + m12);
            rout.width = rout.x + rinW;
            rout.height = rout.y + rinH;
        } else {
            int rinBX = rinX + rinW;
            int rinBY = rinY + rinH;
            rout.x = Dortavan.round(rinX * m00 + rinY * m01 + m02);
            rout.y = Dortavan.round(rinX * m10 + rinY * m11 + m12);
            rout.width = Dortavan.round(rinBX * m00 + rinBY * m01 + m02);
            rout.height = Dortavan.round(rinBX * m10 + rinBY * m11 + m12);
        }
        if (rout.width < rout.x) {
            int t = rout.width;
            rout.width = rout.x;
            rout.x = t;
        }
        rout.width -= rout.x;
        if (rout.height < rout.y) {
            int t = rout.height;
            rout.height = rout.y;
            rout.y = t;
        }
        rout.height -= rout.y;
    }

    /**
     * Transforms an angle in degrees. Only the signs of the shear terms are
     * taken into account; scaling and translation do not modify the angle.
     *
     * @param theta the angle in degrees
     * @return the angle rotated by 0, 90, 180 or 270 degrees
     */
    public float transformAngle(float theta) {
        // The both-negative case is tested first, or the m01 < 0 test below would claim it.
        // Results are not wrapped into 0..360: theta 300 with only m01 < 0 gives 390.
        if (m01 < 0 && m10 < 0) {
            return theta + 180f;
        }
        if (m01 < 0) {
            return theta + 90f;
        }
        if (m10 < 0) {
            return theta + 270f;
        }
        return theta;
    }

    /**
     * Scales a length by the mean absolute diagonal: with m00=2 and m11=-4, scale(5) is 15.
     */
    public int scale(int i) {
        return Dortavan.round(i * getScale());
    }

    @Override
    public String toString() {
        // Begins with Object.toString's class name and hash code.
        StringBuffer sb = new StringBuffer(super.toString()).append('[');
        sb.append("state=");
        if (state == IDENTITY) {
            sb.append("IDENTITY");
        } else {
            if ((state & TRANSLATE) != 0) {
                sb.append("TRANSLATE|");
            }
            if ((state & SCALE) != 0) {
                sb.append("SCALE|");
            }
            if ((state & SHEAR) != 0) {
                sb.append("SHEAR|");
            }
            // Each set bit appended its name and a bar, and this drops the trailing bar: state 3
            // prints TRANSLATE|SCALE.
            sb.setLength(sb.length() - 1);
        }
        sb.append(",m00=").append(m00);
        sb.append(",m01=").append(m01);
        sb.append(",m02=").append(m02);
        sb.append(",m10=").append(m10);
        sb.append(",m11=").append(m11);
        sb.append(",m12=").append(m12);
        return sb.append(']').toString();
    }

    /**
     * Recomputes every bit from the six entries, discarding bits that the incremental paths set.
     */
    private void updateState() {
        state = calcState(m00, m01, m02, m10, m11, m12);
    }

}
