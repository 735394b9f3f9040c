package com.norrorix.ly.store.adapter.helper;

/**
 * Drag-to-reorder callback bound to one adapter (TextEditActivity's ImageTouchEditAdapter): the
 * behaviour of ItemDragHelperCallback, with moves handed to the adapter given here.
 */
public class MyItemTouchCallback extends ItemDragHelperCallback {

	public MyItemTouchCallback(OnItemMoveListener adapter) {
		super(adapter);
	}
}
