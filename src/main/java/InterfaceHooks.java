import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Fires the hooks of the open interfaces' components (new format, NpcDefinition.decodeState),
 * each tick of the game: mouse over (hoverFrames, script op 1304) and mouse leave (dataBuffer,
 * 1305) as the mouse enters and leaves a shown component, the timer (auxObjects, 1314) every
 * tick, var change (modelData, 1308) after a varp packet (125, 105, 95, 215:
 * EntityList.lastVarpUpdate) and inventory change (leftFrames, 1320) after an inventory packet
 * (94, 180: KeyState.lastItemUpdate). (A menu option of a component runs bodyFrames, 1309:
 * IsaacRandom.processOpcode 13.) Each runs its client script (FileBuffer.runScript) with
 * the mouse position relative to the component as the x and y argument markers. A left press on
 * a shown component that has a drag parent (NpcDefinition.boundsHeight, not -1) starts its drag
 * (InteractionState.activeTarget, from the press point), which SceneLocRenderer.updateScrollWidget
 * carries on until the button is let go.
 */
final class InterfaceHooks {

	/** Per component met: {var update seen, inventory update seen, mouse over (0/1), tick met}. */
	private static final Map<NpcDefinition, int[]> seen = new IdentityHashMap<NpcDefinition, int[]>();

	/** The draggable component under this tick's left press, the top one met last. */
	private static NpcDefinition pressed;

	/** Walks the open interfaces and fires the hooks whose event happened. */
	static void tick() {
		int cycle = GameState.cycle;
		// Cleared each tick so a press from an earlier tick never starts a drag.
		pressed = null;
		if (NpcDefinition.lastSelected != -1) {
			// With a full-screen interface open, only it and the sidebar overlay are walked, both
			// over the 765x503 screen.
			walk(NpcDefinition.lastSelected, 0, 0, 765, 503, true, cycle);
			walk(Archive.sidebarOverlayId, 0, 0, 765, 503, true, cycle);
		} else {
			walk(MembershipPanel.lastSlotState, 4, 4, 512, 334, true, cycle);
			// The walkable interface gets hover only when no main interface is open.
			walk(FileBuffer.walkableInterfaceId, 4, 4, 512, 334, MembershipPanel.lastSlotState == -1, cycle);
			int tab = RegionData.secondaryInterfaceId != -1 ? RegionData.secondaryInterfaceId
					: HashTable.tabInterfaceIds[KeyState.selectedTab];
			// Shown tabs are walked before the loop below, so state[3] keeps that loop from
			// undoing their hover.
			walk(tab, 553, 205, 190, 261, true, cycle);
			walk(InputBuffer.dialogInterfaceId != -1 ? InputBuffer.dialogInterfaceId : MapState.fullscreenInterfaceId, 17, 357,
					479, 96, true, cycle);
		}
		// The tabs not shown still get their timer, var and inventory hooks.
		for (int id : HashTable.tabInterfaceIds)
			walk(id, 553, 205, 190, 261, false, cycle);
		// Components of interfaces no longer open are forgotten (no leave for them).
		seen.values().removeIf(state -> state[3] != cycle);
		// A drag starts only when none is running and the menu is closed, from the press point
		// with its counters reset.
		if (pressed != null && InteractionState.activeTarget == null && !MenuState.open) {
			InteractionState.activeTarget = pressed;
			MapRenderer.mouseOriginX = ClientUtil.clickX;
			MouseState.baseY = EntityRegistry.clickY;
			NetworkClient.timerTicks = 0;
			Buffer.dirtyFlag = false;
		}
	}

	/** The components of interface id drawn in the box at (x, y); hover only when shown. */
	private static void walk(int id, int x, int y, int width, int height, boolean shown, int cycle) {
		// An interface not loadable this tick is skipped, and removeIf then forgets its
		// components.
		if (id == -1 || !MapRenderer.loadInterface(-1, id))
			return;
		walk(Interfaces.components[id], -1, x, y, x, y, x + width, y + height, shown, cycle);
	}

