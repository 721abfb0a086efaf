/*
 * A list that first offers each added node to existing entries through addChildren. The first
 * entry that returns true takes the node and it is not appended; otherwise the node is added at
 * this level.
 */
package cn.welnera.web.components.spring.permission;

import java.util.ArrayList;
import java.util.Iterator;

public class PermissionNodeList extends ArrayList<PermissionNode> {
	private static final long serialVersionUID = 1120692622100234009L;
	
	@SuppressWarnings("unlikely-arg-type")
	@Override
	public boolean add(PermissionNode node) {
		Iterator<PermissionNode> iterator = this.iterator();
		while(iterator.hasNext()) {
			PermissionNode child = iterator.next();
			if(child.addChildren(node)) {
				return true;
			}
		}
		return super.add(node);
	}
}
