package dortavan.beans.trend;

public interface DTrendListener {
    /**
     *  Called when the trend screen changes.
     *  @param groupNumber Current group number.
     *  @param elementNumber Current element number.
     */
    public void trendScreenChanged(int groupNumber, int elementNumber);

}
