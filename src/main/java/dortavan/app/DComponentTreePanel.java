/*
 * Builds a JTree from a DComponent and any children it exposes through Containable, and shows it
 * in a scrolling panel. Each node is labelled with the component's class and system id.
 */
package dortavan.app;

import dortavan.beans.Containable;
import dortavan.beans.DComponent;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * コンポーネントのツリー表示するパネル。
 *
 */

public class DComponentTreePanel extends JPanel {

	/**
	 * c'tor
	 */
	public DComponentTreePanel(DComponent comp) {
		super();

		DefaultMutableTreeNode node = makeComponentTree(comp);
		JTree tree = new JTree(node);

		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(tree),"Center");
	}
	/**
	 * コンポーネントとその子からツリーのノードを作る。
	 */
	private DefaultMutableTreeNode makeComponentTree(DComponent comp) {
		// Labels combine Class.toString with the id, giving text such as "class pkg.Name:42".
		DefaultMutableTreeNode topNode =  new DefaultMutableTreeNode(comp.getClass().toString()+":"+Integer.toString(comp.getSystemId()));

		if(comp instanceof Containable) {
			DComponent[] kids = ((Containable)comp).getKids();
			// A container that returns null kids shows as a leaf, like a component that is not a
			// container.
			if(kids != null) {
				DefaultMutableTreeNode node;
				DComponent kid;
				for(int i=0, endIndex=kids.length; i < endIndex ; i++) {
					kid = kids[i];
					// Containable kids recurse so that their own children appear, while other kids
					// become plain leaves with the same label format.
					if(kid instanceof Containable) {
						node = makeComponentTree(kid);
						topNode.add(node);
					} else {
						node = new DefaultMutableTreeNode(kid.getClass().toString()+":"+Integer.toString(kid.getSystemId()));
						topNode.add(node);
					}
				}
			}
		}
		return topNode;
	}
}
