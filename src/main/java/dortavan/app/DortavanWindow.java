/*
 * Abstract Swing frame that subclasses fill in: the constructor sets the look and feel, adds a
 * menu bar, a toolbar at the top and the subclass's workspace in the centre, then calls the hooks
 * createActions, createMenu, createToolBar and createPopup in that order, and finally sizes and
 * centres the window. The menu, toolbar and popup helpers all work on shared fields, and the
 * menu-item helpers act on whichever menu addMenu or addMenuOnToolBar created last. The popup
 * built through addPopupMenu is shown by a mouse listener installed in setupUI, so the hooks only
 * need to build it.
 */
package dortavan.app;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.MenuListener;

/**
 * MDI ウィンドウ。ウィンドウ生成に必要なヘルパーメソッドを集めた抽象クラス。
 * 具体的に MDI ウィンドウクラスを定義したい場合、このクラスのサブクラスとする。
 *
 * <PRE>
 * 		ウィンドウの構造は次のとおり。
 *
 * 		+--------------------------------------------+
 * 		| タイトルバー（FrameUI）                    |
 * 		+--------------------------------------------+
 * 		| メニューバー（新規・開く・保存・終了など） |
 * 		+--------------------------------------------+
 * 		| ツールバー（基本ツールアイコンなど）       |
 * 		+--------------------------------------------+
 * 		|                                            |
 * 		|    個別ウィンドウ                          |
 * 		|    （インスタンス毎に）                    |
 * 		|                                            |
 * 		|                                            |
 *      +--------------------------------------------+
 *      ポップアップメニュー
 * </PRE>
 */
public abstract class DortavanWindow extends JFrame {
    //----------------------------------------------------------------
    // 定数
    // - Look & Feel constants
    //----------------------------------------------------------------
    public static final int METAL_LOOK = 0;
    /**
     * Any other value passed as look falls back to Metal, the same as METAL_LOOK.
     */
    public static final int MOTIF_LOOK = 1;

    //----------------------------------------------------------------
    // フィールド
    // - Swing component, protected so that subclasses can access
    //----------------------------------------------------------------
    protected JFrame self;
    /**
     * These fields are set by the constructor before any hook runs, so the create hooks can use
     * them.
     */
    protected JMenuBar menuBar;
    protected Container pane;
    protected JToolBar toolBar;
    /**
     * This is the menu that addMenuItem, addMenuSeparator and addMenuListener act on; it stays
     * null until addMenu or addMenuOnToolBar is called.
     */
    protected JMenu menu = null;
    /**
     * This stays null until addPopupMenu is called, and while it is null the mouse listener shows
     * nothing.
     */
    protected JPopupMenu popup = null;

    /**
     * コンストラクタ
     *
     * @param title ウィンドウタイトル
     * @param look  Look&Feel 指定
     */
    public DortavanWindow(String title, int look) {
        super(title);

        DPopupMessageBox.init( this ) ;

        // The look and feel is set before any child component is created, so the components added
        // below pick it up when they are built.
        setupUI(look);

        menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        // Container
        pane = getContentPane();

        // Tool bar
        toolBar = new JToolBar();
        pane.add(toolBar, BorderLayout.NORTH);

        // Main Window
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        // This runs inside the superclass constructor, so a subclass's own field initializers have
        // not run yet when its override executes.
        pane.add(createWorkplacePane(), BorderLayout.CENTER);

        // Actions are created first so that the menu, toolbar and popup hooks can reuse the same
        // Action objects.
        createActions();
        createMenu();
        createToolBar();
        createPopup();

        // self is assigned only after the hooks return, so it is still null inside them.
        self = this;

        // ウィンドウ位置・サイズ決定
        DWindowLocator.setProperSize(this);
        // Centring comes after sizing because the centre position depends on the final size.
        DWindowLocator.makeCenter(this);

    }

    /**
     * ワークスペースのコンテントを生成する
     *
     * @return JComponent
     */
    protected abstract JComponent createWorkplacePane();

    /**
     * Action 群生成
     */
    protected void createActions() {
    }

