/*
 * A one-on-one AdvancedRobot that orbits through a CirclePatrol, aims at the sector the enemy can
 * reach before a power-2 bullet arrives, and tracks enemy shots as waves inferred from drops in
 * the enemy's energy. Each pass of run() reads the robot's own state, chooses an evasion angle for
 * the oldest enemy wave or orbits the enemy, moves, expires passed waves, aims and fires, and
 * steers the radar. onScannedRobot refreshes the enemy position and both predictions. The hit
 * callbacks match enemy waves to real bullets and feed the static PredictorHistory objects, which
 * both run() and the callbacks use to pick firing and evasion angles.
 */
package selsalix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.HitByBulletEvent;
import robocode.HitWallEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class SelsaLix extends AdvancedRobot {

    /**
     * These flags have the same values as in PredictFireablePositions.
     */
    public static final int MOV_CONST = 0x01;
    public static final int MOV_RIGHT = 0x02;
    public static final int MOV_LEFT = 0x04;
    public static final int MOV_ACELERATE_HEAD = 0x08;
    public static final int MOV_ACELERATE_BACK = 0x10;
    public static final int TURN_DISPERSATE = 10;

    /**
     * The x and y limits that the battle field has.
     */
    double fieldWidth_, fieldHeight_;
    /**
     * Computed values for safety limit of the robot. minLimit is how many pixels
     * the robot fears to be of a wall and maxXLimit and maxYLimit are how near from
     * the opposite side of the battle field to the place we consider we can go.
     */
    double minLimit_;
    double maxYLimit_;
    double maxXLimit_;
    // Variable position to calculate new position
    Point2D.Double myPosition_, myPrevPosition_;
    /**
     * Holds the robot's own state at the previous scan, which is the moment the enemy would have
     * aimed a bullet detected at the current scan.
     */
    double myHeading_, myPrevHeading_, myPrevVelocity_;
    double myRadarHeading_;
    /**
     * enemyPrevPosition_ becomes the origin of a bullet detected by an energy drop.
     */
    Point2D.Double enemyPosition_, enemyPrevPosition_;
    /**
     * Holds the energy the enemy is expected to have. onHitByBullet raises it by the hit bonus, so
     * that gain is not hidden from the next drop comparison.
     */
    double enemyEnergy_;
    /**
     * Holds the absolute bearing from this robot to the enemy at the last scan. The radar uses it
     * to follow the enemy.
     */
    double enemyGlobalHeading_;
    CirclePatrol circlePatrol_;
    Point2D.Double estimatePoint_;
    /**
     * onScannedRobot sets this flag and run() clears it after steering the radar, so it is true
     * only in the loop pass that follows a scan.
     */
    boolean found_;
    /**
     * enemyPredictions_ covers where the enemy can go before this robot's bullet arrives.
     * myPredictions_ covers where this robot could go before an enemy bullet arrives.
     */
    PredictFireablePositions enemyPredictions_, myPredictions_;
    /**
     * Waves are appended, so index 0 is always the oldest live wave.
     */
    List<BulletFollower> myBulletsFired_, enemyBulletsFired_;
    /**
     * These are static, so the firing and evasion history is not reset when run() reinitialises
     * the instance fields.
     */
    static PredictorHistory myFiredPredictorHistory_ = new PredictorHistory();
    static PredictorHistory enemyFiredPredictorHistory_ = new PredictorHistory();
    /**
     * A wall flip sets these flags, and the next evasion choice reads them, which carries the
     * forbidden direction over one decision.
     */
    boolean avoidClockwiseOnrunAway_, avoidCounterClockwiseOnrunAway_;

    @Override
    public void run() {
        fieldWidth_ = getBattleFieldWidth();
        fieldHeight_ = getBattleFieldHeight();
        // The limit is half the smaller robot dimension, for example 18 for a 36×36 robot, giving
        // maxXLimit_ 782 on an 800-wide field.
        minLimit_ = (getHeight() < getWidth() ? getHeight() : getWidth()) / 2.0;
        maxXLimit_ = fieldWidth_ - minLimit_;
        maxYLimit_ = fieldHeight_ - minLimit_;

        found_ = false;
        avoidClockwiseOnrunAway_ = false;
        avoidCounterClockwiseOnrunAway_ = false;
        myFiredPredictorHistory_.SetLimit(minLimit_);
        // Enemy waves get twice the margin of this robot's own waves.
        enemyFiredPredictorHistory_.SetLimit(minLimit_*2);

        setAdjustRadarForGunTurn(true);
        setAdjustGunForRobotTurn(true);
        myPosition_ = new Point2D.Double(0.0, 0.0);
        enemyPosition_ = new Point2D.Double(0.0, 0.0);
        estimatePoint_ = new Point2D.Double(0.0, 0.0);
        enemyPredictions_ = new PredictFireablePositions(minLimit_, maxXLimit_, maxYLimit_);
        myPredictions_ = new PredictFireablePositions(minLimit_, maxXLimit_, maxYLimit_);
        myPrevPosition_ = new Point2D.Double(0.0, 0.0);
        enemyPrevPosition_ = new Point2D.Double(0.0, 0.0);
        enemyEnergy_ = 0;
        myBulletsFired_ = new ArrayList<BulletFollower>();
        enemyBulletsFired_ = new ArrayList<BulletFollower>();

        double rad = fieldWidth_;
        if (rad > fieldHeight_) {
            rad = fieldHeight_;
        }
        // The orbit radius is 40% of the shorter side, for example 240 on an 800×600 field. The
        // initial centre is (400, 150) there, until the enemy or a fire origin replaces it.
        rad = rad * 0.40;

        circlePatrol_ = new CirclePatrol(new Point2D.Double(fieldWidth_ / 2, fieldHeight_ / 2 - fieldHeight_ / 4), rad, true, minLimit_, maxXLimit_, maxYLimit_);
        while(true) {
            // Get tank position to predict our situation
            myPosition_.setLocation(getX(), getY());
            myHeading_ = getHeadingRadians();
            myRadarHeading_ = getRadarHeadingRadians();

            // Let've the info about where to go if there're waves incoming
            if (!enemyBulletsFired_.isEmpty() && !enemyFiredPredictorHistory_.lastFiredPosition_.isEmpty()) {
                BulletFollower follower = enemyBulletsFired_.get(0);
                if (follower.alreadyWaveEvadePosition_ < 0) {
                    circlePatrol_.ChangeCenter(follower.firePos_);
                    // This is the bearing from the fire origin to this robot, which is where the
                    // wave is currently aimed relative to the sector.
                    double workAngle = Utils.normalAbsoluteAngle(Math.atan2(myPosition_.getX() - follower.firePos_.getX()
                            , myPosition_.getY() - follower.firePos_.getY()));
                    workAngle = enemyFiredPredictorHistory_.ChooseSavePlace(workAngle, avoidClockwiseOnrunAway_
                            , avoidCounterClockwiseOnrunAway_, follower.angleBegin_, follower.angleArc_
                            , myPosition_.distance(follower.firePos_));
                    circlePatrol_.SetAngularDestiny(workAngle);
                    follower.alreadyWaveEvadePosition_ = workAngle;
                }
            } else if (found_) {
                circlePatrol_.AnulateAngularDestiny();
                circlePatrol_.ChangeCenter(enemyPosition_);
            }
            // Do turning part to position itself
            circlePatrol_.SetTankStatus(myPosition_, myHeading_, getVelocity());
            circlePatrol_.CalculateMovement();

            // The flags are cleared before the wall check, so they reflect only this pass's flip.
            avoidClockwiseOnrunAway_ = false;
            avoidCounterClockwiseOnrunAway_ = false;

            // If we're going to hit the wall then pretend to turn at the same side
            // but really turns the other side.
            if (circlePatrol_.IsGoingToHitAWall()) {
                if (circlePatrol_.clockwise_) {
                    avoidClockwiseOnrunAway_ = true;
                } else {
                    avoidCounterClockwiseOnrunAway_ = true;
                }
                circlePatrol_.SetClockwise(!circlePatrol_.clockwise_);
            }
            // After calculations are done we order it to our tank
            setAhead(circlePatrol_.orderAhead_);
            setTurnRightRadians(circlePatrol_.orderHeading_);

            // Each of this robot's waves that has passed the enemy's last scanned position records
            // where the enemy stood within the predicted sector. This is the learning input for
            // aiming.
            Iterator<BulletFollower> iterator = myBulletsFired_.iterator();
            long turn = getTime();
            while (iterator.hasNext()) {
                BulletFollower follower = iterator.next();
                if ( !follower.IsValid(enemyPosition_, turn) ) {
                    double val = follower.GetPosition(enemyPosition_);
                    myFiredPredictorHistory_.AddResult(val);
                    iterator.remove();
                }
            }
            // Enemy waves that pass this robot are only dropped. Their results are recorded only
            // by the hit callbacks.
            iterator = enemyBulletsFired_.iterator();
            while (iterator.hasNext()) {
                BulletFollower follower = iterator.next();
                if ( !follower.IsValid(myPosition_, turn) ) {
                    double val = follower.GetPosition(myPosition_);
                    System.out.printf("cross the wave %f\n", val);
                    iterator.remove();
                }
            }
            // Next part is to fire to someone
            if (found_ && enemyPredictions_.distance_ > 0 ) {
                double angGun = getGunHeadingRadians();
                // Once the aim is in the right direction, fire
                if (getGunHeat() == 0 && Utils.normalAbsoluteAngle(angGun - enemyPredictions_.angleBegin_) <= enemyPredictions_.angleArc_) {
                    myBulletsFired_.add(new BulletFollower(myPosition_, enemyPredictions_.angleBegin_
                            , enemyPredictions_.angleArc_, enemyPredictions_.distance_, 2, minLimit_, turn));
                    setFire(2);
                }
                double gunTurnRemains = getGunTurnRemainingRadians();
                // A new aim angle is chosen only once the previous gun turn has finished, so the
                // target does not change mid-rotation.
                if (gunTurnRemains == 0)
                {
                    double angleToPoint = myFiredPredictorHistory_.ChooseAngleToFire(enemyPredictions_.angleBegin_, enemyPredictions_.angleArc_
                            , enemyPredictions_.distance_);
                    setTurnGunRightRadians(Utils.normalRelativeAngle(angleToPoint - getGunHeadingRadians()));
                }                
            }
            // If we dont find them spin the radar to look again.
            // If we find them, follow them.
            if (!found_) {
                setTurnRadarRightRadians(Math.PI / 4); // = 45 degrees
            } else {
                // The radar overshoots the enemy by π/8 on the side it is turning. For example, an
                // enemy 0.3 rad to the right gives a turn of about 0.69.
                double turnRadar = Utils.normalRelativeAngle(enemyGlobalHeading_ - myRadarHeading_);
                // We don't want to lose contact so we also want to follow a
                // little more.
                turnRadar += (turnRadar > 0 ? Math.PI / 8 : -Math.PI / 8);
                setTurnRadarRightRadians(turnRadar);
                // Assume we lose contact and will start again in the loop
                found_ = false;
            }                
            execute();                
        }
    }
    /**
     * onScannedRobot: Escaneando el tanque que encontré y encerrando por dond me puede dirigir encuadrado en el radar.
     * Detecto su bala por la caída de su energía.
     */	
    @Override
    public void onScannedRobot(ScannedRobotEvent e) {
        found_ = true;

        myPosition_.setLocation(getX(), getY());

        // The absolute bearing is the robot's heading plus the relative bearing. The enemy
        // position is then placed with x = sin and y = cos of that bearing.
        enemyGlobalHeading_ = getHeadingRadians() + e.getBearingRadians();
        enemyPosition_.setLocation(myPosition_.getX() + Math.sin(enemyGlobalHeading_) * e.getDistance()
                , myPosition_.getY() + Math.cos(enemyGlobalHeading_) * e.getDistance());

        // The prediction always assumes power 2, matching the power used by setFire in run().
        enemyPredictions_.CalculatePosiblePositions(enemyPosition_, e.getVelocity()
                , e.getHeadingRadians(), 2.0, myPosition_);

        double ener = e.getEnergy();

        // A drop between the minimum and maximum bullet power is taken as a shot. The shot was
        // fired on the previous tick, from the positions and motion saved at the previous scan,
        // hence getTime() - 1. A negative minLimit_ lets the wave expire only after it is past
        // this robot.
        if (ener < enemyEnergy_) {
            ener = enemyEnergy_ - ener;
            if (ener >= Rules.MIN_BULLET_POWER && ener <= Rules.MAX_BULLET_POWER) {
                myPredictions_.CalculatePosiblePositions(myPrevPosition_, myPrevVelocity_
                        , myPrevHeading_, ener, enemyPrevPosition_);
                enemyBulletsFired_.add(
                        new BulletFollower(enemyPrevPosition_
                                , myPredictions_.angleBegin_, myPredictions_.angleArc_
                                , myPredictions_.distance_, ener, -minLimit_, getTime() - 1L));
            }
        }

        // This state must be saved after the drop check, because that check reads the previous
        // values.
        enemyEnergy_ = e.getEnergy();
        myPrevPosition_.setLocation(myPosition_);
        myPrevVelocity_ = getVelocity();
        myPrevHeading_ = getHeadingRadians();
        enemyPrevPosition_.setLocation(enemyPosition_);
    }

    @Override
    public void onHitWall(HitWallEvent e) {
        System.out.printf("Me comi la pared!!!\n");

        // The current orbit direction is marked as the one to avoid. The evasion angle for the
        // oldest wave is then recomputed even if it was already chosen.
        avoidClockwiseOnrunAway_ = false;
        avoidCounterClockwiseOnrunAway_ = false;
        if (circlePatrol_.clockwise_) {
            avoidClockwiseOnrunAway_ = true;
        } else {
            avoidCounterClockwiseOnrunAway_ = true;
        }
        if (!enemyBulletsFired_.isEmpty() && !enemyFiredPredictorHistory_.lastFiredPosition_.isEmpty()) {
            BulletFollower follower = enemyBulletsFired_.get(0);
            circlePatrol_.ChangeCenter(follower.firePos_);
            double workAngle = Utils.normalAbsoluteAngle(Math.atan2(myPosition_.getX() - follower.firePos_.getX()
                    , myPosition_.getY() - follower.firePos_.getY()));
            workAngle = enemyFiredPredictorHistory_.ChooseSavePlace(workAngle, avoidClockwiseOnrunAway_
                    , avoidCounterClockwiseOnrunAway_, follower.angleBegin_, follower.angleArc_
                    , myPosition_.distance(follower.firePos_));
            circlePatrol_.SetAngularDestiny(workAngle);
            follower.alreadyWaveEvadePosition_ = workAngle;
        }
    }

    @Override
    public void onBulletHitBullet(BulletHitBulletEvent event) {
        System.out.printf("BulletCrass!!!\n");

        // A wave matches the intercepted enemy bullet when the bullet is within 2·minLimit_ of the
        // wave front and within 2·minLimit_ sideways. The sideways offset is the angle between the
        // origin bearing and the bullet heading, times the radius, for example 0.1 rad × 300 = 30.
        // Every matching wave is removed, and this robot's position in the sector is recorded.
        Iterator<BulletFollower> iterator = enemyBulletsFired_.iterator();
        while (iterator.hasNext()) {
            BulletFollower follower = iterator.next();
            double bx = event.getHitBullet().getX(), by = event.getHitBullet().getY();
            double dist = follower.firePos_.distance(bx, by);
            double distBullet = follower.bulletSpeed_ * (getTime() - follower.turnInitial_);
            double rad = Utils.normalAbsoluteAngle(Math.atan2(bx - follower.firePos_.getX()
                    , by - follower.firePos_.getY()));
            double radBullet = event.getHitBullet().getHeadingRadians();
            double latDist = Math.abs(Utils.normalRelativeAngle(rad - radBullet)) * distBullet;
            
            if (Math.abs(dist - distBullet) <=  minLimit_*2
               && latDist <= minLimit_*2 ) {
                double val = follower.GetPosition(myPosition_);
                System.out.printf("Enemy fired at %f\n", val);
                enemyFiredPredictorHistory_.AddResult(val);
                iterator.remove();
            }
        }
    }

    @Override
    public void onHitByBullet(HitByBulletEvent event) {
        System.out.printf("I'm hitted!!!!!!!!!!!!!!!!!!!!!!!!!\n");
        myPosition_.setLocation(getX(), getY());
        // An enemy hit gains the enemy three times the bullet power in energy. This keeps the
        // stored energy in line, so the next scan's drop test is not thrown off by the gain.
        enemyEnergy_ += Rules.getBulletHitBonus(event.getPower());
        
        Iterator<BulletFollower> iterator = enemyBulletsFired_.iterator();
        while (iterator.hasNext()) {
            BulletFollower follower = iterator.next();
            // This uses the same matching as for intercepted bullets, but with this robot's own
            // position standing for where the bullet arrived.
            double dist = follower.firePos_.distance(myPosition_);
            double distBullet = follower.bulletSpeed_ * (getTime() - follower.turnInitial_);
            double rad = Utils.normalAbsoluteAngle(Math.atan2(myPosition_.getX() - follower.firePos_.getX()
                    , myPosition_.getY() - follower.firePos_.getY()));
            double radBullet = event.getHeadingRadians();
            double latDist = Math.abs(Utils.normalRelativeAngle(rad - radBullet)) * distBullet;

            if (Math.abs(dist - distBullet) <=  minLimit_*2
               && latDist <= minLimit_*2 ) {
                double val = follower.GetPosition(myPosition_);
                System.out.printf("Enemy fired at %f\n", val);
                enemyFiredPredictorHistory_.AddResult(val);
                iterator.remove();
            }
        }
    }

    @Override
    public void onPaint(Graphics2D g) {
        Iterator<BulletFollower> iterator = enemyBulletsFired_.iterator();
        while (iterator.hasNext()) {
            BulletFollower follower = iterator.next();
            g.setColor(Color.RED);
            // In red, each enemy wave is drawn as a pie at its current radius and at its predicted
            // reach. The bearing is converted to an Arc2D start angle by subtracting 90 degrees.
            double waveRadius = follower.bulletSpeed_ * (getTime() - follower.turnInitial_);

            g.draw(new Arc2D.Double(follower.firePos_.getX() - waveRadius, follower.firePos_.getY() - waveRadius
                                    , waveRadius * 2, waveRadius * 2, Math.toDegrees(follower.angleBegin_) - 90
                                    , Math.toDegrees(follower.angleArc_), Arc2D.PIE));
            g.draw(new Arc2D.Double(follower.firePos_.getX() - follower.distance_, follower.firePos_.getY() - follower.distance_
                                    , follower.distance_ * 2, follower.distance_ * 2, Math.toDegrees(follower.angleBegin_) - 90
                                    , Math.toDegrees(follower.angleArc_), Arc2D.PIE));
        }
        // In green, the sector this robot aims into is drawn, out to the enemy's farthest
        // predicted distance.
        if (found_ && enemyPredictions_.distance_ > 0 ) {
            g.setColor(Color.GREEN);
            g.draw(new Arc2D.Double(myPosition_.getX() - enemyPredictions_.distance_
                                    , myPosition_.getY() - enemyPredictions_.distance_, enemyPredictions_.distance_ * 2
                                    , enemyPredictions_.distance_ * 2, Math.toDegrees(enemyPredictions_.angleBegin_) - 90
                                    , Math.toDegrees(enemyPredictions_.angleArc_), Arc2D.PIE));
        }
    }
}
