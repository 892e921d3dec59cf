package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

import robocode.util.Utils;

public class PredictFireablePositionsTest {

    @Test
    public void arcHoldsTheBearingAndReachesBeyondAMovingTarget() {
        PredictFireablePositions predictions = new PredictFireablePositions(18, 782, 582);
        // Straight north of the firing point, so the arc crosses north; the target drives east.
        predictions.CalculatePosiblePositions(new Point2D.Double(400, 400), 8, Math.PI / 2, 2, new Point2D.Double(400, 100));
        assertTrue(predictions.angleArc_ > 0);
        assertTrue(Utils.normalAbsoluteAngle(0 - predictions.angleBegin_) <= predictions.angleArc_);
        assertTrue(predictions.distance_ > 300);
    }

    @Test
    public void placesOutsideTheBoxAreNotCounted() {
        // Against the right wall, straight north of the firing point: only the west side is open.
        PredictFireablePositions predictions = new PredictFireablePositions(18, 782, 582);
        predictions.CalculatePosiblePositions(new Point2D.Double(782, 400), 0, 0, 2, new Point2D.Double(782, 100));
        assertTrue(predictions.angleArc_ > 0);
        assertEquals(0, Utils.normalRelativeAngle(predictions.angleBegin_ + predictions.angleArc_), 1e-9);
    }
}
