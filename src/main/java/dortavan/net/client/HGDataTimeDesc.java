/*
 * Unpacks one time, tag and value triple from an enumeration and holds it for read-only access.
 */
package dortavan.net.client;

import java.util.Enumeration;

import jp.co.belvinor.wrc.net.gnp.GNPDataTag;
import jp.co.belvinor.wrc.net.gnp.GNPDataTime;
import jp.co.belvinor.wrc.net.gnp.GNPDataValue;

/**
 * This class is for managing time, GNPDataTag and value.
 */
public class HGDataTimeDesc {

  protected final GNPDataTime dtime;
  protected final GNPDataTag dtag;
  protected final GNPDataValue dvalue;

  /**
   * Consumes exactly three elements in time, tag, value order; any other order or type throws
   * ClassCastException.
   */
  public HGDataTimeDesc(Enumeration en) {
    dtime = (GNPDataTime)en.nextElement();
    dtag = (GNPDataTag)en.nextElement();
    dvalue = (GNPDataValue)en.nextElement();
  }

  public GNPDataTag getDataTag() {
    return dtag;
  }

  public GNPDataTime getTime() {
    return dtime;
  }

  public GNPDataValue getDataValue() {
    return dvalue;
  }
}
