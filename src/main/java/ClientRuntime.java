import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Per-frame updates of the game world objects that are not actors.
 */
final class ClientRuntime {

	/**
	 * The projectiles in flight, added by the zone packets. A projectile's spriteType is its
	 * plane, groupId the cycle it starts on, scale the cycle it lands on, lifetime its end height
	 * and typeId its target (NPC index + 1, or -(player index + 1); 0 none). Whoever adds one aims
	 * it at its end point first (Trajectory.setTarget); a target then keeps it aimed.
	 */
	static List<Trajectory> projectiles = new ArrayList<Trajectory>();

	/** The cycle of the last update: projectiles advance by the cycles since. */
	private static int lastCycle;

	/**
	 * Advances the projectiles in flight, drops the finished ones and adds the rest to the scene.
	 */
	static final void updateProjectiles(byte mode) {
		// Max keeps elapsed from going negative if the cycle drops; lastCycle starts at 0, so the
		// first call advances by the whole cycle.
		int elapsed = Math.max(0, GameState.cycle - lastCycle);
		lastCycle = GameState.cycle;
		for (Iterator<Trajectory> it = projectiles.iterator(); it.hasNext();) {
			Trajectory projectile = it.next();
			// Projectiles on another plane or past their landing cycle are removed.
			if (projectile.spriteType != Camera.plane || GameState.cycle > projectile.scale) {
				it.remove();
				continue;
			}
			// Not started yet: kept, but neither moved nor added to the scene.
			if (GameState.cycle < projectile.groupId)
				continue;
			MapObject target = null;
			if (projectile.typeId > 0)
				target = TextFactory.entities[projectile.typeId - 1];
			else if (projectile.typeId < 0)
				target = PlayerList.players[-projectile.typeId - 1 == StreamLoader.lastIndex ? 2047 : -projectile.typeId - 1];
			// 13312 is 104 tiles of 128; a target outside the region keeps the last aim.
			if (target != null && target.fineX >= 0 && target.fineX < 13312 && target.fineY >= 0 && target.fineY < 13312) {
				int ground = Interpolator.getTileHeight(projectile.spriteType, target.fineX, target.fineY, (byte) -59);
				// Aims at the target's ground height minus the end height.
				projectile.setTarget(ground - projectile.lifetime, 12575, GameState.cycle, target.fineX, target.fineY);
			}
			projectile.advance(0, elapsed);
			Camera.scene.checkVisibleWall(Camera.plane, (int) projectile.posX, (int) projectile.posY, (int) projectile.altitude, 60,
					projectile, projectile.facingAngle, -1, false);
		}
	}
}
