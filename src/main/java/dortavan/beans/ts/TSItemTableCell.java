package dortavan.beans.ts;

import dortavan.beans.DSheet;

/**
 * cell of time-series datasheet.<br>
 */

public class TSItemTableCell extends DSheet {}
