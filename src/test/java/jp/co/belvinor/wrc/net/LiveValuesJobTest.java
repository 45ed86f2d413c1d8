/*
 * Runs a DGNPCommunicator against a local PlantServer and watches one DModelLink. Values must
 * arrive and change, turn to DUndefLink.unreliable when the server closes, and come back once a
 * new server takes the same port.
 */
package jp.co.belvinor.wrc.net;

import static org.junit.Assert.*;

import java.util.Properties;
import java.util.Vector;
import java.util.function.Predicate;

import org.junit.Test;

import dortavan.beans.DModelLink;
import dortavan.beans.DRect;
import dortavan.beans.DUndefLink;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;
import plantserver.PlantServer;

/**
 * The live-data job: DGNPCommunicator + DServiceAgent + DModelLink against the stand-in plant server.
 */
public class LiveValuesJobTest {

  /**
   * Polls the link every 50 ms for up to 15 s and returns the first value that passes the test;
   * the return after fail is never reached, since fail throws.
   */
  static Object await(DModelLink link, Predicate<Object> test) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50))
      if (test.test(link.getValue()))
        return link.getValue();
    fail("link value still " + link.getValue());
    return null;
  }

  @Test
  public void valuesArriveGoUnreliableWhenTheServerGoesAndResumeWhenItReturns() throws Exception {
    System.setProperty("java.awt.headless", "true");
    // Port 0 binds any free port; the number is kept so that the restarted server can bind it
    // again.
    PlantServer server = new PlantServer(0);
    int port = server.getPort();
    Properties p = new Properties();
    p.put("server-hostname", "localhost");
    p.put("server-port", Integer.toString(port));
    p.put("trial-interval", "100");
    DGNPCommunicator comm = new DGNPCommunicator(p);
    DModelLink link = new DModelLink(0x1001, 0x00100002, 1);   // a float tag of the stand-in
    Vector links = new Vector();
    links.addElement(link);
    new DServiceAgent(comm).defineSession(new DRect(), links);   // before the communicator is live
    comm.start();
    try {
      Object first = await(link, v -> v instanceof Float);
      // The server resends a value only when its sample changes, at whole-second ticks.
      await(link, v -> v instanceof Float && ! v.equals(first));  // changes arrive
      server.close();
      await(link, v -> v == DUndefLink.unreliable);
      server = new PlantServer(port);
      await(link, v -> v instanceof Float);
    }
    finally {
      comm.stop();
      server.close();
    }
  }
}
