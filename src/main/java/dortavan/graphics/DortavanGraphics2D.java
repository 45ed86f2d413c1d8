package dortavan.graphics;

import dortavan.bridge.Bridge;
import dortavan.event.DortavanEnv;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.ImageObserver;
import java.util.Arrays;

/**
 * 描画用キャンバスクラスです.
 */
public class DortavanGraphics2D extends DortavanGraphics {

    private final RectDrawer _rd;
    private final EllipseDrawer _ed;
    private final ArcDrawer _ad;
    private final PolygonDrawer _pd;
    private final LineDrawer _ld;
    private final StringDrawer _sd;

    private final Rectangle[] _rs = new Rectangle[32];
    private final int[] _ps = new int[16];

    private final int[] _xs = new int[14];
    private final int[] _ys = new int[14];

    private char[] _mtcs;
    private int _mtnc, _mtnl;

    public DortavanGraphics2D() {
        super();
        for (int i = _rs.length - 1; i >= 0; i--) {
            _rs[i] = new Rectangle();
        }
        for (int i = 15; i >= 0; i--) {
            _ps[i] = i * 100 / 15;
        }
        if (DortavanEnv.isJava2()) {
            _rd = new Java2RectDrawer();
            _ed = new Java2EllipseDrawer();
            _ad = new Java2ArcDrawer();
            _pd = new Java2PolygonDrawer();
            _ld = new Java2LineDrawer();
            _sd = new Java2StringDrawer();
        }
        else {
            _rd = new Java1RectDrawer();
            _ed = new Java1EllipseDrawer();
            _ad = new Java1ArcDrawer();
            _pd = new Java1PolygonDrawer();
            _ld = new Java1LineDrawer();
            _sd = new Java1StringDrawer();
        }
    }

    public void set(Graphics pen, DTransform trans) {
        super.set(pen, trans);
        _rd.set(pen);
        _ed.set(pen);
        _ad.set(pen);
        _pd.set(pen);
        _ld.set(pen);
        _sd.set(pen);
    }

