/*
 * Picks one endpoint at random, with each endpoint's chance set by its weight out of 100.
 */
package es.vellanor.ita.crtcyl.util;

import es.vellanor.ita.crtcyl.core.model.source.EndPoint;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class EndPointSelector {


  public static final Log log = LogFactory.getLog(EndPointSelector.class);

  public static EndPoint selectWeightedEndPoint(List<EndPoint> endPointList) {

    EndPoint endPoint = null;

    if (endPointList != null) {

      // Pick the first endpoint whose accumulated weight reaches a random value in [0, 100)
      int random = (int) (Math.random() * 100);

      int accWeight = 0;
      for (Iterator localIterator = endPointList.iterator(); localIterator.hasNext(); ) {
        endPoint = (EndPoint) localIterator.next();
        // Take weights 30 and 70 with random 45. Since 45 > 30, the sum becomes 30, and then 45 <=
        // 100 picks the second endpoint.
        if (random <= accWeight + endPoint.getWeight()) {
          break;
        }
        accWeight += endPoint.getWeight();
      }


    }

    // Null for a null or empty list. If the weights add up to less than the random value, the last
    // endpoint is returned.
    return endPoint;
  }
}
