/*
 * Estimates the sector of bearings a moving robot could reach before a bullet of a given power,
 * fired from a given point, arrives. CalculatePosiblePositions seeds shared state (origin, bullet
 * speed, start bearing), then runs a depth-first recursion over accelerate or brake, each combined
 * with straight, right or left. Every simulated position goes through CheckFinal, which widens the
 * recorded extremes and ends the branch when the bullet would have arrived or the point leaves the
 * field limits. At the end, the extremes become angleBegin_, angleArc_ and distance_, which
 * callers read only after a CalculatePosiblePositions call.
 */
package selsalix;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

public class PredictFireablePositions {

    /**
     * These are bit flags for a branch's mode. A move is simulated only when both its direction
     * bit (MOV_CONST straight, MOV_RIGHT, MOV_LEFT) and its speed bit (MOV_ACELERATE_HEAD or
     * MOV_ACELERATE_BACK) are set.
     */
    public static final int MOV_CONST = 0x01;
    public static final int MOV_RIGHT = 0x02;
    public static final int MOV_LEFT = 0x04;
    public static final int MOV_ACELERATE_HEAD = 0x08;
    public static final int MOV_ACELERATE_BACK = 0x10;
    /**
     * A straight branch may fork into turning branches only at turns that are positive multiples
     * of this value (10, 20, 30 and so on).
     */
    public static final int TURN_DISPERSATE = 10;

    Point2D.Double firePos_;
    double bulletSpeed_;
    double minLimit_;
    double maxXLimit_, maxYLimit_;
    /**
     * angle_ is the absolute bearing from firePos_ to the start position. angleLeft_ and
     * angleRight_ are the smallest and largest bearings relative to it, normalised to [-π, π).
     * They start at 0, so angleLeft_ is never positive and angleRight_ never negative.
     */
    double angle_;
    double angleRight_, angleLeft_;
    double angleBegin_, angleArc_;
    /**
     * Holds the farthest in-field simulated distance from firePos_. It stays 0 if the start
     * position itself is outside the limits.
     */
    double distance_;

    public PredictFireablePositions(double minLimit, double maxXLimit, double maxYLimit) {
        minLimit_ =minLimit;
        maxXLimit_ = maxXLimit;
        maxYLimit_ = maxYLimit;
    }

    /**
     * Every call resets the extremes, so results never mix two predictions. The start position and
     * turn 0 are always checked first.
     */
    public void CalculatePosiblePositions(Point2D.Double posMovil
            , double vel, double heading, double bulletPower, Point2D.Double firePos) {
        firePos_ = firePos;
        bulletSpeed_ = Rules.getBulletSpeed(bulletPower);
        angle_ = Math.atan2(posMovil.getX() - firePos.getX(), posMovil.getY() - firePos.getY());
        angleRight_ = 0.0;
        angleLeft_ = 0.0;
        distance_ = 0.0;
        CalculatePosiblePositionsWorker(posMovil, vel, heading, 0, MOV_CONST
                | MOV_ACELERATE_HEAD | MOV_RIGHT | MOV_ACELERATE_BACK | MOV_LEFT);
        // For example, angle_ 1.0, angleLeft_ -0.2 and angleRight_ 0.3 give angleBegin_ 0.8 and
        // angleArc_ 0.5.
        angleBegin_ = Utils.normalAbsoluteAngle(angle_ + angleLeft_);
        angleArc_ = Utils.normalAbsoluteAngle(angleRight_ - angleLeft_);
    }
    /**
     * A position outside the limits ends the branch before its bearing is recorded, so it never
     * widens the sector. Otherwise, the position is recorded first and then tested against the
     * bullet radius, so the point where the bullet arrives still counts.
     */
    public boolean CheckFinal(Point2D.Double posMovil, int turn) {
        if ( (posMovil.getX() < minLimit_) || (posMovil.getY() < minLimit_)
                || (posMovil.getX() > maxXLimit_) || (posMovil.getY() > maxYLimit_)) {
            return true;
        }
        double distance = posMovil.distance(firePos_);
        double bulletDist = bulletSpeed_ * turn;
        double workAngle = Math.atan2(posMovil.getX() - firePos_.getX(), posMovil.getY() - firePos_.getY());
        workAngle = workAngle - angle_;
        workAngle = Utils.normalRelativeAngle(workAngle);
        if (workAngle < angleLeft_) {
            angleLeft_ = workAngle;
        }
        if (workAngle > angleRight_) {
            angleRight_ = workAngle;
        }
        if (distance > distance_) {
            distance_ = distance;
        }
        // At turn 0 the bullet radius is 0, so a start position closer than minLimit_ to firePos_
        // ends the search at once.
        if (distance < bulletDist + minLimit_) {
            return true;
        }
        return false;
    }

