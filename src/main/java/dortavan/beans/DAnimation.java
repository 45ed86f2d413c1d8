/*
 * Base for animated components that keeps a timer-style flag, an integer state and an animating
 * flag. setState derives the animating flag from the state, and doIsPeriodic always reports true.
 */
package dortavan.beans;

abstract public class DAnimation extends DComponent {
    protected boolean timerStyle, animating;
    protected int state;
    protected boolean hasAnimationTimer;
    
    public DAnimation() {
    }
    
    public boolean getTimerStyle() {
        return timerStyle;
    }
    
    public void setTimerStyle(boolean on) {
        timerStyle = on;
    }
    
    public int getState() {
        return state;
    }
    
    /** State 1 starts the animation, state 0 stops it; other states keep it as it is. */
    public void setState(int i) {
        animating = (i == 1) ? true :
                    (i == 0) ?  false : animating;
        state = i;
    }
    
    public boolean isAnimating() {
        return animating;
    }
    
    public boolean doIsPeriodic() {
        return true;
    }
}
