package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.util.Utils;

public class PredictorHistoryTest {

    // Limit 20 keeps 18, so an arc of 0.6 at distance 290 has 5 cells: 0, 0.12, ... 0.6 from its begin.
    static final double BEGIN = 6.0, ARC = 0.6, DISTANCE = 290;

    PredictorHistory History(double... results) {
        PredictorHistory history = new PredictorHistory();
        history.SetLimit(20);
        for (double result : results) {
            history.AddResult(result);
        }
        return history;
    }

    double Cell(int cell) {
        return Utils.normalAbsoluteAngle(BEGIN + ARC / 5 * cell);
    }

    @Test
    public void firesAtTheRecordedCellOrElseInsideTheArc() {
        assertEquals(Cell(2), History(0.4, 0.42, 0.38).ChooseAngleToFire(BEGIN, ARC, DISTANCE), 1e-9);
        double angle = History().ChooseAngleToFire(BEGIN, ARC, DISTANCE);
        assertTrue(Utils.normalAbsoluteAngle(angle - BEGIN) <= ARC);
    }

    @Test
    public void picksTheLeastHitCellOnTheOpenSide() {
        // Hits: cell 0 twice, cells 1, 2 and 4 once, cell 3 never, cell 5 twice.
        PredictorHistory history = History(0.0, 0.0, 0.2, 0.4, 0.8, 1.0, 1.0);
        assertEquals(Cell(3), history.ChooseSavePlace(Cell(1), false, false, BEGIN, ARC, DISTANCE), 1e-9);
        assertEquals(Cell(1), history.ChooseSavePlace(Cell(1), true, false, BEGIN, ARC, DISTANCE), 1e-9);
        assertEquals(Cell(4), history.ChooseSavePlace(Cell(4), false, true, BEGIN, ARC, DISTANCE), 1e-9);
        // Nothing recorded on the open side: stay put.
        assertEquals(Cell(1) + 0.01, History(0.6).ChooseSavePlace(Cell(1) + 0.01, true, false, BEGIN, ARC, DISTANCE), 1e-9);
    }

    @Test
    public void findsItsOwnCellOnAnArcAcrossNorth() {
        // At bearing 0.1 the tank is in cell 3; cells 0 to 2 were hit, so it stays in its own cell.
        PredictorHistory history = History(0.0, 0.2, 0.4);
        assertEquals(Cell(3), history.ChooseSavePlace(0.1, true, false, BEGIN, ARC, DISTANCE), 1e-9);
    }
}
