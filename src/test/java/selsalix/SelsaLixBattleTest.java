/*
 * Runs a real battle and lets a listener record, turn by turn, the printed output of robot index
 * 0, the turns it is alive and the rounds in which it has a bullet in flight. After the battle the
 * test checks those records and its final results against expected fighting, dodging and
 * wall-avoidance behaviour.
 */
package selsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * A real battle in the Robocode engine of the tank against sample.SpinBot, which moves and shoots.
 */
public class SelsaLixBattleTest {

    static final int ROUNDS = 8;

    /**
     * Holds the tank's output for the whole battle; it is scanned for markers only afterwards.
     */
    final StringBuilder output_ = new StringBuilder();
    final StringBuilder errors_ = new StringBuilder();
    /**
     * A set, so several bullets in one round count once, and its size can be compared with ROUNDS.
     */
    final Set<Integer> roundsFired_ = new HashSet<Integer>();
    /**
     * Counts only turns alive, as the denominator of the wall-hit rate.
     */
    int turns_;
    BattleResults results_;

    @Test
    public void fightsEveryRoundHitsDodgesAndKeepsOffWalls() throws Exception {
        // The home the build made: the samples jar in robots/, the built classes as development path.
        File home = new File(System.getProperty("robocode.home"));
        // FileWriter cannot create the file unless the config directory exists.
        new File(home, "config").mkdirs();
        FileWriter config = new FileWriter(new File(home, "config/robocode.properties"));
        config.write("robocode.options.development.path=" + new File("target/classes").getAbsolutePath() + "\n");
        config.close();

        RobocodeEngine engine = new RobocodeEngine(home);
        engine.addBattleListener(new BattleAdaptor() {
            @Override
            public void onTurnEnded(TurnEndedEvent event) {
                // The listener treats robot index 0 as the tank.
                IRobotSnapshot me = event.getTurnSnapshot().getRobots()[0];
                output_.append(me.getOutputStreamSnapshot());
                if (me.getState().isAlive()) {
                    turns_++;
                }
                for (IBulletSnapshot bullet : event.getTurnSnapshot().getBullets()) {
                    // Only bullets owned by index 0 mark a round as fired.
                    if (bullet.getOwnerIndex() == 0) {
                        roundsFired_.add(event.getTurnSnapshot().getRound());
                    }
                }
            }

            @Override
            public void onBattleCompleted(BattleCompletedEvent event) {
                for (BattleResults results : event.getIndexedResults()) {
                    // startsWith accepts the class name whatever follows it in the reported name.
                    if (results.getTeamLeaderName().startsWith("selsalix.SelsaLix")) {
                        results_ = results;
                    }
                }
            }

            @Override
            public void onBattleError(BattleErrorEvent event) {
                errors_.append(event.getError()).append('\n');
            }
        });
        BattleSpecification battle = new BattleSpecification(ROUNDS, new BattlefieldSpecification(800, 600)
                , engine.getLocalRepository("selsalix.SelsaLix*,sample.SpinBot"));
        // With true, runBattle returns only after the battle ends, so every listener field is
        // final before the asserts.
        engine.runBattle(battle, true);
        engine.close();

        String output = output_.toString();
        assertEquals("", errors_.toString());
        // Passing the output as the message shows the whole log when this fails.
        assertFalse(output, output.contains("Exception") || output.contains("Error"));
        assertEquals(ROUNDS, roundsFired_.size());
        assertTrue(results_.getBulletDamage() > 0);
        assertTrue(output.contains("Enemy fired at"));
        assertTrue(output.contains("Choose sector to be Save"));
        // With limit −1 the trailing empty pieces are kept, so pieces − 1 counts every marker:
        // "aXbX" gives 3 pieces and 2 hits.
        int wallHits = output.split("Me comi la pared!!!", -1).length - 1;
        // Allows fewer than one wall hit per 20 living turns, for example at most 49 in 1000
        // turns.
        assertTrue(wallHits + " wall hits in " + turns_ + " turns", wallHits * 20 < turns_);
    }
}
