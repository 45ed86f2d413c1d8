/*
 * Base for expressions with one operand. The operand is stored in data by addData while parsing.
 * evaluate resolves it to a value, converts that value to Boolean through the inherited
 * evaluate(Object, Class), and passes the result to the subclass through getEvaluation. Undefined
 * link values are returned unchanged.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.Periodicable;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.util.Vector;

/**
 * DNotのスーパークラス。
 */
public abstract class DMonomialExpression extends DExpression {
    protected Object data;

    public void collectModelLinks(Vector vector) {
        // Recurses into a nested expression so that every model link below this node is gathered.
        if (data instanceof DModelLink) vector.addElement(data);
        else if (data instanceof DExpression) ((DExpression) data).collectModelLinks(vector);
    }

    public void collectDLinks(Vector vector)
    {
        // Adds the operand link, then whatever that link gathers itself.
        if (data instanceof DLink)
        {
            vector.addElement(data);
            ((DLink) data).collectDLinks(vector);
        }
    }

    public boolean isHeteronomous() {
        return data instanceof DLink && ((DLink) data).isHeteronomous();
    }
    
    public boolean isPeriodic() {
        return data instanceof Periodicable && ((Periodicable) data).isPeriodic(); 
    }
    
    public Object evaluate()
    {
        Object o=null;
        // A model link whose value is undefined is returned at once, without calling updateValue.
        if(data instanceof DModelLink)
        {
            if((((DModelLink)data).getValue()) instanceof DUndefLink)
                return ((DModelLink)data).getValue();
        }	
        if (data instanceof DLink) {
        	DLink l = (DLink) data;

        	// Other links are refreshed before their value is read.
        	l.updateValue();
        	o = l.getValue();

        	if (o instanceof DUndefLink) return o;
        }
        else if (data instanceof DUndefRect)
        {
            if (Debug.logic) DMsg.warn(true, "DUndefRect appears at DMonomialExpression");
            // DUndefRect yields FALSE without going through getEvaluation.
            return Boolean.FALSE;
        }
        else
        {
        	o = data;
        }
        // null or any non-Boolean result gives FALSE directly, skipping getEvaluation, so a DNot
        // over a non-Boolean operand returns FALSE, not TRUE. Undefined results pass through.
        Object val = evaluate(o, Boolean.TYPE);
        o = null;
        Boolean b = null;
        
        if (val == null) b = Boolean.FALSE;
        else if (val instanceof DUndefLink) return val;
        else if (val instanceof Boolean) b = (Boolean) val;
        
        if (b == null) return Boolean.FALSE;
        return getEvaluation(b);
    }
    public abstract Boolean getEvaluation(Boolean value);

    public void addData(Object obj) {
        super.addData(obj);
        // Replaces any earlier operand, so the last call wins.
        this.data = obj;
    }

    public void parse(DortavanScanner scanner, Builder factory)
        throws ParseStopException {
        String key = scanner.getNextToken();
        // An empty "()" leaves data null.
        if (key.equals(")")) return;
        
        if (key.equals("(")) {
            // A nested "(" is parsed as a class entity and its target becomes the operand; any
            // other token becomes the operand as a String.
            DClassEntity clsvalue = new DClassEntity(null, scanner.getNextToken(), scanner, factory);
            clsvalue.parse();
            factory.set(this, "addData", new Class[] {Object.class}, new Object[] {clsvalue.getTarget()});
        }
        else {
            factory.set(this, "addData", new Class[] {Object.class}, new Object[] {key});
        }
        
        key = scanner.getNextToken();
        // Exactly one operand must come before the closing ")".
        if (!key.equals(")")) throw new ParseStopException(null, "GNot failed to parse");
    }

    public Vector getList() {
        // Always holds one element, which may be null.
        Vector ret = new Vector(1);
        ret.addElement(data);
        return ret;
    }
}