    public void fillRect(Rectangle rect, int radius) {
        _rd.set(rect, radius);
        doGradateShape(_rd);
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            _rd.draw();
        }
    }

    public void drawPolygon(Polygon polygon) {
        _pd.set(polygon.xpoints, polygon.ypoints, polygon.npoints);
        doGradateShape(_pd);
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            _pd.drawPolygon();
        }
    }

    public void drawPolygon(Point[] points, int npoints) {
        _pd.set(points, npoints);
        doGradateShape(_pd);
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            _pd.drawPolygon();
        }
    }

    public void drawEllipse(Rectangle oval) {
        _ed.set(oval);
        doGradateShape(_ed);
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            _ed.draw();
        }
    }

    public void drawEllipse(int x, int y, int w, int h) {
        _ed.set(x, y, w, h);
        doGradateShape(_ed);
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            _ed.draw();
        }
    }

    public void drawArc(
            Rectangle oval, float startAngle, float durationAngle,
            DArcMode closure) {
        startAngle = Bridge.getDStartAngle(
                transform.transformAngle(90 - startAngle));
        _ad.set(oval, startAngle, durationAngle, closure);
        doGradateShape(_ad);
        if (!DColor.isTransparent(lfgc)) {
            int lw = lwidth > 0 ? transform.scale(lwidth) : 1;
            peer.setColor(lfgc);
            _ad.draw();
        }
    }

    // protected methods...

    protected void doDrawLine(int x1, int y1, int x2, int y2) {
        int lw = lwidth > 0 ? transform.scale(lwidth) : 1;
        _xs[0] = x1;
        _ys[0] = y1;
        _xs[1] = x2;
        _ys[1] = y2;
        transform.transformPoints(_xs, _ys, 2);
        _ld.draw(_xs[0], _ys[0], _xs[1], _ys[1], lw);
    }

    protected void doDrawRect(Rectangle rect, int radius) {
        _rd.set(rect, radius);
        _rd.draw();
    }

    protected void doFillRect(Rectangle rect, int radius) {
        _rd.set(rect, radius);
        _rd.fill(ffgc);
    }

    protected void doGradateRect(Rectangle rect, int radius) {
        _rd.set(rect, radius);
        doGradateShape(_rd);
    }

    protected void doDrawUpperLeftEdges(Rectangle rect, Color ec, int ew) {
        int x = rect.x, x_ = x + rect.width - 1;
        int y = rect.y, y_ = y + rect.height - 1;
        peer.setColor(ec);
        int[] xs = _xs; _xs[1] = x; xs[0] = x; _xs[2] = x_;
        int[] ys = _ys; _ys[2] = y; _ys[0] = y_; ys[1] = y;
        transform.transformPoints(_xs, _ys, 3);
        peer.drawPolyline(_xs, _ys, 3); // 左と上の座標
        int dx = Math.min(ew, rect.width >> 1);
        int dy = Math.min(ew, rect.height >> 1);
        xs = _xs; _xs[1] = x; xs[0] = x; _xs[2] = x_;
        ys = _ys; _ys[2] = y; _ys[0] = y_; ys[1] = y;
        _xs[3] = x_ - dx; _xs[4] = _xs[5] = x + dx;
        _ys[3] = _ys[4] = y + dy; _ys[5] = y_ - dy;
        transform.transformPoints(_xs, _ys, 6);
        _xs[3]++; // 座標変換で切り捨てられた分の補正
        _ys[5]++; // 座標変換で切り捨てられた分の補正
        peer.fillPolygon(_xs, _ys, 6);
    }

    protected void doDrawLowerRightEdges(Rectangle rect, Color ec, int ew) {
        int x = rect.x, x_ = x + rect.width - 1;
        int y = rect.y, y_ = y + rect.height - 1;
        peer.setColor(ec);
        int[] xs = _xs; _xs[1] = x_; xs[0] = x_; _xs[2] = x;
        int[] ys = _ys; _ys[2] = y_; _ys[0] = y; ys[1] = y_;
        transform.transformPoints(_xs, _ys, 3);
        peer.drawPolyline(_xs, _ys, 3); // 右と下の座標
        int dx = Math.min(ew, rect.width >> 1);
        int dy = Math.min(ew, rect.height >> 1);
        xs = _xs; _xs[1] = x_; xs[0] = x_; _xs[2] = x;
        ys = _ys; _ys[2] = y_; _ys[0] = y; ys[1] = y_;
        _xs[3] = x + dx; _xs[4] = _xs[5] = x_ - dx;
        _ys[3] = _ys[4] = y_ - dy; _ys[5] = y + dy;
        transform.transformPoints(_xs, _ys, 6);
        _xs[3]--; _xs[4]++; _xs[5]++; // 座標変換で切り捨てられた分の補正
        _ys[3]++; _ys[4]++; _ys[5]--; // 座標変換で切り捨てられた分の補正
        peer.fillPolygon(_xs, _ys, 6);
    }

    protected void doDrawPolyline(Point[] points, int npoints) {
        _pd.set(points, npoints);
        _pd.drawPolyline();
    }

    protected void doDrawPolyline(int[] xs, int[] ys, int npoints) {
        _pd.set(xs, ys, npoints);
        _pd.drawPolyline();
    }


    protected void doDrawPolygon(int[] xs, int[] ys, int npoints) {
        _pd.set(xs, ys, npoints);
        _pd.drawPolygon();
    }

    protected void doDrawPolygon(Point[] points, int npoints) {
        _pd.set(points, npoints);
        _pd.drawPolygon();
    }

    protected void doFillPolygon(int[] xs, int[] ys, int npoints) {
        _pd.set(xs, ys, npoints);
        peer.fillPolygon(_pd.xpoints, _pd.ypoints, npoints);
    }

    protected void doGradatePolygon(int[] xs, int[] ys, int npoints) {
        _pd.set(xs, ys, npoints);
        doGradateShape(_pd);
    }

    protected void doGradatePolygon(Point[] points, int npoints) {
        _pd.set(points, npoints);
        doGradateShape(_pd);
    }

    protected void doDrawEllipse(Rectangle oval) {
        _ed.set(oval);
        _ed.draw();
    }

    protected void doDrawEllipse(int x, int y, int w, int h) {
        _ed.set(x, y, w, h);
        _ed.draw();
    }

    protected void doFillEllipse(Rectangle oval) {
        _ed.set(oval);
        _ed.fill(ffgc);
    }

    protected void doFillEllipse(int x, int y, int w, int h) {
        _ed.set(x, y, w, h);
        _ed.fill(ffgc);
    }

    protected void doGradateEllipse(Rectangle oval) {
        _ed.set(oval);
        doGradateShape(_ed);
    }

    protected void doGradateEllipse(int x, int y, int w, int h) {
        _ed.set(x, y, w, h);
        doGradateShape(_ed);
    }

    protected void doDrawArc(Rectangle oval, float startAngle,
            float durationAngle, DArcMode closure) {
        int lw = lwidth > 0 ? transform.scale(lwidth) : 1;
        _ad.set(oval, startAngle, durationAngle, closure);
        _ad.draw();
    }

    protected void doGradateArc(
            Rectangle oval, float startAngle, float durationAngle,
            DArcMode closure) {
        _ad.set(oval, startAngle, durationAngle, closure);
        doGradateShape(_ad);
    }

    protected void doDrawText(int x, int y, String text) {
        _xs[0] = x; _ys[0] = y;
        transform.transformPoints(_xs, _ys, 1);
        x = _xs[0]; y = _ys[0];
        peer.setFont(getFont());
        _sd.drawString(text, x, y);
    }

    protected void doDrawText(
            Rectangle rect, String text,
            DAlignment hALign, DAlignment vAlign,
            int margin, int hGap, int vGap) {
        peer.setFont(getFont());
        interpret(text);
        if (_mtnc == 0) return;
        _xs[0] = rect.x; _xs[1] = rect.x + rect.width;
        _ys[0] = rect.y; _ys[1] = rect.y + rect.height;
        transform.transformPoints(_xs, _ys, 2);
        int hGap0 = hGap;
        hGap = transform.scale(hGap);
        vGap = transform.scale(vGap);
        int x0, y0, x1, y1;
        FontMetrics fm = peer.getFontMetrics();
        vGap += fm.getLeading();
        if (torientation == DOrientation.BOTTOM) {
            margin = (int)(margin * transform.getScaleY() + 0.5f);
            int ascent = fm.getAscent();
            int descent = fm.getDescent();
            int maxCharWidth = getMaxWidth(fm);
            int dw = vGap + maxCharWidth;
            int dh = hGap + ascent + descent;
            x1 = (hALign == DAlignment.RIGHT) ? _xs[1] - maxCharWidth :
                (hALign == DAlignment.CENTER) ?
                    ((_xs[0] + _xs[1]) + (dw * _mtnl - vGap) >> 1) - maxCharWidth :
                    _xs[0] + (dw * _mtnl - vGap) - maxCharWidth;
            y0 = _ys[0] + margin + ascent + descent;
            y1 = _ys[1] - _ys[0] - margin;
            if (vAlign == DAlignment.TOP) {
                doDrawVTText(x1, y0, dw, dh);
            }
            else if (vAlign == DAlignment.BOTTOM) {
                doDrawVBText(x1, y0, y1, dw, ascent + descent, hGap0);
            }
            else {
                doDrawVCText(x1, y0, y1, dw, ascent + descent, hGap0);
            }
        }
        else {
            margin = (int)(margin * transform.getScaleX() + 0.5f);
            int ascent = fm.getAscent();
            int dw = vGap + (ascent + fm.getDescent());
            y0 = vAlign == DAlignment.TOP ? _ys[0] + ascent :
                vAlign == DAlignment.BOTTOM ?
                    _ys[1] - (dw * _mtnl - vGap) + ascent :
                    ((_ys[0] + _ys[1]) - (dw * _mtnl - vGap) >> 1) + ascent;
            x0 = _xs[0] + margin;
            x1 = _xs[1] - _xs[0] - margin;
            if (hGap == 0) {
                if (hALign == DAlignment.CENTER) {
                    doDrawHCText0(fm, x0, y0, x1, dw);
                }
                else if (hALign == DAlignment.RIGHT) {
                    doDrawHRText0(fm, x0, y0, x1, dw);
                }
                else {
                    doDrawHLText0(fm, x0, y0, dw);
                }
            }
            else {
                if (hALign == DAlignment.LEFT) {
                    doDrawHLText(fm, x0, y0, hGap, dw);
                }
                else if (hALign == DAlignment.RIGHT) {
                    doDrawHRText(fm, x0, y0, x1, hGap, dw);
                }
                else {
                    doDrawHCText(fm, x0, y0, x1, hGap, dw);
                }
            }
        }
    }

    protected int getMaxWidth(FontMetrics fm) {
        int maxCharWidth = 0, charWidth;
        for (int i = 0; i < _mtnc; i++) {
            if ((charWidth = fm.charWidth(_mtcs[i])) > maxCharWidth) {
                maxCharWidth = charWidth;
            }
        }
        return maxCharWidth;
    }

    protected void doDrawImage(
            Rectangle bounds, Image img, DAlignment align, ImageObserver obs) {
        _xs[0] = bounds.x; _xs[1] = bounds.x + bounds.width;
        _ys[0] = bounds.y; _ys[1] = bounds.y + bounds.height;
        transform.transformPoints(_xs, _ys, 2);
        int width = transform.scale(img.getWidth(obs));
        int height = transform.scale(img.getHeight(obs));
        int x, y;
        if (align == DAlignment.LEFT) x = _xs[0];
        else if (align == DAlignment.RIGHT) x = _xs[1] - width;
        else x = (_xs[0] + _xs[1] - width) >> 1;
        y = (_ys[0] + _ys[1] - height) >> 1;
        peer.drawImage(img, x, y, width, height, obs);
    }

    private final void doGradateShape(ShapeFiller sf) {

        if (DColor.isTransparent(ffgc)) return;
        if (fstyle == null || fstyle.getStyle() > 0 ||
                fstyle.equals(DFillStyle.GRADATION_UNDEF) ||
                fstyle.equals(DFillStyle.GRADATION_SOLID)) {
            sf.fill(ffgc);
            return;
        }
        Rectangle target = peer.getClipBounds();
        resolve(_rs, sf.getBounds(), fstyle, target);
        int p = 0;
        if (!fstyle.equals(DFillStyle.GRADATION_LEFT) &&
                !fstyle.equals(DFillStyle.GRADATION_TOP)) {
            for (int i = 15; i >= 0; i--) {
                if (!_rs[p].isEmpty()) {
                    peer.setClip(_rs[p]);
                    sf.fill(DColor.getMixture(
                            ffgc, _ps[i],
                            !DColor.isTransparent(fbgc) ? fbgc : gbgc));
                }
                p++;
            }
        }
        if (!fstyle.equals(DFillStyle.GRADATION_RIGHT) &&
                !fstyle.equals(DFillStyle.GRADATION_BOTTOM)) {
            for (int i = 15; i >= 0; i--) {
                if (!_rs[p].isEmpty()) {
                    peer.setClip(_rs[p]);
                    sf.fill(DColor.getMixture(
                            !DColor.isTransparent(fbgc) ? fbgc : gbgc,
                            _ps[i], ffgc));
                }
                p++;
            }
        }
        peer.setClip(target);
    }

    private final void interpret(String text) {
        int nc0 = text.length();
        _mtnc = _mtnl = 0;
        if (_mtcs == null || _mtcs.length <= nc0)
            _mtcs = new char[nc0 + 1];
        char[] cs = _mtcs;
        int nc1 = 0, nl = 0;
        char ch = 0;
        for (int i = 0; i < nc0; i++) {
            if ((ch = text.charAt(i)) != '\\') {
                cs[nc1++] = ch;
                if (ch == '\n') nl++;
                continue;
            }
            if (++i >= nc0) continue;
            switch (ch = text.charAt(i)) {
                case 'a' :
                    cs[nc1++] = '\u0007';
                    break;
                case 'b' :
                    cs[nc1++] = '\b';
                    break;
                case 'f' :
                    cs[nc1++] = '\f';
                    break;
                case 'n' :
                    ch = '\n';
                    cs[nc1++] = '\n';
                    nl++;
                    break;
                case 'r' :
                    cs[nc1++] = '\r';
                    break;
                case 't' :
                    cs[nc1++] = '\t';
                    break;
                case 'v' :
                    cs[nc1++] = '\u000b';
                    break;
                default :
                    cs[nc1++] = ch;
            }
        }
        if (ch != '\n') {cs[nc1++] = '\n'; nl++;}
        _mtnc = nc1;
        _mtnl = nl;
    }

    private final void doDrawHLText0(
            FontMetrics fm, int x, int y, int dy) {
        char[] cs = _mtcs;
        int nc = _mtnc;
        int q = 0, nc0;
        for (int p = 0; p < nc; p++) {
            if (cs[p] == '\n') {
                if ((nc0 = p - q) > 0) _sd.drawChars(
                        cs, q, nc0, x, y);
                q = p + 1;
                y += dy;
            }
        }
    }

    private final void doDrawHCText0(
            FontMetrics fm, int x, int y, int w, int dy) {
        char[] cs = _mtcs;
        int nc = _mtnc;
        int q = 0, nc0;
        for (int p = 0; p < nc; p++) {
            if (cs[p] == '\n') {
                if ((nc0 = p - q) > 0) {
                    _sd.drawChars(
                            cs, q, nc0,
                            x + (w - fm.charsWidth(cs, q, nc0)) / 2, y);
                }
                q = p + 1;
                y += dy;
            }
        }
    }

    private final void doDrawHRText0(
            FontMetrics fm, int x, int y, int w, int dy) {
        char[] cs = _mtcs;
        int nc = _mtnc;
        int q = 0, nc0;
        for (int p = 0; p < nc; p++) {
            if (cs[p] == '\n') {
                if ((nc0 = p - q) > 0) {
                    _sd.drawChars(
                            cs, q, nc0,
                            x + (w - fm.charsWidth(cs, q, nc0)), y);
                }
                q = p + 1;
                y += dy;
            }
        }
    }

    private final void doDrawHLText(
            FontMetrics fm, int x0, int y0, int hGap, int vGap) {
        char[] cs = _mtcs;
        int nc = _mtnc;
        int x = x0, y = y0;
        for (int i = 0; i < nc; i++) {
            char c = cs[i];
            if (c != '\n') {
                _sd.drawChars(cs, i, 1, x, y);
                x += fm.charWidth(c) + hGap;
            }
            else {
                x = x0;
                y += vGap;
            }
        }
    }

    private final void doDrawHCText(
            FontMetrics fm, int x, int y, int w, int hGap, int vGap) {
        char[] cs = _mtcs;
        int nc = _mtnc;
        int q = 0, nc0;
        int xx;
        for (int p = 0; p < nc; p++) {
            if (cs[p] == '\n') {
                if ((nc0 = p - q) > 0) {
                    xx = x + (w - (fm.charsWidth(cs, q, nc0) + hGap *
                            (nc0 - 1))) / 2;
                    for (int i = q; i < p; i++) {
                        _sd.drawChars(cs, i, 1, xx, y);
                        xx += fm.charWidth(cs[i]) + hGap;
                    }
                }
                q = p + 1;
                y += vGap;
            }
        }
    }

    private final void doDrawHRText(
            FontMetrics fm, int x, int y, int w, int hGap, int vGap) {
        char[] cs = _mtcs;
        int nc = _mtnc;
        int q = 0, nc0;
        int xx;
        for (int p = 0; p < nc; p++) {
            if (cs[p] == '\n') {
                if ((nc0 = p - q) > 0) {
                    xx = x + (w - (fm.charsWidth(cs, q, nc0) + hGap * (nc0 - 1)));
                    for (int i = q; i < p; i++) {
                        _sd.drawChars(cs, i, 1, xx, y);
                        xx += fm.charWidth(cs[i]) + hGap;
                    }
                }
                q = p + 1;
                y += vGap;
            }
        }
    }

    private final void doDrawVTText(int x0, int y0, int dx, int dy) {
        char[] cs = _mtcs;
        int nc = _mtnc;
        int x = x0, y = y0;
        for (int i = 0; i < nc; i++) {
            if (cs[i] != '\n') {
                _sd.drawChars(cs, i, 1, x, y);
                y += dy;
            }
            else {
                x -= dx;
                y = y0;
            }
        }
    }

    private final void doDrawVCText(
            int x, int y0, int h, int dw, int dh, int gap) {
        char[] cs = _mtcs;
        int nc = _mtnc;
        int y = y0;
        int q = 0, nc0;
        int yy;
        for (int p = 0; p < nc; p++) {
            if (cs[p] == '\n') {
                if ((nc0 = p - q) > 0) {
                    yy = y0 + (h - (dh * nc0 + gap * (nc0 - 1))) / 2;
                    for (int i = q; i < p; i++) {
                        _sd.drawChars(cs, i, 1, x, yy);
                        yy += dh + gap;
                    }
                }
                q = p + 1;
                x -= dw;
            }
        }
    }

    private final void doDrawVBText(int x, int y0, int h, int dw, int dh, int gap) {
        char[] cs = _mtcs;
        int nc = _mtnc;
        int y = y0;
        int q = 0, nc0;
        int yy;
        for (int p = 0; p < nc; p++) {
            if (cs[p] == '\n') {
                if ((nc0 = p - q) > 0) {
                    yy = y0 + h - (dh * nc0 + gap * (nc0 - 1));
                    for (int i = q; i < p; i++) {
                        _sd.drawChars(cs, i, 1, x, yy);
                        yy += dh + gap;
                    }
                }
                q = p + 1;
                x -= dw;
            }
        }
    }

    // GradationDrawUtilities...

    private static final void resolve(
            Rectangle[] rs, Rectangle bounds, DFillStyle fstyle, Rectangle target) {
        if (fstyle.equals(DFillStyle.GRADATION_HORIZONTAL)) {
            int x0 = bounds.x, w0 = bounds.width;
            int w1 = w0 >> 1;
            bounds.width = w1;
            split(rs, 0, bounds, DFillStyle.GRADATION_LEFT, target);
            bounds.x += w1;
            bounds.width += w0 % 2;
            split(rs, 16, bounds, DFillStyle.GRADATION_RIGHT, target);
            bounds.x = x0;
            bounds.width = w0;
        }
        else if (fstyle.equals(DFillStyle.GRADATION_VERTICAL)) {
            int y0 = bounds.y, h0 = bounds.height;
            int h1 = h0 / 2;
            bounds.height = h1;
            split(rs, 0, bounds, DFillStyle.GRADATION_BOTTOM, target);
            bounds.y += h1;
            bounds.height += h0 % 2;
            split(rs, 16, bounds, DFillStyle.GRADATION_TOP, target);
            bounds.y = y0;
            bounds.height = h0;
        }
        else {
            split(rs, 0, bounds, fstyle, target);
        }
    }

    private static final void split(
            Rectangle[] rs, int p, Rectangle bounds, DFillStyle fstyle, Rectangle target) {
        int w, wrem, h, hrem, x, y;
        if (bounds.width >= 16) {
            w = bounds.width / 16;
            wrem = bounds.width % 16;
        }
        else {
            w = 1;
            wrem = 0;
        }
        if (bounds.height >= 16) {
            h = bounds.height / 16;
            hrem = bounds.height % 16;
        }
        else {
            h = 1;
            hrem = 0;
        }
        if (fstyle.equals(DFillStyle.GRADATION_LEFT)) {
            x = bounds.x + wrem;
            for (int i = 0; i < 16; i++, x += w) {
                setIntersection(rs[p+i], x, bounds.y, w, bounds.height, target);
            }
            rs[p]  .x -= wrem;
            rs[p]  .width += wrem;
        }
        else if (fstyle.equals(DFillStyle.GRADATION_RIGHT)) {
            x = bounds.x;
            for (int i = 0; i < 16; i++, x += w) {
                setIntersection(rs[p+i], x, bounds.y, w, bounds.height, target);
            }
            rs[p+16-1].width  += wrem;
        }
        else if (fstyle.equals(DFillStyle.GRADATION_TOP)) {
            y = bounds.y + hrem;
            for (int i = 0; i < 16; i++, y += h) {
                setIntersection(rs[p+i], bounds.x, y, bounds.width, h, target);
            }
            rs[p]  .y -= hrem;
            rs[p]  .height += hrem;
        }
        else if (fstyle.equals(DFillStyle.GRADATION_BOTTOM)) {
            y = bounds.y;
            for (int i = 0; i < 16; i++, y += h) {
                setIntersection(rs[p+i], bounds.x, y, bounds.width, h, target);
            }
            rs[p+16-1].height += hrem;
        }
        else {
            throw new RuntimeException("unknown fill-style: " + fstyle);
        }
    }

    private static final void setIntersection(
            Rectangle rect, int x, int y, int w, int h, Rectangle target) {
        if (target != null) {
            rect.x = Math.max(x, target.x);
            rect.y = Math.max(y, target.y);
            rect.width = Math.min(x + w, target.x + target.width) - rect.x;
            rect.height = Math.min(y + h, target.y + target.height) - rect.y;
        }
        else {
            rect.x = x;
            rect.y = y;
            rect.width = w;
            rect.height = h;
        }
    }

    private static final void setIntersection(
            int[] xs, int[] ys, int p,
            int x1, int y1, int x2, int y2,
            int x3, int y3, int x4, int y4) {
        int a1 = y2 - y1, b1 = x1 - x2, c1 = a1 * x1 + b1 * y1;
        int a2 = y4 - y3, b2 = x3 - x4, c2 = a2 * x3 + b2 * y3;
        int det = a1 * b2 - b1 * a2;
        if (det != 0) {
            xs[p] = (c1 * b2 - b1 * c2) / det;
            ys[p] = (a1 * c2 - c1 * a2) / det;
        }
    }

    // inner classes...

    interface ShapeFiller {

        void   set(Graphics pen);
        Rectangle getBounds();
        void   fill(Color color);
    }

    interface RectDrawer extends ShapeFiller {

        void   set(Rectangle rect, int radius);
        void   draw();
    }

    class Java1RectDrawer extends Rectangle implements RectDrawer {

        int radius = 0;

        public void set(Graphics g) {
            // none
        }

        public final void fill(Color color) {
            if (!DColor.isTransparent(color)) {
                peer.setColor(color);
                if (radius > 0) {
                    peer.fillRoundRect(x, y, width, height, radius, radius);
                    peer.drawRoundRect(x, y, width, height, radius, radius);
                }
                else {
                    peer.fillRect(x, y, width, height);
                    peer.drawRect(x, y, width, height);
                }
            }
        }

        public final void set(Rectangle bounds, int radius) {
            transform.transformRect(
                    this, bounds.x, bounds.y, bounds.width, bounds.height);
            this.radius = transform.scale(radius);
        }

        public void draw() {
            int lw = transform.scale(lwidth);
            if (radius > 0) {
                peer.drawRoundRect(x, y, width, height, radius, radius);
            }
            else {
                peer.drawRect(x, y, width, height);
            }
            if (lw > 1) {
                int q = Math.min(lw, Math.min(width >> 1, height >> 1));
                if (radius > 0) {
                    for (int i = q; i > 0; i--) {
                        peer.drawRoundRect(x, y, width, height, radius, radius);
                        x++;
                        y++;
                        width -= 2;
                        height -= 2;
                    }
                }
                else {
                    for (int i = q; i > 0; i--) {
                        peer.drawRect(x, y, width, height);
                        x++;
                        y++;
                        width -= 2;
                        height -= 2;
                    }
                }
            }
        }
    }

    class Java2RectDrawer extends Java1RectDrawer {

        private final StrokeCreator sc = new StrokeCreator();
        private Graphics2D peer2d;

        public void set(Graphics g) {
            peer2d = (Graphics2D)g;
            peer2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }

        public void draw() {
            int lw = transform.scale(lwidth);
            Stroke os = peer2d.getStroke();
            Stroke ns = sc.getStroke(lw);
            peer2d.setStroke(ns);
            if (radius > 0) {
                peer2d.drawRoundRect(x, y, width, height, radius, radius);
            }
            else {
                peer2d.drawRect(x, y, width, height);
            }
            peer2d.setStroke(os);
        }
    }

    interface EllipseDrawer extends ShapeFiller {

        void   set(Rectangle oval);
        void   set(int x, int y, int w, int h);
        void   draw();
    }

    class Java1EllipseDrawer extends Rectangle
            implements EllipseDrawer {

        public void set(Graphics g) {}

        public void fill(Color c) {
            if (!DColor.isTransparent(c)) {
                peer.setColor(c);
                peer.fillOval(x, y, width, height);
            }
        }

        public final void set(Rectangle oval) {
            transform.transformRect(
                    this, oval.x, oval.y, oval.width, oval.height);
        }

        public final void set(int x, int y, int w, int h) {
            transform.transformRect(this, x, y, w, h);
        }

        public void draw() {
            int lw = transform.scale(lwidth);
            peer.drawOval(x, y, width, height);
            if (lw > 1) {
                x = x - (lw >> 1);
                y = y - (lw >> 1);
                width  += lw;
                height += lw;
                for (int i = lw; i > 0; i--) {
                    peer.drawOval(x, y, width, height);
                    x++;
                    y++;
                    width -= 2;
                    height -= 2;
                }
            }
        }
    }

    class Java2EllipseDrawer extends Rectangle
            implements EllipseDrawer {

        private final StrokeCreator sc = new StrokeCreator();
        private final Rectangle rt = new Rectangle();
        private final Ellipse2D.Double e2 = new Ellipse2D.Double();
        private Graphics2D peer2d;

        public void set(Graphics g) {
            peer2d = (Graphics2D)g;
            peer2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }

        public void fill(Color c) {
            if (!DColor.isTransparent(c)) {
                rt.setBounds(x, y, width, height);
                e2.setFrame(rt);
                peer2d.setColor(c);
                peer2d.fill(e2);
            }
        }

        public final void set(Rectangle oval) {
            transform.transformRect(
                    this, oval.x, oval.y, oval.width, oval.height);
        }

        public final void set(int x, int y, int w, int h) {
            transform.transformRect(this, x, y, w, h);
        }

        public void draw() {
            int lw = transform.scale(lwidth);
            Stroke os = peer2d.getStroke();
            Stroke ns = sc.getStroke(lw);
            rt.setBounds(x, y, width, height);
            e2.setFrame(rt);
            peer2d.setStroke(ns);
            peer2d.draw(e2);
            peer2d.setStroke(os);
        }
    }

    interface ArcDrawer extends ShapeFiller {

        void   set(
                Rectangle oval, float startAngle, float durationAngle,
                DArcMode closure);
        void   draw();
    }

    class Java1ArcDrawer extends Rectangle implements ArcDrawer {

        int origin;
        int angle;
        DArcMode mode;

        final int[] xs = new int[3];
        final int[] ys = new int[3];

        public void set(Graphics g) {}

        public void fill(Color c) {
            if (!DColor.isTransparent(c)) {
                peer.setColor(c);
                peer.fillArc(x, y, width, height, origin, angle % 360);
                if (mode == DArcMode.CHORD || mode == DArcMode.NONE) {
                    peer.setColor(
                            (Math.abs(angle) % 360) < 180 ? gbgc : c);
                    peer.fillPolygon(xs, ys, 3);
                    peer.drawPolygon(xs, ys, 3);
                }
            }
        }

        public void set(
                Rectangle oval, float startAngle, float durationAngle,
                DArcMode closure) {
            transform.transformRect(
                    this, oval.x, oval.y, oval.width, oval.height);
            origin = (int) (startAngle + 0.5f);
            angle  = (int) (durationAngle + 0.5f);
            mode = closure;

            int xc = this.x + (width >> 1);
            int yc = this.y + (height >> 1);

            double startRad = startAngle    * Math.PI / 180.0d;
            double endRad   = (startAngle + durationAngle)
                              * Math.PI / 180.0d;
            xs[0] = xc + ((int) (width * Math.cos(startRad) + 0.5d) >> 1);
            ys[0] = yc - ((int) (height * Math.sin(startRad) + 0.5d) >> 1);

            xs[1] = xc;
            ys[1] = yc;

            xs[2] = xc + ((int) (width * Math.cos(endRad) + 0.5d) >> 1);
            ys[2] = yc - ((int) (height * Math.sin(endRad) + 0.5d) >> 1);
        }

        public void draw() {
            int lw = transform.scale(lwidth);
            if (lw > 1) {
                x = x - (lw >> 1);
                y = y - (lw >> 1);
                width  += lw;
                height += lw;
                for (int i = lw; i > 0; i--) {
                    peer.drawArc(x, y, width, height, origin, angle % 360);
                    x++;
                    y++;
                    width -= 2;
                    height -= 2;
                }
                if (mode == DArcMode.PIE_SLICE) {
                    _ld.draw(xs[0], ys[0], xs[1], ys[1], lw);
                    _ld.draw(xs[1], ys[1], xs[2], ys[2], lw);
                }
                else if (mode == DArcMode.CHORD) {
                    _ld.draw(xs[2], ys[2], xs[0], ys[0], lw);
                }
            }
            else {
                peer.drawArc(x, y, width, height, origin, angle % 360);
                if (mode == DArcMode.PIE_SLICE) {
                    peer.drawPolyline(xs, ys, 3);
                }
                else if (mode == DArcMode.CHORD) {
                    peer.drawLine(xs[0], ys[0], xs[2], ys[2]);
                }
            }
        }
    }

    class Java2ArcDrawer extends Rectangle implements ArcDrawer {

        int origin;
        int angle;
        DArcMode mode;

        private final StrokeCreator sc = new StrokeCreator();
        private final Arc2D.Double a2 = new Arc2D.Double();
        private Graphics2D peer2d;

        public void set(Graphics g) {
            peer2d = (Graphics2D)g;
            peer2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }

        public void fill(Color c) {
            if (!DColor.isTransparent(c)) {
                a2.setArc(x, y, width, height, origin, angle % 361, getClosure(mode));
                peer2d.setColor(c);
                peer2d.fill(a2);
            }
        }

        public void set(
                Rectangle oval, float startAngle, float durationAngle,
                DArcMode closure) {
            transform.transformRect(
                    this, oval.x, oval.y, oval.width, oval.height);
            origin = Math.round(startAngle);
            angle  = Math.round(durationAngle);
            mode = closure;
        }

        public void draw() {
            int lw = transform.scale(lwidth);
            Stroke os = peer2d.getStroke();
            Stroke ns = sc.getStroke(lw);
            a2.setArc(x, y, width, height, origin, angle % 361, getClosure(mode));
            peer2d.setStroke(ns);
            peer2d.draw(a2);
            peer2d.setStroke(os);
        }

        int getClosure(DArcMode mode) {
            int closure;
            if (mode == DArcMode.PIE_SLICE) {
                closure = Arc2D.PIE;
            }
            else if (mode == DArcMode.CHORD) {
                closure = Arc2D.CHORD;
            }
            else {
                closure = Arc2D.OPEN;
            }
            return closure;
        }
    }

    abstract class PolygonDrawer
            extends Polygon implements ShapeFiller {

        abstract void set(int[] xs, int[] ys, int npoints);

        abstract void set(Point[] points, int npoints);

        abstract void drawPolyline();

        abstract void drawPolygon();
    }

    class Java1PolygonDrawer extends PolygonDrawer {

        public void set(Graphics g) {}

        public void fill(Color c) {
            if (!DColor.isTransparent(c)) {
                peer.setColor(c);
                peer.fillPolygon(xpoints, ypoints, npoints);
                peer.drawPolygon(xpoints, ypoints, npoints);
            }
        }

        final void set(int[] xs, int[] ys, int npoints) {
            if (xpoints == null || npoints > xpoints.length) {
                xpoints = new int[npoints];
                ypoints = new int[npoints];
            }
            transform.transformPoints(xpoints, ypoints, xs, ys, npoints);
            this.npoints = npoints;
            this.bounds = null;
        }

        final void set(Point[] points, int npoints) {
            if (npoints < 2) {
                throw new IllegalArgumentException(
                        "too few pointed Polygon");
            }
            if (xpoints == null || npoints > xpoints.length) {
                xpoints = new int[npoints];
                ypoints = new int[npoints];
            }
            DortavanGraphics2D.this.transform.transformPoints(
                    xpoints, ypoints, points, npoints);
            this.npoints = npoints;
            this.bounds = null;
        }

        void drawPolyline() {
            int lw = lwidth > 0 ? transform.scale(lwidth) : 1;
            peer.drawPolyline(xpoints, ypoints, npoints);
            if (lw > 1) {
                // 各線分の太線領域を隣の線分との交点で繋いで塗りつぶす
                getThickLinePoints(_xs, _ys, 0,
                        xpoints[npoints-1], ypoints[npoints-1],
                        xpoints[npoints-2], ypoints[npoints-2], lw);
                for (int p = npoints-3; p >= 0; p--) {
                    getThickLinePoints(_xs, _ys, 6,
                            xpoints[p+1], ypoints[p+1],
                            xpoints[p  ], ypoints[p  ], lw);
                    setIntersection(_xs, _ys, 2,
                            _xs[1], _ys[1], _xs[2], _ys[2],
                            _xs[7], _ys[7], _xs[8], _ys[8]);
                    setIntersection(_xs, _ys, 5,
                            _xs[0], _ys[0], _xs[3], _ys[3],
                            _xs[6], _ys[6], _xs[9], _ys[9]);
                    _xs[4] = _xs[6]; _ys[4] = _ys[6];
                    _xs[3] = _xs[7]; _ys[3] = _ys[7];
                    peer.fillPolygon(_xs, _ys, 6);
                    _xs[0] = _xs[6]; _ys[0] = _ys[6];
                    _xs[1] = _xs[7]; _ys[1] = _ys[7];
                    _xs[2] = _xs[8]; _ys[2] = _ys[8];
                    _xs[3] = _xs[9]; _ys[3] = _ys[9];
                }
                peer.fillPolygon(_xs, _ys, 4);
            }
        }

        final void drawPolygon() {
            int lw = lwidth > 0 ? transform.scale(lwidth) : 1;
            peer.drawPolygon(xpoints, ypoints, npoints);
            if (lw > 1) {
                drawPolyline();
                _ld.draw(xpoints[npoints - 1], ypoints[npoints - 1],
                        xpoints[0], ypoints[0], lw);
            }
        }
    }

    class Java2PolygonDrawer extends Java1PolygonDrawer {

        private final StrokeCreator sc = new StrokeCreator();
        private Graphics2D peer2d;

        public void set(Graphics g) {
            peer2d = (Graphics2D)g;
            peer2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }

        Java2PolygonDrawer() {
            super();
        }

        void drawPolyline() {
            int lw = lwidth > 0 ? transform.scale(lwidth) : 1;
            Stroke os = peer2d.getStroke();
            Stroke ns = sc.getStroke(lw);
            peer2d.setStroke(ns);
            peer2d.drawPolyline(xpoints, ypoints, npoints);
            peer2d.setStroke(os);
        }
    }

    interface LineDrawer {

        void set(Graphics g);
        void draw(int x1, int y1, int x2, int y2, int lw);
    }

    class Java1LineDrawer implements LineDrawer {

        public void set(Graphics g) {}

        public void draw(int x1, int y1, int x2, int y2, int lw) {
            peer.drawLine(x1, y1, x2, y2);
            if (lw > 1) {
                getThickLinePoints(_xs, _ys, 0, x1, y1, x2, y2, lw);
                peer.fillPolygon(_xs, _ys, 4);
            }
        }
    }

    class Java2LineDrawer implements LineDrawer {

        private final StrokeCreator sc = new StrokeCreator();
        private final Line2D.Double l2 = new Line2D.Double();
        private Graphics2D peer2d;

        public void set(Graphics g) {
            peer2d = (Graphics2D)g;
            peer2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }

        public void draw(int x1, int y1, int x2, int y2, int lw) {
            Stroke os = peer2d.getStroke();
            Stroke ns = sc.getStroke(lw);
            l2.setLine(x1, y1, x2, y2);
            peer2d.setStroke(ns);
            peer2d.draw(l2);
            peer2d.setStroke(os);
        }
    }

    interface StringDrawer {

        void set(Graphics g);
        void drawChars(char[] buf, int offset, int length, int x, int y);
        void drawString(String str, int x, int y);
    }

    class Java1StringDrawer implements StringDrawer {

        public void set(Graphics g) {}

        public void drawChars(char[] buf, int offset, int length, int x, int y) {
            peer.drawChars(buf, offset, length, x, y);
        }

        public void drawString(String str, int x, int y) {
            peer.drawString(str, x, y);
        }
    }

    class Java2StringDrawer implements StringDrawer {

        private Graphics2D peer2d;

        public void set(Graphics g) {
            peer2d = (Graphics2D)g;
            peer2d.setRenderingHint(
                    RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }

        public void drawChars(char[] buf, int offset, int length, int x, int y) {
            peer2d.drawChars(buf, offset, length, x, y);
        }

        public void drawString(String str, int x, int y) {
            peer2d.drawString(str, x, y);
        }
    }

    class StrokeCreator {

        private BasicStroke stroke = null;
        private int cap = 0;
        private int join = 0;
        private float ml = 10.0f;
        private float[] dash = null;
        private float dp = 0.0f;

        public Stroke getStroke(int lw) {
            setLineStyle(lstyle);
            setCapStyle(cstyle);
            setJoinStyle(jstyle);
            if (compareStroke(stroke, lw, cap, join, ml, dash, dp)) {
                return stroke;
            }
            else {
                lw = lw > 1 ? lw : 1;
                if (dash != null) {
                    stroke = new BasicStroke(lw, cap, join, ml, dash, dp);
                }
                else {
                    stroke = new BasicStroke(lw, cap, join);
                }
            }
            return stroke;
        }

        public boolean compareStroke(
                BasicStroke stroke, int lw, int cap, int join,
                float ml, float[] dash, float dp) {
            return stroke != null &&
                    stroke.getLineWidth() == (lw > 1 ? lw : 1) &&
                    Arrays.equals(stroke.getDashArray(), dash) &&
                    stroke.getEndCap() == cap &&
                    stroke.getLineJoin() == join &&
                    stroke.getMiterLimit() == ml &&
                    stroke.getDashPhase() == dp;
        }

        protected void setLineStyle(DLineStyle style) {
            if (style == null || style == DLineStyle.D_LINE_SOLID) {
                dash = null;
            }
            else {
                int[] linelist = style.getList();
                if (linelist == null) {
                    dash = null;
                }
                else {
                    if (dash == null || dash.length != linelist.length) {
                        dash = new float[linelist.length];
                    }
                    for (int i = linelist.length - 1; i >= 0; i--) {
                        dash[i] = linelist[i];
                    }
                }
            }
        }

        protected void setCapStyle(DCapStyle style) {
            if (style == DCapStyle.D_CAP_ROUND) {
                cap = BasicStroke.CAP_ROUND;
            }
            else {
                cap = BasicStroke.CAP_BUTT;
            }
        }

        protected void setJoinStyle(DJointStyle style) {
            if (style == DJointStyle.D_JOINT_BEVEL) {
                join = BasicStroke.JOIN_BEVEL;
            }
            else {
                join = BasicStroke.JOIN_MITER;
            }
        }
    }
}
