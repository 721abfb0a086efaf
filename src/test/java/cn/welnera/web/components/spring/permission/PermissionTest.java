/*
 * Checks conversion between Permission constants and text, the "resource:permission" form, the
 * PermissionParam flags and building a PermissionNodeList tree.
 */
package cn.welnera.web.components.spring.permission;

import static cn.welnera.web.components.spring.permission.Permission.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PermissionTest {

	@Test
	void parseJoinAndParts() {
		assertEquals(MANAGE, parse("manage"));
		assertNull(parse("x"));
		// Duplicates are dropped and the first-seen order is kept.
		assertArrayEquals(new Permission[] { VIEW, MANAGE }, array("view,manage,view"));
		assertNull(array(""));
		// Gives the joined text in first-seen order, without duplicates.
		assertEquals("manage,view", array(MANAGE, VIEW, MANAGE));
		assertNull(array(new Permission[0]));
		assertArrayEquals(new Permission[] { MANAGE }, repeated(MANAGE, MANAGE));
		assertEquals("user:view", VIEW.parts("user"));
		assertTrue(VIEW.has("user:view"));
		assertFalse(MANAGE.has("user:view"));
		assertFalse(VIEW.has(""));
		assertTrue(has(VIEW, MANAGE, VIEW));
		assertFalse(has(null, MANAGE));

		PermissionParam p = new PermissionParam();
		String[] texts = { "", "view", "manage", "view,manage" };
		for (int i = 0; i < 4; i++) {
			// Bit 0 sets view and i>1 sets manage, so i runs through "", "view", "manage",
			// "view,manage".
			p.setView(i % 2 == 1);
			p.setManage(i > 1);
			assertEquals(texts[i], p.getPermission());
		}
		// A null flag counts as false.
		p.setManage(null);
		assertEquals("view", p.getPermission());
	}

	@Test
	void treeFromParentsFirst() {
		PermissionNodeList tree = new PermissionNodeList();
		// Each pair is {id, parentId}, where parent 0 is the root and parents come before their
		// children.
		int[][] nodes = { { 1, 0 }, { 2, 1 }, { 3, 1 }, { 4, 2 }, { 5, 0 }, { 6, 5 } };
		for (int[] n : nodes)
			tree.add(new PermissionNode(n[0], n[1]));
		assertEquals("[1[2[4], 3], 5[6]]", show(tree));
	}

	/**
	 * Renders each id followed by its children in brackets, recursively.
	 */
	static String show(PermissionNodeList list) {
		StringBuilder b = new StringBuilder("[");
		for (PermissionNode n : list)
			b.append(b.length() > 1 ? ", " : "").append(n.getId()).append(n.getChildren().isEmpty() ? "" : show(n.getChildren()));
		return b.append("]").toString();
	}
}
