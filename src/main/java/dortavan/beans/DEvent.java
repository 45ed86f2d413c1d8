/*
 * Event object that carries its source together with an associated DAction, and prints both from
 * toString.
 */
package dortavan.beans;

import java.util.EventObject;

public class DEvent extends EventObject {
    private DAction action;

    public DEvent(Object source, DAction action) {
        super(source);
        this.action = action;
    }

    public DAction getAction() {
        return action;
    }

    public String toString() {
        return "DEvent[source=" + source + ",action=" + action + "]";
    }
}
