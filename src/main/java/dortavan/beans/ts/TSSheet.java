package dortavan.beans.ts;

import dortavan.beans.DSheet;

/**
 * DSheet for time series domain. <br>
 * */

public class TSSheet extends DSheet {}
