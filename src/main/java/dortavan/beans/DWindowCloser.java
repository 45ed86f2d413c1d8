/*
 * Window listener that ends the program when its window is closing or closed, and prints each
 * window event when Debug.draw is set.
 */
package dortavan.beans;

import dortavan.util.Debug;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public
class DWindowCloser implements WindowListener {
  public void windowOpened (WindowEvent e) {
    if(Debug.draw) System.out.println("Window opened.");
  }
  
  public void windowClosing (WindowEvent e) {
    Window w = e.getWindow();
    if(Debug.draw) System.out.println("Window closing.");
    // The window is hidden and disposed before System.exit ends the virtual machine.
    w.setVisible(false);
    w.dispose(); 
    System.exit(0);
  }

  public void windowClosed (WindowEvent e) {
    if(Debug.draw) System.out.println("Window closed.");
    // Also exits here, so a window that is disposed without a closing event still ends the
    // program.
    System.exit(0);
  }

  public void windowIconified (WindowEvent e) {
    if(Debug.draw) System.out.println("Window iconified.");
  }

  public void windowDeiconified (WindowEvent e) {
    if(Debug.draw) System.out.println("Window deiconified.");
  }
  
  public void windowActivated(WindowEvent e) {
    if(Debug.draw) System.out.println("Window activated.");
  }

  public void windowDeactivated(WindowEvent e) {
    if(Debug.draw) System.out.println("Window deactivated.");
  }
}
