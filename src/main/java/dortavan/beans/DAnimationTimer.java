/*
 * Time link that advances a frame counter on ticks of the global Ticker, unless the component it
 * drives is stopped or refers back to this timer. doEvaluate climbs the parent chain to the top
 * link's target, and isReferingFrom then searches that target's symbols, containers and animating
 * links.
 */
package dortavan.beans;

import dortavan.util.Ticker;

public class DAnimationTimer extends DTimeLink {
    protected DLink top;
    
    protected Object doEvaluate(int f, int s) {
        frame = f; speed = s;
        if (frame > 0 && speed> 0 && Ticker.isTicking()) {
            top = this;
            while (top.parent != null) top = top.parent;
            Object fdr = top.getTarget();
            // A DAnimation target that is not animating freezes a setFanAngle timer at its current
            // frame.
            if (fdr instanceof DAnimation && getMethodName().equals("setFanAngle")) {
                if (!((DAnimation)fdr).isAnimating()) return tick;
            }
            if (fdr instanceof DComponent && isReferingFrom((DComponent)fdr)) return tick;
            // Example: with speed 3 and frame 4, tick advances on every third call, cycling
            // 0,1,2,3,0. A frame or speed of 0 or less, or a stopped Ticker, returns tick
            // unchanged.
            if (((count = (count+1)%speed) == 0))
                tick = new Integer((tick.intValue()+1)%frame);
        }
        return tick;
    }
    
    protected boolean isReferingFrom(DComponent c) {
        if (c instanceof DSymbol) {
            return isReferingFrom(((DSymbol)c).getDrawn());
        }
        if (c instanceof Containable) {
            DComponent[] es = ((Containable)c).getKids();
            if (es == null) return false;
            for (int i = es.length-1; 0<=i;i--)
                if (isReferingFrom(es[i])) return true;
        }
        // Only an animating DAnimation with links can match; for example, the getter name
        // getFanAngle becomes setFanAngle.
        if (c instanceof DAnimation && ((DAnimation)c).isAnimating() && c.links != null) {
            for (int i = c.links.size()-1; 0<=i;i--) {
                DLink l = (DLink)(c.links.elementAt(i));
                if (l instanceof DPropertyLink) {
                    // compare the setter name derived from the getter with this timer's method
                    StringBuffer sb = new StringBuffer(((DPropertyLink)l).getterName);
                    sb.setCharAt(0,'s');
                    if (String.valueOf(sb).equals(getMethodName()))
                        return true;
                }
            }
        }
        return false;
    }
}
