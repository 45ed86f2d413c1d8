package dortavan.beans.ts;

import dortavan.beans.DSheet;

/**
 * DSheet for timeseries domain. <br>
*/

public class TSTrSheet extends DSheet {}
