/*
 * Abstract link for user logic: subclasses parse their definition from a scanner, and updateValue
 * stores evaluate's result in value.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;

abstract public class AbstractUserLogic extends DLink {
    abstract public void parse(DortavanScanner scanner, Builder builder) throws ParseStopException;
    public void updateValue() {
        value = evaluate();
    }
}
