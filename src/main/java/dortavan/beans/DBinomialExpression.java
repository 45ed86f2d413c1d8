/*
 * Base for two-operand expressions. addData stores the operands and makes this the parent of any
 * DLink operand. parse reads two operands and a closing parenthesis from a scanner, then hands the
 * operands to addData through the builder. The base evaluate resolves each operand to a Number,
 * ORs the operand statuses into status, and delegates the final result to the subclass's
 * getEvaluation. The collect methods walk the operands so callers can gather the links they depend
 * on.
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

public abstract class DBinomialExpression extends DExpression
{
	protected		Object	data1;
	protected		Object	data2;
	protected		long	status;

	/**
	 * Model links are added directly, and nested expressions recurse and add their own links.
	 */
	public void collectModelLinks(Vector vector)
	{
		if (data1 instanceof DModelLink) {
			vector.addElement(data1);
		}
		else if (data1 instanceof DExpression) {
			((DExpression)data1).collectModelLinks(vector);
		}
		if (data2 instanceof DModelLink) {
			vector.addElement(data2);
		}
		else if (data2 instanceof DExpression) {
			((DExpression)data2).collectModelLinks(vector);
		}
	}

	/**
	 * Each DLink operand is added first and then asked to add the links beneath it.
	 */
	public	void	collectDLinks(Vector vector)
	{
		if (data1 instanceof DLink) {
			vector.addElement(data1);
			((DLink)data1).collectDLinks(vector);
		}
		if (data2 instanceof DLink) {
			vector.addElement(data2);
			((DLink)data2).collectDLinks(vector);
		}
	}

	public boolean isHeteronomous()
	{
		return	(data1 instanceof DLink && ((DLink)data1).isHeteronomous()) ||
				(data2 instanceof DLink && ((DLink)data2).isHeteronomous());
	}

	public boolean isPeriodic()
	{
		return	(data1 instanceof Periodicable && ((Periodicable)data1).isPeriodic()) ||
				(data2 instanceof Periodicable && ((Periodicable)data2).isPeriodic());
	}

	public Object evaluate()
	{
		// An undefined model-link value is returned itself, so the undefined marker spreads
		// upward; data1 is checked before data2.
		if (data1 instanceof DModelLink && ((DModelLink)data1).getValue() instanceof DUndefLink)
			return(((DModelLink)data1).getValue());
		if (data2 instanceof DModelLink && ((DModelLink)data2).getValue() instanceof DUndefLink)
			return(((DModelLink)data2).getValue());

		if (data1 instanceof DUndefRect || data2 instanceof DUndefRect) {
			if (Debug.logic)
				DMsg.warn(true, "DUndefRect appears at DBinomialExpression");
			return(Boolean.FALSE);
		}

		// Operands that are not links add the fixed status 32768 to the OR below.
		long	d1status	= 32768L;
		long	d2status	= 32768L;
		Object	d1			= data1;
		Object	d2			= data2;
		Number n1, n2;

		if (d1 instanceof DLink) {
			DLink		d	= (DLink)d1;

			// The link is refreshed before it is read, so the value and status come from the
			// current state.
			d.updateValue();
			d1	= d.getValue();
			d1status		= d.getStatus();
			if (d1 instanceof DUndefLink)
				return(d1);
			n1	= DExpression.convertType(d1);
		}
		else
			n1	= DExpression.convertType(d1);

		if (d2 instanceof DLink) {
			DLink		d	= (DLink)d2;

			d.updateValue();
			d2	= d.getValue();
			d2status		= d.getStatus();
			if (d2 instanceof DUndefLink)
				return(d2);
			n2	= DExpression.convertType(d2);
		}
		else
			n2	= DExpression.convertType(d2);

		// Returns early when either operand cannot be converted; status then keeps its value from
		// the previous evaluation.
		if (n1 == null || n2 == null)
			return(null);

		status	= d1status | d2status;

		return(getEvaluation(n1, n2));
	}

	public abstract Boolean getEvaluation(Number n1, Number n2);

	public long getStatus()		{return(status); }

	public void addData(Object obj1, Object obj2)
	{
		if (obj1 instanceof DLink)		((DLink)obj1).parent = this;
		if (obj2 instanceof DLink)		((DLink)obj2).parent = this;

		data1	= obj1;
		data2	= obj2;
	}

	/**
	 * Expects two operand tokens followed by ")". An operand starting with "(" is parsed as a
	 * nested entity named by the next token, and any other token is passed on as a string, so "a b
	 * )" leads to addData("a", "b").
	 */
	public void parse(DortavanScanner scanner, Builder currentBuilder) throws ParseStopException
	{
		Class[] c = new Class[] {Object.class, Object.class};
		Object d1 = null, d2 = null;
		String s = scanner.getNextToken();

		// 括弧で始まる項は入れ子のエンティティとして解析する
		if (s.equals("(")) {
			DClassEntity entity = new DClassEntity(null, scanner.getNextToken(), scanner, currentBuilder);
			entity.parse();
			d1 = entity.getTarget();
		}
		else {
			d1 = s;
		}

		s = scanner.getNextToken();
		if (s.equals("(")) {
			DClassEntity entity = new DClassEntity(null, scanner.getNextToken(), scanner, currentBuilder);
			entity.parse();
			d2 = entity.getTarget();
		}
		else
			d2 = s;

		currentBuilder.set(this, "addData", c, new Object[] {d1, d2});
		s = scanner.getNextToken();
		if (!s.equals(")"))
			throw new ParseStopException(null, "DEqual failed to parse");
	}

	/**
	 * Always holds two elements, and either of them may be null.
	 */
	public Vector getList()
	{
		Vector list = new Vector(2);

		list.addElement(data1);
		list.addElement(data2);
		return(list);
	}
}
