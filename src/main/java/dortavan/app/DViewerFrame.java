/*
 * Shows one DViewer in a scroll pane with a close button beneath it, built hidden at 600 by 400
 * pixels. The button only hides the frame, so getViewer keeps returning the same viewer across
 * showings, and every resize asks that viewer to re-place its sheet.
 */
package dortavan.app;

import dortavan.beans.DWindowCloser;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DViewerFrame extends JFrame {
    private transient DViewer viewer;

    public DViewerFrame(String name) {
        super(name);
        // Swing itself takes no action on close, which leaves closing to the DWindowCloser
        // listener added next.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new DWindowCloser());
        setForeground(Color.black);
        setBackground(Color.lightGray);
        JScrollPane pane = new JScrollPane();
        pane.getViewport().add(viewer = new DViewer()); 
        getContentPane().add("Center", pane);
        JPanel t_panel = new JPanel();
        JButton b_close;
        t_panel.setLayout(new FlowLayout());
        b_close = new JButton("閉じる");
        b_close.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
        });
        t_panel.add(b_close);
        getContentPane().add("South", t_panel);
        pack();
        // Set after pack, so this fixed size replaces the preferred size that pack computed.
        setSize(600, 400);
        setVisible(false);
        addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    viewer.sheetLocationControl();
                }
        });
    }

    public DViewer getViewer() {
        return viewer;
    }
}
