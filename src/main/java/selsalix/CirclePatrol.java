package selsalix;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

/**
 * Drives the tank round a patrol circle, or round it to an angular destiny where it waits. Each
 * order aims at the point of the circle STEP_DISTANCE ahead of the tank's bearing from the center,
 * so a tank off the circle steers back onto it.
 */
public class CirclePatrol {

    public static final double STEP_DISTANCE = 60.0;

    Point2D.Double center_;
    double radius_;
    boolean clockwise_;
    double minLimit_;
    double maxXLimit_, maxYLimit_;
    Point2D.Double position_;
    double heading_, velocity_;
    /*
     * angularDestiny_
     * <0 : none, plain patrol, 0 or more: bearing from the center to go to
     */
    double angularDestiny_;
    // Bearing of the tank from the center and the angle ahead of it that this tick's order aims at.
    double bearing_, step_;
    double orderAhead_, orderHeading_;

    public CirclePatrol(Point2D.Double center, double radius, boolean clockwise
            , double minLimit, double maxXLimit, double maxYLimit) {
        // Copied because callers pass points they keep updating every tick.
        center_ = new Point2D.Double(center.getX(), center.getY());
        radius_ = radius;
        clockwise_ = clockwise;
        minLimit_ = minLimit;
        maxXLimit_ = maxXLimit;
        maxYLimit_ = maxYLimit;
        position_ = new Point2D.Double(0.0, 0.0);
        angularDestiny_ = -1.0;
    }

    public void ChangeCenter(Point2D.Double center) {
        center_.setLocation(center);
    }

    public void SetTankStatus(Point2D.Double position, double heading, double velocity) {
        position_.setLocation(position);
        heading_ = heading;
        velocity_ = velocity;
    }

    public void SetAngularDestiny(double angularDestiny) {
        angularDestiny_ = angularDestiny;
    }

    public void AnulateAngularDestiny() {
        angularDestiny_ = -1.0;
    }

    public void CalculateMovement() {
        bearing_ = Utils.normalAbsoluteAngle(Math.atan2(position_.getX() - center_.getX()
                , position_.getY() - center_.getY()));
        step_ = STEP_DISTANCE / radius_;
        if (angularDestiny_ >= 0) {
            // The shorter way round; the last stretch aims at the destiny itself, where it stops.
            double remains = Utils.normalRelativeAngle(angularDestiny_ - bearing_);
            clockwise_ = remains > 0;
            step_ = Math.min(step_, Math.abs(remains));
        }
        OrderToCircle();
    }

    /**
     * Reversing also turns this tick's order to the other side; where the circle leaves the box
     * that way too, the tank stops and waits instead.
     */
    public void SetClockwise(boolean clockwise) {
        clockwise_ = clockwise;
        OrderToCircle();
        if (IsGoingToHitAWall()) {
            orderAhead_ = 0.0;
        }
    }

    /**
     * True when the tank, going as far as this tick's order on the course it can turn to this tick
     * and then braking from its present speed, leaves the box.
     */
    public boolean IsGoingToHitAWall() {
        double turnRate = Rules.getTurnRateRadians(velocity_);
        double course = heading_ + Math.max(-turnRate, Math.min(turnRate, orderHeading_))
                + (orderAhead_ < 0 ? Math.PI : 0.0);
        double run = Math.abs(orderAhead_);
        for (double vel = Math.abs(velocity_) - Rules.DECELERATION; vel > 0; vel -= Rules.DECELERATION) {
            run += vel;
        }
        double x = position_.getX() + Math.sin(course) * run;
        double y = position_.getY() + Math.cos(course) * run;
        return x < minLimit_ || y < minLimit_ || x > maxXLimit_ || y > maxYLimit_;
    }

    private void OrderToCircle() {
        // Clockwise means the bearing from the center grows.
        double angle = bearing_ + (clockwise_ ? step_ : -step_);
        double dx = center_.getX() + Math.sin(angle) * radius_ - position_.getX();
        double dy = center_.getY() + Math.cos(angle) * radius_ - position_.getY();
        orderAhead_ = Math.hypot(dx, dy);
        orderHeading_ = Utils.normalRelativeAngle(Math.atan2(dx, dy) - heading_);
        // A point behind is reached driving backwards rather than turning round.
        if (Math.abs(orderHeading_) > Math.PI / 2) {
            orderHeading_ = Utils.normalRelativeAngle(orderHeading_ + Math.PI);
            orderAhead_ = -orderAhead_;
        }
    }
}
