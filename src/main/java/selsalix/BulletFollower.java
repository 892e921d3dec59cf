/*
 * Models one fired bullet as a wave that grows from a fixed origin at the speed its power gives,
 * together with the angular sector the target was predicted to reach. IsValid tells whether the
 * wave front is still short of a point. GetPosition turns a point's bearing from the origin into a
 * fraction of that sector.
 */
package selsalix;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

public class BulletFollower {

    Point2D.Double firePos_;
    double angleBegin_, angleArc_;
    double distance_;
    double bulletSpeed_;
    double minLimit_;
    /*
     * alreadyWaveEvadePosition_
     * <0 : not calculated, 0 or more: angle to go
     */
    double alreadyWaveEvadePosition_;
    long turnInitial_;

    public BulletFollower(Point2D.Double firePos, double angleBegin, double angleArc
            , double distance, double bulletPower, double minLimit, long turn) {
        firePos_ = new Point2D.Double(firePos.getX(), firePos.getY());
        angleBegin_ = angleBegin;
        angleArc_ = angleArc;
        distance_ = distance;
        bulletSpeed_ = Rules.getBulletSpeed(bulletPower);
        minLimit_ = minLimit;
        turnInitial_ = turn;
        alreadyWaveEvadePosition_ = -1.0;
    }

    /**
     * The front radius is speed times turns since firing. For example, speed 14 after 10 turns
     * gives 140, so a point 160 away with minLimit_ 18 (160-18=142) is still valid. A negative
     * minLimit_ makes the wave expire later.
     */
    public boolean IsValid(Point2D.Double objetive, long turn) {
        if ((firePos_.distance(objetive) - minLimit_) > (bulletSpeed_ * (turn - this.turnInitial_))) {
            return true;
        }
        return false;
    }

    /**
     * The bearing uses atan2(dx, dy), measured clockwise from north. For example, angleBegin_ 1.0,
     * angleArc_ 0.5 and bearing 1.25 give 0.5; points outside the sector give values above 1.
     */
    public double GetPosition(Point2D.Double objetive) {
        double angle = Math.atan2(objetive.getX() - firePos_.getX(), objetive.getY() - firePos_.getY());
        angle = Utils.normalAbsoluteAngle(angle - angleBegin_);
        return (angle/angleArc_);
    }
}
