/*
 * Invisible container whose bounds are the union of its children's bounds, and which fires its
 * children's actions when its condition becomes true. setKids and setBody add the children and
 * recompute the bounds, while setCondition watches for the change from false to true.
 */
package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Rectangle;

public class DActionArea extends DComponent implements Containable {
	private DComponent kids[];
	private DComponent body;
	private boolean	condition;

	/** set the components to contain. */
	public void setKids(DComponent kids[]) {
		this.kids = kids;
		if (this.kids != null) {
			for (int i = 0; i < this.kids.length; i++) {
				add(this.kids[i]);
			}
		}
		updateBounds(null);
	}
	public DComponent[] getKids() { return kids; }
	public void	setBody(DComponent body) { this.body = body; setKids(new DComponent[] {this.body}); }
	public DComponent getBody() { return body; }
	public boolean isCondition() { return condition; }
	/**
	 * Actions run only when the value goes from false to true, so setting true again while already
	 * true runs nothing; null actions and DAction.undef are skipped.
	 */
	public void setCondition(boolean condition) {
		// run the kids' actions when the condition turns true
		if (!this.condition && condition && kids != null) {
			for (int i = 0; i < kids.length; i++) {
				DAction action = kids[i].getAction();
				if ((action != null) && (action != DAction.undef)) action.execute();
			}
		}
		this.condition = condition;
	}
	public void draw(DortavanGraphics g) {
	}
	public void updateBounds(DTransform dt) {
		Rectangle	rect = getOriginalBounds();
		int		t = getComponentCount();

		if (t > 0) {
			DComponent	c;
			// The first child seeds the rectangle with setBounds, so the result is exactly the
			// union of the children and never keeps the old bounds.
			c = (DComponent)getComponent(0);
			c.updateBounds(dt);
			rect.setBounds( c.getOriginalBounds() );
			for (t--; t > 0; t--) {
				c = (DComponent)getComponent(t);
				c.updateBounds(dt);
				rect.add( c.getOriginalBounds() );
			}
		} else {
			// With no children the original bounds become the empty rectangle (0,0,-1,-1).
			rect.setBounds(0, 0, -1, -1);
		}
		super.updateBounds(dt);
	}
}
