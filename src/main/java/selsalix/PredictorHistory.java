/*
 * Keeps a list of recorded values, treated as fractions along an arc, and uses them to pick angles
 * inside that arc. Both Choose methods split the arc into unitsCeil+1 cells, a count that grows
 * with arc length (angleArc times distance) over twice minLimit_. Each recorded value goes into
 * the cell whose centre is nearest to it. ChooseAngleToFire then picks a cell with odds matching
 * its count, while ChooseSavePlace picks a least-filled cell. SetLimit should run before either
 * Choose method, since minLimit_ sets the cell size.
 */
package selsalix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import robocode.util.Utils;

public class PredictorHistory {
    double minLimit_;
    List<Double> lastFiredPosition_;
                        
        public PredictorHistory() {
            lastFiredPosition_ = new ArrayList<Double>();
        }

        public void SetLimit(double minLimit)
        {
            // Stored at 90% of the given limit, so cells come out slightly narrower and more
            // numerous.
            minLimit_ = minLimit * 0.9;
        }

        public void AddResult(double val) { 
            lastFiredPosition_.add(val);
        }
         

        public double ChooseAngleToFire(double angleBegin, double angleArc, double distance)
        {
            // Example: angleArc 1, distance 400, minLimit_ 18 gives ceil(400/36)=12, so 13 cells.
            int unitsCeil = (int)Math.round(Math.ceil((angleArc * distance) / (minLimit_ * 2))) ;
            // res is half a cell width as a fraction; cell i is centred at i/unitsCeil, and the
            // first and last cells are only half wide.
            double res = 1 / (unitsCeil * 2.0);
            int [] stats = new int [unitsCeil + 1];
            
            for (Iterator<Double> iterator = lastFiredPosition_.iterator(); iterator
                    .hasNext();) {
                
                double val = iterator.next();
                if (val < res)
                {
                  stats[0]++;
                }
                else if (val > 1 - res)
                {
                  stats[unitsCeil]++;
                }
                else
                {
                  // Example with unitsCeil 4, res 0.125: val 0.3 gives indD 0.7, floor(1.7)=1, the
                  // cell centred at 0.25.
                  double indD = (val - res) / (res * 2);
                  int ind = (int)Math.round(Math.floor(indD + 1));
                  stats[ind]++;
                }
            }
            int total = 0;
            for (int i = 0; i < unitsCeil + 1; i++)
            {
              total += stats[i];
            }
            if (total == 0)
            {                
              // With no history the angle is uniform over the arc.
              return Utils.normalAbsoluteAngle(angleBegin + angleArc * Utils.getRandom().nextDouble());
            }
            // ran lies in 1..total; the first cell whose running sum reaches ran wins, so a cell
            // is chosen with probability count/total.
            int ran = Utils.getRandom().nextInt(total) + 1;
            total = 0;
            for (int i = 0; i < unitsCeil + 1; i++)
            {
              total += stats[i];
              if (ran <= total)
              {
                // Returns the centre angle of the chosen cell.
                return Utils.normalAbsoluteAngle(angleBegin + angleArc / unitsCeil * (i));
              }
            }
            return Utils.normalAbsoluteAngle(angleBegin + angleArc * Utils.getRandom().nextDouble());
          
        }
        
        public double ChooseSavePlace(double myAngle, boolean avoidClockwiseOnrunAway, boolean avoidCounterClockwiseOnrunAway, double angleBegin, double angleArc, double distance)
        {
          int unitsCeil = (int)Math.round(Math.ceil((angleArc * distance) / (minLimit_ * 2)));
          double res = 1 / (unitsCeil * 2.0);
          int [] stats = new int[unitsCeil + 1];
          for (Iterator<Double> iterator = lastFiredPosition_.iterator(); iterator
          .hasNext();) {
              double val = iterator.next();
              
              if (val < res)
              {
                stats[0]++;
              }
              else if (val > 1 - res)
              {
                stats[unitsCeil]++;
              }
              else
              {
                double indD = (val - res) / (res * 2);
                int ind = (int)Math.round(Math.floor(indD + 1));
                stats[ind]++;
              }
          }
          int myCell = 0;
          // Offset from angleBegin is wrapped into 0..2π before scaling, so a position past the
          // arc's end lands in the last cell.
          double val = Utils.normalAbsoluteAngle(myAngle - angleBegin) / angleArc;
          if (val < res)
          {
            myCell = 0;
          }
          else if (val > 1 - res)
          {
            myCell = unitsCeil;
          }
          else
          {
            double indD = (val - res) / (res * 2);
            myCell = (int)Math.round(Math.floor(indD + 1));
          }
          System.out.printf("RecivedFireOn c[%d] ", unitsCeil);
          int total = 0;
          // Starts at the history size, which no single cell count can exceed.
          int min = lastFiredPosition_.size();
          for (int i = 0; i < unitsCeil + 1; i++)
          {         
        	System.out.printf("-%d", stats[i]);
            // The flags drop cells on one side of myCell from both min and total; myCell itself is
            // never dropped.
            if ((avoidClockwiseOnrunAway && i > myCell) || (avoidCounterClockwiseOnrunAway && i < myCell))
            {
              continue;
            }
            System.out.printf("*");
            if (stats[i] < min)
            {
              min = stats[i];
            }          
            total += stats[i];
          }
          System.out.printf("-  Total %d\n", total);
          if (total == 0)
          {
        	  // Every allowed cell is empty, so the current angle is kept.
        	  return myAngle; 
          }
          
          int []posibles = new int[unitsCeil + 1];
          int numChoose = 0;
          // Gathers every allowed cell tied at the minimum; at least one exists because min came
          // from an allowed cell.
          for (int i = 0; i < unitsCeil + 1; i++)
          {
            if ((avoidClockwiseOnrunAway && i > myCell) || (avoidCounterClockwiseOnrunAway && i < myCell) || (stats[i] != min))
            {
              continue;
            }
            posibles[numChoose++] = i;
          }
          int saveCell = posibles[Utils.getRandom().nextInt(numChoose)];
          System.out.printf("Choose sector to be Save %d actually i'm on %d\n", saveCell, myCell);
          return Utils.normalAbsoluteAngle(angleBegin + angleArc / unitsCeil * saveCell);
        }
}
