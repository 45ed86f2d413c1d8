/*
 * A link expression that turns two operands into a repeating frame counter: the first is the
 * number of frames and the second how many evaluations each frame lasts. Each evaluation while the
 * ticker runs advances a step count, and the counter moves on once per full cycle.
 */
package dortavan.beans;

import dortavan.util.Ticker;

/** Dortavan 式を表現するコンポーネント間リンク。 */
public class DTimeLink
    extends DBinomialExpression {

    protected int frame;
    protected int speed;
    protected Number tick = Dortavan.ZERO;
    protected int count;

    public boolean isPeriodic() {
	return true;
    }

    /**
       @return frame interval
    */
    public int getFrame() {
	return frame;
    }

    public Object evaluate() {
	Number n1 = convertType(data1);
	// Undefined-link markers from either operand are passed back unchanged instead of being
	// converted to int.
	if (n1 instanceof DUndefLink) {
	    return n1;
	}
	Number n2 = convertType(data2);
	if (n2 instanceof DUndefLink) {
	    return n2;
	}
        return (n1 == null || n2 == null)
	    ? null /* NOP */
	    : doEvaluate(((Number) n1).intValue(),
			 ((Number) n2).intValue());
    }

    public Boolean getEvaluation(Number n1, Number n2) {
	return Boolean.TRUE;
    }

    protected Object doEvaluate(int frame, int speed) {
	this.frame = frame;
	this.speed = speed;
	// Example: frame 4 and speed 3 give count values 1, 2, 0, so tick advances every third
	// evaluation and cycles 0, 1, 2, 3, 0.
	if (frame > 0 && speed > 0 && Ticker.isTicking()) {
	    count = (count + 1) % speed;
	    if (count == 0) {
		tick = new Integer((tick.intValue() + 1) % frame);
	    }
	}
        return tick;
    }
}
