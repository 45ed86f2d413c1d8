/*
 * Deserializes objects while replacing each style or mode object read from the stream with
 * whatever its class's parseInt returns for the stored integer. It also attaches a viewer to each
 * DAction and configures it. The viewer is given at construction and shared by every action read
 * through this stream.
 */
package dortavan.graphics;

import dortavan.beans.DAction;
import dortavan.beans.Viewer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

public class DortavanObjectInputStream extends ObjectInputStream {

    private Viewer viewer;

    public DortavanObjectInputStream(InputStream in, Viewer viewer)
            throws IOException, StreamCorruptedException {
        super(in);
        // Without this call ObjectInputStream never invokes resolveObject. The viewer is assigned
        // afterwards, but resolveObject runs only during later reads, when the viewer is already
        // set.
        enableResolveObject(true);
        this.viewer = viewer;
    }

    /**
     * Objects of other types come back unchanged; a DAction is returned as the same object after
     * setViewer and configure.
     */
    @Override
    protected Object resolveObject(Object object) {
        if (object instanceof DAlignment) {
            return DAlignment.parseInt(((DAlignment) object).getStyle());
        } else if (object instanceof DArcMode) {
            return DArcMode.parseInt(((DArcMode) object).getMode());
        } else if (object instanceof DArrowStyle) {
            return DArrowStyle.parseInt(((DArrowStyle) object).getStyle());
        } else if (object instanceof DBorderStyle) {
            return DBorderStyle.parseInt(((DBorderStyle) object).getStyle());
        } else if (object instanceof DCapStyle) {
            return DCapStyle.parseInt(((DCapStyle) object).getStyle());
        } else if (object instanceof DFillStyle) {
            return DFillStyle.parseInt(((DFillStyle) object).getStyle());
        } else if (object instanceof DJointStyle) {
            return DJointStyle.parseInt(((DJointStyle) object).getStyle());
        } else if (object instanceof DLineStyle) {
            return DLineStyle.parseInt(((DLineStyle) object).getStyle());
        } else if (object instanceof DOrientation) {
            return DOrientation.parseInt(((DOrientation) object).getStyle());
        } else if (object instanceof DAction) {
            ((DAction) object).setViewer(viewer);
            ((DAction) object).configure();
        }
        return object;
    }

}
