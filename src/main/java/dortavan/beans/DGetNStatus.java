package dortavan.beans;

import dortavan.event.DortavanEnv;

/**
 * Implementation of the bit-extraction arithmetic operation parts. 
 * Shifts the status of the model link given as the second argument right
 * by the number of bits given as the first argument.
 *
 * The following base classes are used for DGetNStatus:{@link DBinomialExpression}<br>
 */
public class DGetNStatus extends DBinomialExpression {

  /**
   * Getting Logic-Value.
   * @return the result of evaluation (java.lang.Long)
   */
  public Object evaluate() {
	 if (this.data2 instanceof DModelLink) {
		DModelLink d2 = (DModelLink)this.data2;
		if (d2.getValue() instanceof DUndefLink) return d2.getValue();
		try {
		  return (new Long(DortavanEnv.getModifiedStatus(((DModelLink)data2).getStatus(),
                                                                     d2)
						   >> Integer.parseInt((String)data1)));
		} catch (NumberFormatException e) {
		  e.printStackTrace();
		}
	 }
	 return null;
  }

  public Boolean getEvaluation(Number arg1, Number arg2) {
    return null;
  }
}
