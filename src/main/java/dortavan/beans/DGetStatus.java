/*
 * Evaluates the operand as a status number: links yield their status adjusted through DortavanEnv,
 * undefined values pass through unchanged, and anything else yields a fixed default.
 */
package dortavan.beans;

import dortavan.event.DortavanEnv;
import dortavan.util.Debug;

import java.util.Vector;

/**
 * Class to get the state of Dortavan Model Part.
 * <p>
 * The following base classes are used for DGetStatus:{@link DMonomialExpression}<br>
 */
public class DGetStatus extends DMonomialExpression {

  protected static final Number DEFAULT_VALUE = new Long(0xffffffffL);

  public Object evaluate(){
	 if (data instanceof DModelLink) {
		DModelLink d = (DModelLink)data;
		// An undefined value is returned as is, so undefinedness propagates instead of becoming a
		// status.
		if (d.getValue() instanceof DUndefLink) return d.getValue();
		return new Long(DortavanEnv.getModifiedStatus(((DModelLink)data).getStatus(), d));
	 }
	 else if (data instanceof DLink) {
		DLink d = (DLink)data;
		if (d.getValue() instanceof DUndefLink) return d.getValue();
		Vector v = new Vector();
		d.collectModelLinks(v);
		// Only the first collected element counts; if nothing was collected or it isn't a
		// DModelLink, null is passed on.
		DModelLink dml = (v.size() > 0) ? ((v.elementAt(0) instanceof DModelLink) ? (DModelLink)v.elementAt(0) : null) : null;
		return new Long(DortavanEnv.getModifiedStatus(((DLink)data).getStatus(), dml));
	 }
	 else {
		// Bad or null operands are printed only when logic debugging is on; the default is
		// returned either way.
		if(Debug.logic) {
		  if(data!=null) {
			 System.out.println("DGetStatus.evaluate illegal Argument "+data);
		  } else {
			 System.out.println("DGetStatus.evaluate null argument");
		  }
		}
		return(DGetStatus.DEFAULT_VALUE);
	 }
  }

  public Boolean getEvaluation(Boolean arg1){
	 // Always null, whatever the argument.
	 return null;
  }
}
