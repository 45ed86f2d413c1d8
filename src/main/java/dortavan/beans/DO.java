/*
 * Wraps one DAction whose class name appears in the parsed text. configure, setExecuter, execute
 * and setViewer are forwarded to it. Each is a no-op for the wrapped action while none was
 * created.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;

public class DO extends DAction {
    DAction action;

    public void configure() {
        if(action != null) action.configure();
    }

    public void setExecuter(DComponent obj) {
        super.setExecuter(obj);
        if(action != null) action.setExecuter(obj);
    }

    public void parse(DortavanScanner scanner, Builder factory) throws ParseStopException {
        String key = scanner.getNextToken();
        if (!key.equals("(")) throw new ParseStopException(null, "at DO");
        String classname = scanner.getNextToken();
        try {
            // The class is loaded by name and built with its no-argument constructor. Any failure,
            // including a class that is not a DAction or an error in the nested parse, ends in the
            // same ParseStopException.
            Object obj = Class.forName(classname).newInstance();
            if(obj instanceof DAction)
                action = (DAction) obj;
            else throw new ParseStopException(null, "Illegal class specified at DO");
            action.parse(scanner, factory);
        }
        catch (Exception ex) {
            throw new ParseStopException(null, "Illegal class specified at DO");
        }
        key = scanner.getNextToken();
        // The wrapped action's text must be followed by ")".
        if(key.equals(")") == false)
            throw new ParseStopException(null, "at DO");
    }

    public void execute() {
        if(action != null) action.execute();
    }
    public void setViewer(Viewer viewer)
    {
        // The viewer is handed only to the wrapped action.
        if(action!=null) action.setViewer(viewer);
    }
}
