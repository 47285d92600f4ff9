package ice.gui.core;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * In the default implementation of the DefaultMutableTreeNode the isLeaf
 * method is called before children elements are added. Therefore any node
 * in the tree will be marked as Leaf.
 * This is just a wrapper in order to make the leaf attribuite be changeble
 * on runtime.
 */
public class IceDefaultMutableTreeNode extends DefaultMutableTreeNode {
	private boolean isLeaf;

	public IceDefaultMutableTreeNode() {	
		// Defaults to a leaf, as for a plain node without children.
		this.isLeaf = true;
	}

	public IceDefaultMutableTreeNode(Object userObject) {	
		super(userObject);
		this.isLeaf = true;
	}

	public IceDefaultMutableTreeNode(Object userObject, boolean allowsChildren) {	
		super(userObject, allowsChildren);
		this.isLeaf = true;
	}

	public IceDefaultMutableTreeNode(Object userObject, boolean allowsChildren, boolean isLeaf) {	
		super(userObject, allowsChildren);
		this.isLeaf = isLeaf;
	}

	public void setAsLeaf(boolean leafOrNot) {
		this.isLeaf = leafOrNot;
	}

	/**
	 * A node with children is never a leaf. The flag only matters while the node is empty, so
	 * setAsLeaf(false) lets an empty node appear expandable.
	 */
	public boolean isLeaf() {
		if(this.getChildCount() != 0)
			return false;
		else 
			return this.isLeaf;
	}
}