    private void CalculatePosiblePositionsWorker(Point2D.Double pos, double vel, double heading, int turn, int mode) {
        if (CheckFinal(pos, turn)) {
            return;
        }
        
        double hNew = heading;
        double vNew;
        // The turn rate comes from the velocity at the start of the step. Robocode gives 10 minus
        // 0.75 times the absolute speed in degrees, so speed 8 turns 4 degrees per tick.
        double variation = Rules.getTurnRateRadians(vel);
        Point2D.Double pNew;

        // Straight on, accelerating
        if ((mode & (MOV_ACELERATE_HEAD | MOV_CONST)) == (MOV_ACELERATE_HEAD | MOV_CONST)) {
            // Accelerating from below -1 uses the larger deceleration step. For example, -1.5
            // becomes 0.5, while 3 becomes 4 and is capped at MAX_VELOCITY.
            if (vel < -1.0) {
                vNew = vel + Rules.DECELERATION;
            } else {
                vNew = vel + Rules.ACCELERATION;
            }
            if (vNew > Rules.MAX_VELOCITY) {
                vNew = Rules.MAX_VELOCITY;
            }
            pNew = new Point2D.Double(pos.getX() + Math.sin(hNew) * vNew, pos.getY() + Math.cos(hNew) * vNew);
            // Every tenth turn, the child also gets MOV_RIGHT and MOV_LEFT, so it spawns turning
            // branches with the same speed direction. A turning branch never returns to straight.
            if (turn > 0 && (turn % TURN_DISPERSATE) == 0) {
                CalculatePosiblePositionsWorker(pNew, vNew, hNew, turn + 1, MOV_ACELERATE_HEAD | MOV_RIGHT | MOV_LEFT | MOV_CONST);
            } else {
                CalculatePosiblePositionsWorker(pNew, vNew, hNew, turn + 1, MOV_ACELERATE_HEAD | MOV_CONST);
            }
        }
        // Straight on, braking
        if ((mode & (MOV_ACELERATE_BACK | MOV_CONST)) == (MOV_ACELERATE_BACK | MOV_CONST)) {
            // This mirrors the accelerating case. Braking from above 1 uses the deceleration step,
            // and the result is capped at -MAX_VELOCITY.
            if (vel > 1.0) {
                vNew = vel - Rules.DECELERATION;
            } else {
                vNew = vel - Rules.ACCELERATION;
            }
            if (vNew < -Rules.MAX_VELOCITY) {
                vNew = -Rules.MAX_VELOCITY;
            }
            pNew = new Point2D.Double(pos.getX() + Math.sin(hNew) * vNew, pos.getY() + Math.cos(hNew) * vNew);
            if (turn > 0 && (turn % TURN_DISPERSATE) == 0) {
                CalculatePosiblePositionsWorker(pNew, vNew, hNew, turn + 1, MOV_ACELERATE_BACK | MOV_RIGHT | MOV_LEFT | MOV_CONST);
            } else {
                CalculatePosiblePositionsWorker(pNew, vNew, hNew, turn + 1, MOV_ACELERATE_BACK | MOV_CONST);
            }
        }
        // Right turns add the turn rate to the heading. The heading, not the velocity sign,
        // decides the direction of travel.
        hNew = heading + variation;
        if ((mode & (MOV_RIGHT | MOV_ACELERATE_HEAD)) == (MOV_RIGHT | MOV_ACELERATE_HEAD)) {
            if (vel < -1.0) {
                vNew = vel + Rules.DECELERATION;
            } else {
                vNew = vel + Rules.ACCELERATION;
            }
            if (vNew > Rules.MAX_VELOCITY) {
                vNew = Rules.MAX_VELOCITY;
            }
            pNew = new Point2D.Double(pos.getX() + Math.sin(hNew) * vNew, pos.getY() + Math.cos(hNew) * vNew);
            CalculatePosiblePositionsWorker(pNew, vNew, hNew, turn + 1, MOV_RIGHT | MOV_ACELERATE_HEAD);
        }
        if ((mode & (MOV_RIGHT | MOV_ACELERATE_BACK)) == (MOV_RIGHT | MOV_ACELERATE_BACK)) {
            if (vel > 1.0) {
                vNew = vel - Rules.DECELERATION;
            } else {
                vNew = vel - Rules.ACCELERATION;
            }
            if (vNew < -Rules.MAX_VELOCITY) {
                vNew = -Rules.MAX_VELOCITY;
            }
            pNew = new Point2D.Double(pos.getX() + Math.sin(hNew) * vNew, pos.getY() + Math.cos(hNew) * vNew);
            CalculatePosiblePositionsWorker(pNew, vNew, hNew, turn + 1, MOV_RIGHT | MOV_ACELERATE_BACK);
        }
        // Left turns subtract the turn rate. The remaining two branches repeat the speed rules
        // above with this heading.
        hNew = heading - variation;
        if ((mode & (MOV_LEFT | MOV_ACELERATE_HEAD)) == (MOV_LEFT | MOV_ACELERATE_HEAD)) {
            if (vel < -1.0) {
                vNew = vel + Rules.DECELERATION;
            } else {
                vNew = vel + Rules.ACCELERATION;
            }
            if (vNew > Rules.MAX_VELOCITY) {
                vNew = Rules.MAX_VELOCITY;
            }
            pNew = new Point2D.Double(pos.getX() + Math.sin(hNew) * vNew, pos.getY() + Math.cos(hNew) * vNew);
            CalculatePosiblePositionsWorker(pNew, vNew, hNew, turn + 1, MOV_LEFT | MOV_ACELERATE_HEAD);
        }
        if ((mode & (MOV_LEFT | MOV_ACELERATE_BACK)) == (MOV_LEFT | MOV_ACELERATE_BACK)) {
            if (vel > 1.0) {
                vNew = vel - Rules.DECELERATION;
            } else {
                vNew = vel - Rules.ACCELERATION;
            }
            if (vNew < -Rules.MAX_VELOCITY) {
                vNew = -Rules.MAX_VELOCITY;
            }
            pNew = new Point2D.Double(pos.getX() + Math.sin(hNew) * vNew, pos.getY() + Math.cos(hNew) * vNew);
            CalculatePosiblePositionsWorker(pNew, vNew, hNew, turn + 1, MOV_LEFT | MOV_ACELERATE_BACK);
        }
    }


}
