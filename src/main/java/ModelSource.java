/**
 * A player's appearance: body parts, colours and gender. It gives the player's body model posed
 * by its animations, the chat-head model and a key that changes whenever that model would.
 */
final class ModelSource {

	/**
	 * True for the female body.
	 */
	boolean alternate;

	/**
	 * What each of the 12 worn slots shows (0 hat, 1 cape, 2 amulet, 3 weapon, 4 body, 5 shield,
	 * 6 arms, 7 legs, 8 hair, 9 hands, 10 feet, 11 jaw): 0 nothing, 256 + an identity kit,
	 * 512 + an item.
	 */
	int[] parts = new int[12];

	/**
	 * The chosen colour of hair, torso, legs, feet and skin: an index into COLOURS.
	 */
	int[] colours = new int[5];

	/**
	 * The colour in the kit models that each of the five colour choices replaces.
	 */
	static final int[] BASE_COLOURS = { 1000, 2000, 3000, 4000, 5000 };

	/**
	 * The colours each of the five choices may take (hue << 10 | saturation << 7 | lightness).
	 */
	static final int[][] COLOURS = {
			{ 1000, 8 << 10 | 4 << 7 | 30, 4 << 10 | 3 << 7 | 60, 0 << 10 | 0 << 7 | 20 },
			{ 2000, 40 << 10 | 5 << 7 | 50, 0 << 10 | 6 << 7 | 45, 20 << 10 | 5 << 7 | 45 },
			{ 3000, 40 << 10 | 3 << 7 | 30, 8 << 10 | 3 << 7 | 30, 0 << 10 | 0 << 7 | 40 },
			{ 4000, 8 << 10 | 3 << 7 | 20, 0 << 10 | 0 << 7 | 15 },
			{ 5000, 6 << 10 | 3 << 7 | 70, 5 << 10 | 4 << 7 | 50, 5 << 10 | 4 << 7 | 30 } };

	/**
	 * Loaded identity kits by id.
	 */
	static PendingQueue kits = new PendingQueue(64);

	/**
	 * The identity kit id (config group 3, file = id), cached; null while its data has not
	 * arrived.
	 */
	static final MembershipPanel getKit(int id) {
		MembershipPanel kit = (MembershipPanel) kits.findRecord(id, (byte) -100);
		if (kit != null)
			return kit;
		kit = new MembershipPanel();
		byte[] data = MapState.archive.getFile((byte) 68, 3, id);
		// Missing data is not cached, so a later call asks the archive again.
		if (data == null)
			return null;
		kit.readEntries(new ByteReader(data), true);
		kits.putRecord(50, kit, id);
		return kit;
	}

	/**
	 * A key of all parts, colours and the gender: equal keys give equal body models.
	 */
	final long getBodyKey() {
		// The gender seeds the key, then the 12 parts and 5 colours are folded in with times 31;
		// the long wraps on overflow.
		long key = alternate ? 1 : 0;
		for (int slot = 0; slot < 12; slot++)
			key = key * 31 + parts[slot];
		for (int i = 0; i < 5; i++)
			key = key * 31 + colours[i];
		return key;
	}

	/**
	 * Recolours model by the five colour choices.
	 */
	private final void recolour(Model model) {
		for (int i = 0; i < 5; i++) {
			// Choice 0 is skipped because it is the base colour itself, as COLOURS[i][0] equals
			// BASE_COLOURS[i]; a choice out of range is skipped too.
			if (colours[i] > 0 && colours[i] < COLOURS[i].length)
				model.replaceFaceColor(BASE_COLOURS[i], COLOURS[i][colours[i]]);
		}
	}

	/**
	 * The body model, lit, posed with the movement animation at frame and the action animation
	 * at actionFrame (either may be null); null while a part's models are not loaded.
	 */
	final Model getBody(Animation movement, int frame, Animation action, int actionFrame) {
		long key = getBodyKey();
		// The cache holds the lit body unposed, keyed by getBodyKey.
		Model model = (Model) MapObject.modelCache.findRecord(key, (byte) -100);
		if (model == null) {
			Model[] models = new Model[12];
			int count = 0;
			for (int slot = 0; slot < 12; slot++) {
				int part = parts[slot];
				Model partModel = null;
				if (part >= 512) {
					ModelDefinition item = AnimationSet.get(part - 512, 1);
					// One part that is not ready makes the whole body null. Nothing is cached
					// then, so a later frame tries again.
					if (!item.isReady(alternate, true))
						return null;
					partModel = item.buildTransformed(alternate, 0);
				} else if (part >= 256) {
					MembershipPanel kit = getKit(part - 256);
					if (kit == null || !kit.isModelsReady((byte) 23))
						return null;
					partModel = kit.buildModel(3);
				}
				if (partModel != null)
					models[count++] = partModel;
			}
			// With no parts at all there is no body model.
			if (count == 0)
				return null;
			model = new Model(models, count);
			recolour(model);
			model.buildGroups();
			// Lighting comes after recolouring and grouping, so the lit colours are those of the
			// recoloured faces.
			model.applyLighting(64, 850, -30, -50, -30, true);
			MapObject.modelCache.putRecord(50, model, key);
		}
		// With both animations, the action is blended with the movement; otherwise whichever one
		// is given poses the model.
		if (movement != null && action != null)
			return action.animateWith(model, actionFrame, 0, movement, frame);
		if (action != null)
			return action.animate(actionFrame, 0, model);
		if (movement != null)
			return movement.animate(frame, 0, model);
		return model.copyToScratchA(true);
	}

	/**
	 * A key for the chat-head model built from this appearance, used to cache it.
	 */
	final int getHeadModelId(int check) {
		// Only the head slots (0 hat, 2 amulet, 8 hair, 11 jaw), the colours and the gender count,
		// folded into an int that wraps.
		int key = alternate ? 1 : 0;
		int[] headSlots = { 0, 2, 8, 11 };
		for (int i = 0; i < headSlots.length; i++)
			key = key * 31 + parts[headSlots[i]];
		for (int i = 0; i < 5; i++)
			key = key * 31 + colours[i];
		return key;
	}

	/**
	 * The chat-head model: the head body parts and the hat and amulet-slot items, recoloured;
	 * null while they are not loaded.
	 */
	final Model getModel(int check) {
		// Room for the four head slots; empty slots are left out, so count may be less.
		Model[] models = new Model[4];
		int count = 0;
		int[] headSlots = { 0, 2, 8, 11 };
		for (int i = 0; i < headSlots.length; i++) {
			int part = parts[headSlots[i]];
			Model model = null;
			if (part >= 512) {
				ModelDefinition item = AnimationSet.get(part - 512, 1);
				if (!item.isValid(alternate, (byte) 0))
					return null;
				model = item.toModel(alternate, (byte) 121);
			} else if (part >= 256) {
				MembershipPanel kit = getKit(part - 256);
				if (kit == null || !kit.isComplete((byte) 10))
					return null;
				model = kit.buildEquipment(9571);
			}
			if (model != null)
				models[count++] = model;
		}
		Model head = new Model(models, count);
		recolour(head);
		return head;
	}
}
