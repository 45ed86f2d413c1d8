/*
 * Base for expression nodes in a tree of links. Subclasses supply evaluate() and their operand
 * list, and updateValue stores the evaluation result as the node's value. Operands are resolved by
 * evaluating nested expressions or reading model link values, and are then coerced to a
 * destination class.
 */
package dortavan.beans;

import dortavan.net.client.HGUndefData;

import java.util.Vector;

public abstract class DExpression extends DLink {

    /**
     * Only links get their parent set here; the operand itself is not stored by this method.
     */
    public void addData(Object data) {
        if (data instanceof DLink) {
            ((DLink)data).parent = this;
        }
    }

    public static Number convertType(Object data) {
        if (data instanceof DLink) {
            DLink link = (DLink)data;
            link.updateValue();
            data = link.getValue();
        }
        // Undefined markers pass through unchanged rather than being coerced to Double.
        if (data instanceof DUndefLink) {
            return (DUndefLink)data;
        }
        if (data instanceof HGUndefData) {
            return (HGUndefData)data;
        }
        return (Number)Dortavan.coerce(data, Double.class);
    }

    public void updateValue() {
        setValue(evaluate());
    }

    public abstract Object evaluate();

    public Object evaluate(Object arg) {
        return evaluate(arg, classOfValue);
    }

    public Object evaluate(Object arg, Class destination) {
        if (arg instanceof DModelLink) {
            arg = ((DModelLink)arg).getValue();
            if (arg instanceof DUndefLink) {
                return arg;
            }
        } else if (arg instanceof DExpression) {
            arg = ((DExpression)arg).evaluate();
        }
        // An explicit destination wins. Otherwise the parent's value class is used, and with no
        // parent coerce receives null.
        if (destination == null && parent != null) {
            destination = parent.getClassOfValue();
        }
        return (Dortavan.coerce(arg, destination));
    }

    public abstract Vector getList();

    /**
     * Depth-first: nested expressions are flattened, and only non-expression operands are
     * appended, in list order.
     */
    public void collectLeaves(Vector leaves) {
        Vector sub = getList();
        for (int i = 0, n = sub.size(); i < n; i++) {
            Object data = sub.elementAt(i);
            if (data instanceof DExpression) {
                ((DExpression)data).collectLeaves(leaves);
            } else {
                leaves.addElement(data);
            }
        }
    }
}
