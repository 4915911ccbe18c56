/**
 * Moves a spot-animation sprite along an arc toward a target point. setTarget picks horizontal
 * velocities that reach the target in a given number of steps and solves for the constant gravity
 * that brings the height to the target height. advance then integrates the motion by dt, updates
 * the facing and pitch angles, and steps animation frames; getModel returns the frame model
 * pitched to match. Once advance has run, later setTarget calls keep the current position and
 * vertical speed and re-solve only the velocities and gravity. Static methods also drop loaded
 * caches and clear label texts.
 */
final class Trajectory extends Renderable {
	private double verticalSpeed;
	private double velocityX;
	private double gravity;
	private double velocityY;
	int lifetime;
	private Animation frameSet;
	private int spriteId;
	int typeId;
	private int frameIndex = 0;
	private int heading;
	private int startX;
	double altitude;
	private int originY;
	int groupId;
	private double speed;
	private int originX;
	int spriteType;
	private boolean launched;
	private int frameTimer = 0;
	private int angleIndex;
	private int launchPower;
	private static StringNode contactMessage;
	double posX;
	int scale;
	double posY;
	int facingAngle;
	static StringNode glowPrefix;
	static int pendingCount;
	static int queuedCount;
	static int activeCount;
	static int moveCount;
	static int renderCount;
	static int lookupCount;
	static StringNode interfaceLabel;
	private static StringNode loadedInterfaces;
	static int stepCounter;
	static StringNode errorMessage;
	static BaseSprite spriteCache;
	static StringNode colorTag;
	static int spriteFlag;
	static int renderFlag;

	final void advance(int yaw, int dt) {
		int flowFlag = client.flowFlag;
		try {
			// Height uses the vertical speed from before this step, h += v*dt + g*dt*dt/2, so the
			// speed must be updated after this line.
			this.altitude += (double)dt * this.verticalSpeed + dt * (dt * (this.gravity * 0.5D));
			this.posX += (double)dt * this.velocityX;
			this.launched = true;
			this.verticalSpeed += (double)dt * this.gravity;
			++stepCounter;
			this.posY += (double)dt * this.velocityY;
			// 325.949 is about 2048/(2*pi), so a radian angle is turned into units of 1/2048 of a
			// turn and wrapped by & 2047. Facing adds yaw; heading is the climb angle from
			// vertical over horizontal speed.
			this.facingAngle = (int)(325.949D * Math.atan2(this.velocityY, this.velocityX)) + yaw & 2047;
			this.heading = (int)(325.949D * Math.atan2(this.verticalSpeed, this.speed)) & 2047;
			if (this.frameSet != null) {
				this.frameTimer += dt;
				boolean skipCheck = flowFlag != 0;
				// Step through frames until the elapsed time fits the current frame's delay
				while (skipCheck || this.frameSet.frameDurations[this.frameIndex] < this.frameTimer) {
					skipCheck = false;
					this.frameTimer -= this.frameSet.frameDurations[this.frameIndex];
					++this.frameIndex;
					// Past the last frame, the index steps back cycleLength frames. For example,
					// with 6 frames and cycleLength 2, index 6 becomes 4. A result outside 0 to 5
					// restarts at frame 0.
					if (this.frameSet.frames.length <= this.frameIndex) {
						this.frameIndex -= this.frameSet.cycleLength;
						if (~this.frameIndex > -1 || this.frameIndex >= this.frameSet.frames.length) {
							this.frameIndex = 0;
						}
					}
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("cb.I(").append(yaw).append(',').append(dt).append(')').toString());
		}
	}

	final Model getModel(int check) {
		try {
			// Returns null while the frame model is unavailable; otherwise the model is turned by
			// the current pitch.
			Model model = SpotAnimations.get(13, this.spriteId).getModel(-11590, this.frameIndex);
			++lookupCount;
			if (model == null) {
				return null;
			} else {
				model.rotateY(this.heading);
				if (check != 1536) {
					renderFlag = 31;
				}

				return model;
			}
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("cb.K(").append(check).append(')').toString());
		}
	}

