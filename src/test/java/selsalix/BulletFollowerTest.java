/*
 * Checks BulletFollower through IsValid, which stops accepting ticks once the wave has run its
 * course, and GetPosition, which maps a point to a fraction of the arc.
 */
package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

public class BulletFollowerTest {

    @Test
    public void waveEndsShortOfOrPastTheTarget() {
        // A power-2 wave moves 14 a tick; the target is 300 away.
        Point2D.Double target = new Point2D.Double(100, 400);
        BulletFollower mine = new BulletFollower(new Point2D.Double(100, 100), 0, 0.5, 300, 2, 18, 0);
        // Tick 20 means 280 travelled and tick 21 means 294, so with 18 the cut lies near 300 −
        // 18; with −18 it lies between 308 and 322, near 300 + 18.
        assertTrue(mine.IsValid(target, 20));
        assertFalse(mine.IsValid(target, 21));
        BulletFollower enemy = new BulletFollower(new Point2D.Double(100, 100), 0, 0.5, 300, 2, -18, 0);
        assertTrue(enemy.IsValid(target, 22));
        assertFalse(enemy.IsValid(target, 23));
    }

    @Test
    public void positionIsTheFractionOfTheArc() {
        Point2D.Double firePos = new Point2D.Double(400, 300);
        BulletFollower follower = new BulletFollower(firePos, 1.0, 0.5, 300, 2, 18, 0);
        // Bearing 1.2 is 0.2 into an arc of 0.5 that begins at 1.0: 0.2 / 0.5 = 0.4.
        assertEquals(0.4, follower.GetPosition(new Point2D.Double(400 + Math.sin(1.2) * 100, 300 + Math.cos(1.2) * 100)), 1e-9);
        // An arc from 6.0 that crosses north.
        follower = new BulletFollower(firePos, 6.0, 0.6, 300, 2, 18, 0);
        // The span wraps through 2π: 0.1 + 2π − 6.0 ≈ 0.383, over 0.6 ≈ 0.64.
        assertEquals((0.1 + 2 * Math.PI - 6.0) / 0.6, follower.GetPosition(new Point2D.Double(400 + Math.sin(0.1) * 100, 300 + Math.cos(0.1) * 100)), 1e-9);
    }
}
