/*
 * Exercises SelsaLix handlers without a battle. NewTank gives the tank a proxy peer and sets its
 * fields by hand. One test paints into an image and looks for red and green pixels. The other
 * feeds hit events and checks the static history and the wave list.
 */
package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

/**
 * The tank out of a battle: its peer, which Robocode would hand in, answers the time and position.
 */
public class SelsaLixTest {

    /**
     * The proxy answers getTime with time and getX with x; every other call, getY included, gets
     * y.
     */
    SelsaLix NewTank(final long time, final double x, final double y) {
        SelsaLix tank = new SelsaLix();
        tank.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader()
                , new Class<?>[] { IAdvancedRobotPeer.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        // The casts box time as a Long and the coordinates as Doubles, matching
                        // the peer's return types.
                        return name.equals("getTime") ? (Object) time : name.equals("getX") ? (Object) x : (Object) y;
                    }
                }));
        tank.myPosition_ = new Point2D.Double(x, y);
        tank.enemyBulletsFired_ = new ArrayList<BulletFollower>();
        // 18 matches the wall margin used by the other tests.
        tank.minLimit_ = 18;
        return tank;
    }

    @Test
    public void paintsEnemyWavesRedAndTheAimedArcGreen() {
        SelsaLix tank = NewTank(10, 200, 200);
        // With −18, the wave stays alive past the tank, and by tick 10 it has covered 140 of the
        // 250.
        tank.enemyBulletsFired_.add(new BulletFollower(new Point2D.Double(500, 400), 3.5, 0.6, 250, 2, -18, 0));
        tank.found_ = true;
        tank.enemyPredictions_ = new PredictFireablePositions(18, 782, 582);
        tank.enemyPredictions_.CalculatePosiblePositions(new Point2D.Double(500, 400), 8, 0, 2, tank.myPosition_);
        // The image starts black, so any red or green pixel was drawn by onPaint.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        tank.onPaint(image.createGraphics());

        boolean red = false, green = false;
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 600; y++) {
                // Only exact Color.RED and Color.GREEN values count; blended edge pixels do not.
                red |= image.getRGB(x, y) == Color.RED.getRGB();
                green |= image.getRGB(x, y) == Color.GREEN.getRGB();
            }
        }
        assertTrue(red && green);
    }

    @Test
    public void hitsAcrossNorthAreMatchedToTheirWaves() {
        // The wave left (400, 100) on tick 0 at 14 a tick; on tick 20 its bullet, heading 0.01, is
        // 280 away at bearing 6.28 from the fire spot: first it hits the tank, then my bullet.
        SelsaLix tank = NewTank(20, 400 + Math.sin(6.28) * 280, 100 + Math.cos(6.28) * 280);
        // A power-2 bullet moves 20 − 3 × 2 = 14 a tick, so 20 ticks take it 280 from (400, 100),
        // to where the tank sits.
        Bullet bullet = new Bullet(0.01, tank.myPosition_.getX(), tank.myPosition_.getY(), 2, "enemy", "me", false, 1);
        // The history is static and shared with other tests, so the checks compare against this
        // starting count.
        int recorded = SelsaLix.enemyFiredPredictorHistory_.lastFiredPosition_.size();
        // Bearing 6.28 lies inside the arc from 6.0 to 0.3: (6.28 − 6.0) / 0.6 ≈ 0.47.
        tank.enemyBulletsFired_.add(new BulletFollower(new Point2D.Double(400, 100), 6.0, 0.6, 300, 2, -18, 0));
        tank.onHitByBullet(new HitByBulletEvent(0, bullet));
        assertEquals(recorded + 1, SelsaLix.enemyFiredPredictorHistory_.lastFiredPosition_.size());
        tank.enemyBulletsFired_.add(new BulletFollower(new Point2D.Double(400, 100), 6.0, 0.6, 300, 2, -18, 0));
        // The first Bullet is the tank's own, at heading 3.0; the second is the enemy bullet that
        // is matched to a wave.
        tank.onBulletHitBullet(new BulletHitBulletEvent(new Bullet(3.0, 0, 0, 2, "me", null, false, 2), bullet));
        // After both events no wave is left in the list, and the history has grown by one per
        // event.
        assertEquals(0, tank.enemyBulletsFired_.size());
        assertEquals(recorded + 2, SelsaLix.enemyFiredPredictorHistory_.lastFiredPosition_.size());
    }
}