	static final void unloadAll(int check) {
		try {
			++renderCount;
			// Nothing is cleared unless resources are loaded. Three caches are always cleared
			// then, but the rest, the reset and the logout happen only when check is 10.
			if (!client.resourcesLoaded) {
				return;
			}

			Floors.cache = null;
			Overlays.cache = null;
			PlayerInfo.cache = null;
			if (check != 10) {
				return;
			}

			Underlays.cache = null;
			WorldInfo.cache = null;
			KeyTables.cache = null;
			ArchiveIndex.cache = null;
			Npcs.cache = null;
			ResourceTables.spriteCache = null;
			Items.cache = null;
			Archive.cache = null;
			WorldObjects.cache = null;
			Textures.cache = null;
			ClientState.cache = null;
			SpotAnimations.cache = null;
			Varbits.cache = null;
			Buffers.cache = null;
			Identities.cache = null;
			Renderers.cache = null;
			Scenery.cache = null;
			Platform.cache = null;
			Sprites.cache = null;
			Setup.reset(19405, 10);
			StreamLoader.sendLogout(check - 129, true);
			client.resourcesLoaded = false;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("cb.O(").append(check).append(')').toString());
		}
	}

	public static void clearLabels(int check) {
		try {
			contactMessage = null;
			interfaceLabel = null;
			glowPrefix = null;
			if (check != 1024) {
				spriteFlag = -89;
			}

			colorTag = null;
			spriteCache = null;
			loadedInterfaces = null;
			errorMessage = null;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("cb.H(").append(check).append(')').toString());
		}
	}

	final void setTarget(int targetY, int depth, int heightDiff, int targetX, int targetZ) {
		try {
			if (depth != 12575) {
				setTarget(68, 102, -52, 108, 122);
			}

			// Before launch, start from the origin offset towards the target
			if (!this.launched) {
				double deltaZ = targetZ - this.originY;
				double deltaX = targetX - this.originX;
				double distance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
				// Places the start point launchPower units from the origin along the line to the
				// target. For example, with the origin at 0,0, the target at 30,40 and launchPower
				// 10, it starts at 6,8.
				this.posX = this.originX + deltaX * this.launchPower / distance;
				this.altitude = this.startX;
				this.posY = this.originY + this.launchPower * deltaZ / distance;
			}

			++moveCount;
			// The target is reached after this many steps. For example, scale 20 with heightDiff
			// 10 gives 11.
			double steps = 1 + this.scale - heightDiff;
			this.velocityX = (targetX - this.posX) / steps;
			this.velocityY = (targetZ - this.posY) / steps;
			this.speed = Math.sqrt(this.velocityX * this.velocityX + this.velocityY * this.velocityY);
			if (!this.launched) {
				// 0.02454369 is about 2*pi/256, so angleIndex is in 256ths of a turn. The vertical
				// speed is set only before launch.
				this.verticalSpeed = -this.speed * Math.tan(0.02454369D * this.angleIndex);
			}

			// Solves targetY = h + v*n + g*n*n/2 for g. For example, with h 0, v -10, n 10 and
			// target 100: g = 2*(100+100)/100 = 4.
			this.gravity = 2.0D * (targetY - this.altitude - this.verticalSpeed * steps) / (steps * steps);
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("cb.J(").append(targetY).append(',').append(depth).append(',').append(heightDiff).append(',').append(targetX).append(',').append(targetZ).append(')').toString());
		}
	}

	Trajectory(int spriteId, int spriteType, int originY, int originX, int startX, int groupId, int scale, int angleIndex, int launchPower, int typeId, int lifetime) {
		this.launched = false;
		try {
			this.spriteType = spriteType;
			this.scale = scale;
			this.lifetime = lifetime;
			this.launchPower = launchPower;
			this.angleIndex = angleIndex;
			this.originX = originX;
			this.spriteId = spriteId;
			this.typeId = typeId;
			this.launched = false;
			this.startX = startX;
			this.originY = originY;
			this.groupId = groupId;
			// An animation is loaded only when the sprite's sequence id is not -1; without one,
			// advance skips frame stepping.
			int sequenceId = SpotAnimations.get(13, this.spriteId).sequenceId;
			if (sequenceId != -1) {
				this.frameSet = AnimationLoader.loadAnimation(5, sequenceId);
			} else {
				this.frameSet = null;
			}
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("cb.<init>(").append(spriteId).append(',').append(spriteType).append(',').append(originY).append(',').append(originX).append(',').append(startX).append(',').append(groupId).append(',').append(scale).append(',').append(angleIndex).append(',').append(launchPower).append(',').append(typeId).append(',').append(lifetime).append(')').toString());
		}
	}

	static {
		glowPrefix = TextFactory.create(58, "leuchten2:");
		loadedInterfaces = TextFactory.create(67, "Loaded interfaces");
		renderFlag = 0;
		interfaceLabel = loadedInterfaces;
		colorTag = TextFactory.create(-68, " )2> @lre@");
		contactMessage = TextFactory.create(-109, "Please contact customer support)3");
		errorMessage = contactMessage;
	}

	/** The fourth frame border piece, sized to its sprite. */
	static BaseSprite borderView;
	/** Tile y of the point the camera looks at (look-at camera packet). */
	static int lookAtY;
	/** Zeroed by packet 98. */
	static int state;
}
