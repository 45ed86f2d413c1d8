/*
 * Declares shared int constants: connection status codes, service and type ids, and trend query
 * ids, where each QUERY_TREND_* value is read from TREND_ATTR_ID by a fixed index.
 */
package dortavan.net.client;

/**
 * This class holds the basic constants of this package.
 */
public class HGBasic {
  /**
   * The four status codes run from 0 to 3 and are each distinct.
   */
  public static final int CONNECTED = 0;
  public static final int UNCONNECTED = 1;
  public static final int UNRELIABLE = 2;
  public static final int NOTFOUND = 3;

  public static final int RT_SERV_TYPE_ID = 0x201;
  public static final int DS_SERV_TYPE_ID = 0x204;
  public static final int TR_SERV_TYPE_ID = 0x207;

  public static final int HG_TYPEID_DO = 0x1008;
  public static final int HG_TYPEID_AO = 0x1009;

  public static final int QUERY_TREND_TYPE_ID = 1;
  public static final int QUERY_TREND_INSTANCE_ID = 0x00100001;
  
  /**
   * Trend attribute ids: info (201), data value (202),
   * contiguous data (203) and table data (210).
   */
  public static final int TREND_ATTR_ID[] = {0xc9, 0xca, 0xcb, 0xd2};

  /**
   * These copy array elements at class initialization, so QUERY_TREND_INFO is 0xc9 (201), and
   * later writes into TREND_ATTR_ID leave them unchanged.
   */
  public static final int QUERY_TREND_INFO = TREND_ATTR_ID[0];
  public static final int QUERY_TREND_DATA_VALUE = TREND_ATTR_ID[1];
  public static final int QUERY_TREND_CONTIGUOUS_DATA =  TREND_ATTR_ID[2];
  public static final int QUERY_TREND_TABLE_DATA = TREND_ATTR_ID[3];
}
