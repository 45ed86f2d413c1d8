/*
 * Contract for objects that receive a stack entity and parse themselves from a scanner into a
 * builder, possibly stopping with ParseStopException.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;

public interface Parsable {

    public void setStackEntity(DStackEntity stack);

    /**
     * @exception ParseStopException 
     *            if some occur at parse.
     */
    public void parse(DortavanScanner sc, Builder builder)
     throws ParseStopException;

}