	/**
	 * The components of list whose parent is parentId, placed from (x, y) and clipped to the box
	 * from (left, top) to (right, bottom), then their children.
	 */
	private static void walk(NpcDefinition[] list, int parentId, int x, int y, int left, int top, int right, int bottom,
			boolean shown, int cycle) {
		for (NpcDefinition component : list) {
			// A component with both isVisible and hasAlpha set is skipped together with its
			// children.
			if (component == null || component.groupId != parentId || component.isVisible && component.hasAlpha)
				continue;
			int[] state = seen.get(component);
			if (state == null) {
				// Met first now: changes before it was open are not its events.
				state = new int[] { EntityList.lastVarpUpdate, KeyState.lastItemUpdate, 0, 0 };
				seen.put(component, state);
			} else if (state[3] == cycle)
				continue;
			state[3] = cycle;
			int drawX = x + component.width;
			int drawY = y + component.bodyWidth;
			int mouseX = TextFactory.mouseX;
			int mouseY = EntityRegistry.mouseY;
			boolean over = shown && inside(component, mouseX, mouseY, drawX, drawY, left, top, right, bottom);
			if (shown && GameState.clickMode == 1 && component.boundsHeight != -1
					&& inside(component, ClientUtil.clickX, EntityRegistry.clickY, drawX, drawY, left, top, right, bottom))
				pressed = component;
			// The drag, drag end and release scripts run without waiting: they are asked for
			// while the component is open, to be there when they run.
			for (Object[] hook : new Object[][] { component.tailFrames, component.frameList, component.extraFrames })
				if (component.boundsHeight != -1 && hook != null)
					HuffmanCodec.loadFloorDef(((Integer) hook[0]).intValue(), 14187);
			// The over state flips only when the hook ran or is absent; an unloaded script is
			// tried again next tick.
			if (over != (state[2] == 1)) {
				Object[] hook = over ? component.hoverFrames : component.dataBuffer;
				if (hook == null || fire(hook, mouseX - drawX, mouseY - drawY, component))
					state[2] = over ? 1 : 0;
			}
			// The timer fires each tick; a failed load is not made up later.
			if (component.auxObjects != null)
				fire(component.auxObjects, mouseX - drawX, mouseY - drawY, component);
			// Several var updates within one tick give one call, since only the latest cycle is
			// kept.
			if (EntityList.lastVarpUpdate > state[0] && (component.modelData == null
					|| fire(component.modelData, mouseX - drawX, mouseY - drawY, component)))
				state[0] = EntityList.lastVarpUpdate;
			if (KeyState.lastItemUpdate > state[1] && (component.leftFrames == null
					|| fire(component.leftFrames, mouseX - drawX, mouseY - drawY, component)))
				state[1] = KeyState.lastItemUpdate;
			// opcode 0 holds children: placed from its position less its scroll offsets and
			// clipped to its overlap with the box; drawX 100, stance 20 places them from 80.
			if (component.opcode == 0) {
				int scrollX = drawX - component.stance;
				int scrollY = drawY - component.pitch;
				int innerRight = Math.min(right, drawX + component.gridWidth);
				int innerBottom = Math.min(bottom, drawY + component.gridHeight);
				walk(list, component.sizeBits, scrollX, scrollY, Math.max(left, drawX), Math.max(top, drawY), innerRight,
						innerBottom, shown, cycle);
				if (component.subModels != null)
					walk(component.subModels, component.sizeBits, scrollX, scrollY, Math.max(left, drawX), Math.max(top, drawY),
							innerRight, innerBottom, shown, cycle);
			}
		}
	}

	/** True when (x, y) lies on component drawn at (drawX, drawY) and clipped to the box. */
	private static boolean inside(NpcDefinition component, int x, int y, int drawX, int drawY, int left, int top, int right,
			int bottom) {
		// The right and bottom edges are exclusive.
		return x >= Math.max(left, drawX) && y >= Math.max(top, drawY) && x < Math.min(right, drawX + component.gridWidth)
				&& y < Math.min(bottom, drawY + component.gridHeight);
	}

	/**
	 * Runs the hook's script for component; false while the script is not loaded yet, so the
	 * event is kept for a later tick.
	 */
	private static boolean fire(Object[] hook, int mouseX, int mouseY, NpcDefinition component) {
		if (HuffmanCodec.loadFloorDef(((Integer) hook[0]).intValue(), 14187) == null)
			return false;
		FileBuffer.runScript(hook, mouseY, mouseX, 0, 100, component);
		return true;
	}
}