    /**
     * メニュー生成
     */
    protected void createMenu() {
    }

    /**
     * ツールバー生成
     */
    protected void createToolBar() {
    }

    /**
     * ポップアップメニュー生成
     */
    protected void createPopup() {
    }

    /**
     * LookAndFeelを設定する
     *
     * @param look Look&Feel 指定
     */
    protected void setupUI(int look) {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing this frame ends the whole JVM, not just this window.
                System.exit(0);
            }
        });
        // The popup trigger is checked on both press and release because which event counts as the
        // trigger depends on the platform.
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                if (evt.isPopupTrigger() && popup != null) {
                    popup.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }

            public void mousePressed(MouseEvent evt) {
                if (evt.isPopupTrigger() && popup != null) {
                    popup.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        });

        try {
            // For example, look = 1 selects Motif, and look = 7 takes the else branch and selects
            // Metal.
            if (look == METAL_LOOK) {
                UIManager.setLookAndFeel
                        ("javax.swing.plaf.metal.MetalLookAndFeel");
            } else if (look == MOTIF_LOOK) {
                UIManager.setLookAndFeel
                        ("javax.swing.plaf.motif.MotifLookAndFeel");
            } else
                UIManager.setLookAndFeel
                        ("javax.swing.plaf.metal.MetalLookAndFeel");
            SwingUtilities.updateComponentTreeUI(this);
        } catch (UnsupportedLookAndFeelException e) {
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }

    // メニュー用関数群

    /**
     * メニュー生成
     */
    protected JMenu addMenu(String title) {
        // Each call replaces the current menu, so later addMenuItem calls go to this new menu.
        menu = new JMenu(title);
        menuBar.add(menu);
        return menu;
    }

    /**
     * The menu is wrapped in its own JMenuBar because a JMenu placed in a toolbar needs a menu bar
     * to drop down from.
     */
    protected JMenu addMenuOnToolBar(String title ) {
        menu = new JMenu(title);
        if (toolBar == null) {
            toolBar = new JToolBar();
        }
        JMenuBar mb = new JMenuBar() ;
        mb.add( menu ) ;
        toolBar.add( mb ) ;
        return menu;
    }


    /**
     * addMenu or addMenuOnToolBar must be called first, because menu starts out null.
     */
    protected JMenuItem addMenuItem(Action act) {
        return menu.add(act);
    }

    protected JMenuItem addMenuItem(String title) {
        return menu.add(new JMenuItem(title));
    }

    protected void addMenuSeparator() {
        menu.addSeparator();
    }

    protected void addMenuListener(MenuListener listener) {
        menu.addMenuListener(listener);
    }

    //----------------------------------------------------------------
    // ツールバー用関数群
    //----------------------------------------------------------------
    protected JButton addTool(Action act, String toolTip) {
        // JToolBar.add builds a button from the Action and returns it, so the tooltip is set on
        // that button.
        JButton button = toolBar.add(act);
        button.setToolTipText(toolTip);
        return button;
    }

    protected JButton addTool(Action act) {
        return toolBar.add(act);
    }

    protected void addToolSeparator() {
        toolBar.addSeparator();
    }

    //----------------------------------------------------------------
    // ポップアップ用関数群
    //----------------------------------------------------------------
    protected JPopupMenu addPopupMenu() {
        // Each call replaces the previous popup, so items added to an earlier popup are no longer
        // shown.
        popup = new JPopupMenu();
        popup.setOpaque(true);
        popup.setLightWeightPopupEnabled(true);
        return popup;
    }

    protected JMenuItem addPopupMenuItem(Action act) {
        // With no popup created yet, this returns null instead of adding anything.
        if (popup == null)
            return null;
        return popup.add(act);
    }

    protected JMenuItem addPopupMenuItem(Action act, String toolTip) {
        if (popup == null)
            return null;
        JMenuItem mi = popup.add(act);
        mi.setToolTipText(toolTip);
        return mi;
    }

    /**
     * addPopupMenu must have been called first, because this method does not check popup for null.
     */
    protected void addPopupSeparator() {
        popup.addSeparator();
    }
}
