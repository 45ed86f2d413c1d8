/*
 * Builds the constructor-call text that recreates a DModelLink, choosing the three-id form unless
 * target, method name and class of value are all non-null, in which case a six-argument form is
 * produced.
 */
package dortavan.factory;

import dortavan.beans.DModelLink;
import dortavan.beans.Describable;
import dortavan.bridge.Describer;
import dortavan.foundation.JReflector;

/**
 * Describes a DModelLink as the source text of its constructor call:
 * <BR><CODE>new DModelLink(typeid, instanceid, attrid)</CODE>
 * or, when target, method name and class of value are all set,
 * <BR><CODE>new DModelLink(typeid, instanceid, attrid, target, methodname, classofvalue)</CODE>
 */
public class DModelLinkInfo implements Describer{
    
    
    public DModelLinkInfo() {
    }
    
    
    public String describe(Describable s) {
        // Passing any Describable that is not a DModelLink throws ClassCastException here.
        DModelLink dlink = (DModelLink)s;
        // A single null among the three extra fields falls back to the short form, e.g. ids 3, 7,
        // 2 give "new DModelLink(3,7,2)".
        if(dlink.getTarget() == null || 
           dlink.getMethodName() == null ||
           dlink.getClassOfValue() == null ){
            StringBuffer sb = new StringBuffer();
            
            sb.append("new DModelLink(");
            // The ids are appended as their plain string form, unquoted.
            sb.append(dlink.getTypeId());
            sb.append(",");
            sb.append(dlink.getInstanceId());
            sb.append(",");
            sb.append(dlink.getAttrId());
            sb.append(")");
            
            return sb.toString();
        }
        else{
            StringBuffer sb = new StringBuffer();
            
            sb.append("new DModelLink(");
            sb.append(dlink.getTypeId());
            sb.append(",");
            sb.append(dlink.getInstanceId());
            sb.append(",");
            sb.append(dlink.getAttrId());
            sb.append(",");
            // Unlike the ids, the extra fields are rendered through JReflector.convertTypeAsText.
            sb.append(JReflector.convertTypeAsText(dlink.getTarget()));
            sb.append(",");
            sb.append(JReflector.convertTypeAsText(dlink.getMethodName()));
            sb.append(",");
            sb.append(JReflector.convertTypeAsText(dlink.getClassOfValue()));
            sb.append(")");
            
            
            return sb.toString();

        }
    }
    
}
