/*
 * Holds one node of a permission tree, linked to its parent by parentId. addChildren places a new
 * node by searching depth-first from this node for the node whose id equals the newcomer's
 * parentId.
 */
package cn.welnera.web.components.spring.permission;

import java.io.Serializable;
import java.util.Objects;

/**
 * 权限树节点
 */
public class PermissionNode implements Serializable {
	private static final long serialVersionUID = -2090473546313846927L;

	private Integer id;
	private Integer parentId;
	private PermissionNodeList children = new PermissionNodeList();

	public PermissionNode() {
	}

	public PermissionNode(Integer id, Integer parentId) {
		this.id = id;
		this.parentId = parentId;
	}

	/**
	 * 父节点是本节点时加入子节点，否则交给子节点处理
	 *
	 * @return 是否已加入
	 */
	public boolean addChildren(PermissionNode node) {
		// Objects.equals lets a null id match a null parentId, so a root made with the default
		// constructor adopts nodes that have no parent. Example: root(null) takes node(1, null)
		// directly; node(5, 1) is then handed down and attached under node 1.
		if (Objects.equals(id, node.getParentId())) {
			return children.add(node);
		}
		// Children are searched in list order and the first one that accepts the node stops the
		// search. If no node in this subtree has a matching id, the result is false and the node
		// is stored nowhere.
		for (PermissionNode child : children) {
			if (child.addChildren(node)) {
				return true;
			}
		}
		return false;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public PermissionNodeList getChildren() {
		return children;
	}

	public void setChildren(PermissionNodeList children) {
		this.children = children;
	}
}
