/*
 * Tests CirclePatrol against a simulated tank that lives in position_ and heading_. NewPatrol
 * places the tank and makes a fresh patrol. Each Drive tick then feeds the tank to SetTankStatus,
 * asks CalculateMovement for an order, and applies it through Move. The walls sit 18 in from every
 * edge: 800 − 18 = 782 and 600 − 18 = 582.
 */
package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.util.Utils;

public class CirclePatrolTest {

    // An 800 by 600 field with a 36 by 36 tank; the patrol circle has radius 200 round CENTER.
    static final Point2D.Double CENTER = new Point2D.Double(400, 300);

    Point2D.Double position_ = new Point2D.Double();
    double heading_;

    /**
     * Resets the simulated tank on every call, so each patrol starts from the given bearing and
     * distance; the patrol runs clockwise on radius 200.
     */
    CirclePatrol NewPatrol(double bearing, double distance, double heading) {
        position_.setLocation(CENTER.getX() + Math.sin(bearing) * distance, CENTER.getY() + Math.cos(bearing) * distance);
        heading_ = heading;
        return new CirclePatrol(CENTER, 200, true, 18, 782, 582);
    }

    // Carries out the order as a tank that turns at once and moves at most 8 a tick.
    void Move(CirclePatrol patrol) {
        // The full turn is applied in one tick with no turn-rate limit; a negative orderAhead_
        // moves the tank backwards along its heading.
        heading_ += patrol.orderHeading_;
        double run = Math.max(-8, Math.min(8, patrol.orderAhead_));
        position_.setLocation(position_.getX() + Math.sin(heading_) * run, position_.getY() + Math.cos(heading_) * run);
    }

    void Drive(CirclePatrol patrol, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Speed is always reported as 8; CalculateMovement ignores it, and it only matters for
            // the turn and braking in IsGoingToHitAWall.
            patrol.SetTankStatus(position_, heading_, 8);
            patrol.CalculateMovement();
            Move(patrol);
        }
    }

    /**
     * Uses the same convention as CirclePatrol: 0 is north, the angle grows clockwise, and the
     * result lies in [0, 2π).
     */
    double Bearing() {
        return Utils.normalAbsoluteAngle(Math.atan2(position_.getX() - CENTER.getX(), position_.getY() - CENTER.getY()));
    }

    @Test
    public void patrolsRoundTheCircleAndReverses() {
        CirclePatrol patrol = NewPatrol(0, 200, Math.PI / 2);
        Drive(patrol, 10);
        // The point aimed at lies 60 / 200 = 0.3 rad ahead, a chord of about 60, so every step is
        // capped at 8; 80 travelled is about 0.4 rad.
        assertTrue(Bearing() > 0.3 && Bearing() < 1.0);
        assertEquals(200, position_.distance(CENTER), 10);

        // Reversing changes the order of this very tick.
        patrol.SetTankStatus(position_, heading_, 8);
        // SetClockwise reuses bearing_ and step_, so CalculateMovement must run first in the same
        // tick.
        patrol.CalculateMovement();
        double before = Bearing();
        patrol.SetClockwise(false);
        Move(patrol);
        assertTrue(Bearing() < before);
        // clockwise_ stays false, since only a destiny overwrites it. About 21 steps of 0.04 rad
        // from about 0.4 gives about −0.44, or 5.84.
        Drive(patrol, 20);
        assertTrue(Bearing() > 5.5);
        assertEquals(200, position_.distance(CENTER), 10);
    }

    @Test
    public void steersBackOntoTheCircle() {
        CirclePatrol patrol = NewPatrol(1.0, 80, 0);
        Drive(patrol, 40);
        assertEquals(200, position_.distance(CENTER), 10);
        patrol = NewPatrol(2.0, 290, 0);
        Drive(patrol, 40);
        assertEquals(200, position_.distance(CENTER), 10);
    }

    @Test
    public void goesToTheDestinyTheShorterWayAndWaitsThere() {
        CirclePatrol patrol = NewPatrol(0.5, 200, Math.PI / 2);
        patrol.SetAngularDestiny(5.5);
        patrol.SetTankStatus(position_, heading_, 0);
        // remains = 5.0 − 2π ≈ −1.28, so the short way is anticlockwise, about 257 of arc, well
        // within 60 ticks at 8.
        patrol.CalculateMovement();
        assertFalse(patrol.clockwise_);
        Drive(patrol, 60);
        assertEquals(5.5, Bearing(), 0.02);
        Point2D.Double there = new Point2D.Double(position_.getX(), position_.getY());
        Drive(patrol, 10);
        assertEquals(0, position_.distance(there), 1);

        // clockwise_ keeps the anticlockwise sense the destiny chose, so the tank carries on below
        // 5.5.
        patrol.AnulateAngularDestiny();
        Drive(patrol, 10);
        assertTrue(Bearing() < 5.2);
    }

    @Test
    public void seesAWallAhead() {
        // Round (400, 450) the circle leaves the box above y 582, just ahead of a clockwise tank.
        CirclePatrol patrol = NewPatrol(Math.PI / 2, 200, 0);
        // Moves only the patrol's own copy; the static CENTER keeps (400, 300).
        patrol.ChangeCenter(new Point2D.Double(400, 450));
        position_.setLocation(400 - Math.sin(1.0) * 200, 450 + Math.cos(1.0) * 200);
        patrol.SetTankStatus(position_, 0, 0);
        patrol.CalculateMovement();
        // Clockwise aims at bearing −0.7, where y ≈ 603, past 582. Anticlockwise aims at −1.3,
        // where y ≈ 504.
        assertTrue(patrol.IsGoingToHitAWall());
        patrol.SetClockwise(false);
        assertFalse(patrol.IsGoingToHitAWall());

        // Round (150, 450) the circle leaves the box both ways near the corner: the tank waits.
        patrol.ChangeCenter(new Point2D.Double(150, 450));
        patrol.SetTankStatus(new Point2D.Double(40, 560), 5.5, 0);
        patrol.CalculateMovement();
        assertTrue(patrol.IsGoingToHitAWall());
        // The reversed sense also leaves the box, so SetClockwise zeroes the order.
        patrol.SetClockwise(!patrol.clockwise_);
        assertEquals(0, patrol.orderAhead_, 0);

        patrol = NewPatrol(Math.PI / 2, 200, 0);
        patrol.SetTankStatus(position_, heading_, 8);
        patrol.CalculateMovement();
        // Braking from 8 adds 6 + 4 + 2 = 12 to a run of about 60, which stays far from the walls
        // at (600, 300).
        assertFalse(patrol.IsGoingToHitAWall());
    }
}
