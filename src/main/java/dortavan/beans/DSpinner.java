/*
 * A spinner component that shows one string from an item list in a read-only text area and steps
 * through the list with two small arrow buttons on its right. Items go in through addItem, and the
 * first one added is selected at once. The arrow buttons share the SpinnerAction logic, which
 * moves the index through selectNumber and then fires the spinner's own action, but only if the
 * move succeeded. updateBounds lays out the three child parts again whenever the spinner's size
 * changes.
 */
package dortavan.beans;

import dortavan.graphics.DAlignment;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.util.Vector;

public class DSpinner extends DComponent {

    /**
     * Index into menu of the shown item, or -1 while the list is empty; addItem and selectNumber
     * keep it inside the range of menu.
     */
    private int currentNumber = -1;

    /**
     * Holds the item strings in insertion order, and duplicates are kept.
     */
    private Vector menu;

    private DStringButton viewArea;
    private DArrowButton upButton;
    private DArrowButton downButton;

    /**
     * When true, stepping past either end wraps to the other end instead of stopping.
     */
    private boolean cyclicable = false;

    public DSpinner() {
        menu = new Vector();

        viewArea = new DStringButton();
        viewArea.setValue("");
        viewArea.setForeground(DColor.black);
        viewArea.setFillColor(DColor.white);
        viewArea.setBorderStyle(DBorderStyle.INSETS);
        viewArea.setBorderWidth(1);
        // The initial layout puts the text area 100 by 20 at the spinner's position, with both
        // 20-wide buttons to its right at half the height each; updateBounds later replaces these
        // values.
        viewArea.setX(getX());
        viewArea.setY(getY());
        viewArea.setWidth(100);
        viewArea.setHeight(20);
        viewArea.setAlignment(DAlignment.LEFT);
        // The text area is locked and not operational, so the list can be changed only through the
        // buttons and the select methods.
        viewArea.setLock(true);
        viewArea.setIsOperational(false);

        upButton = new DArrowButton();
        upButton.setForeground(DColor.black);
        upButton.setBackground(DColor.lightGray);
        upButton.setBorderStyle(DBorderStyle.RAISED);
        upButton.setBorderWidth(2);
        // 上向きの矢印
        upButton.setArrowDirection(0);
        upButton.setX(viewArea.getX() + viewArea.getWidth());
        upButton.setY(viewArea.getY());
        upButton.setWidth(20);
        upButton.setHeight(viewArea.getHeight() / 2);
        upButton.setAction(new SpinnerAction());

        downButton = new DArrowButton();
        downButton.setForeground(DColor.black);
        downButton.setBackground(DColor.lightGray);
        downButton.setBorderStyle(DBorderStyle.RAISED);
        downButton.setBorderWidth(2);
        // 下向きの矢印
        downButton.setArrowDirection(1);
        downButton.setX(viewArea.getX() + viewArea.getWidth());
        downButton.setY(viewArea.getY() + viewArea.getHeight() / 2);
        downButton.setWidth(20);
        downButton.setHeight(viewArea.getHeight() / 2);
        downButton.setAction(new SpinnerAction());

        add(viewArea);
        add(downButton);
        add(upButton);
    }

    public void setCyclicable(boolean b) {
        cyclicable = b;
    }

    public boolean getCyclicable() {
        return cyclicable;
    }

    public void addItem(String item) {
        // Only the first item is selected and shown right away; later items are appended without
        // changing the selection.
        if (menu.size() == 0) {
            currentNumber = 0;
            viewArea.setValue(item);
            viewArea.redraw();
        }
        menu.addElement(item);
    }

    /**
     * 指定した位置の項目を選択状態にする．
     *
     * @param number 指定位置
     * @return boolean true: 正常終了, false: 異常終了
     */
    public boolean select(int number) {
        return selectNumber(number);
    }

    /**
     * 指定した位置の項目を選択状態にする．
     *
     * @param newNumber 指定位置
     * @return boolean true: 正常終了, false: 異常終了
     */
    public boolean selectNumber(int newNumber) {
        // An out-of-range index changes nothing and returns false; SpinnerAction relies on this to
        // stop at the ends.
        if (newNumber < 0 || newNumber >= menu.size()) {
            return false;
        }
        currentNumber = newNumber;
        viewArea.setValue((String)menu.elementAt(currentNumber));
        viewArea.redraw();
        return true;
    }

    public int getSelectedIndex() {
        return getCurrentNo();
    }

    public int getCurrentNo() {
        return currentNumber;
    }

    public String getSelectedItem() {
        return getCurrentValue();
    }

    public String getCurrentValue() {
        // Returns null only when nothing has been added.
        if (currentNumber == -1) {
            return null;
        }
        return (String)menu.elementAt(currentNumber);
    }

    public void setLock(boolean b) {
        // Passing false calls clearLock rather than unlock.
        if (b) {
            lock();
        }
        else {
            clearLock();
        }
    }

    public void lock() {
        super.lock();
        // The locking calls reach both arrow buttons but not the text area, which stays locked
        // from the constructor.
        upButton.lock();
        downButton.lock();
    }

    public void unlock() {
        super.unlock();
        upButton.unlock();
        downButton.unlock();
    }

    public void clearLock() {
        super.clearLock();
        upButton.clearLock();
        downButton.clearLock();
    }

    /**
     * 表示領域と上下ボタンを現在の大きさに合わせて配置する.
     *
     * @param dTr 変換
     */
    public void updateBounds(DTransform dTr) {
        int w = getWidth();
        int h = getHeight();
        // The buttons are 20 wide unless the spinner is narrower than 40, in which case they take
        // half the width: w=100 gives buttons 20 and text 80, while w=30 gives buttons 15 and text
        // 15.
        int sbwidth = (w < 40 ? (w / 2) : 20);
        int w2 = w - sbwidth;

        // The parts are placed from (0,0) here, not from getX()/getY() as in the constructor.
        viewArea.setX(0);
        viewArea.setY(0);
        viewArea.setWidth(w2);
        viewArea.setHeight(h);

        upButton.setX(w2);
        upButton.setY(0);
        upButton.setWidth(sbwidth);
        upButton.setHeight(h / 2);

        downButton.setX(w2);
        downButton.setY(upButton.getHeight());
        downButton.setWidth(sbwidth);
        // The down button takes whatever height remains, so an odd h=21 gives up 10 and down 11
        // starting at y=10.
        downButton.setHeight(h-downButton.getY());

        super.updateBounds(dTr);
    }

    protected boolean hasCoordinateSystem()
    {
        return true;
    }

    /**
     * The spinner paints nothing of its own.
     */
    public void draw(DortavanGraphics g) {

    }

    /**
     * One instance is attached to each arrow button, and executer tells them apart.
     */
    class SpinnerAction extends DAction {
        public void executeBody() {
            if (executer == upButton) {
                // Up moves to the previous item; with wrapping and 3 items, index 0 becomes -1 and
                // then 2.
                int newNumber = currentNumber - 1;
                if (cyclicable &&
                    menu.size() != 0 &&
                    newNumber == -1) {
                    newNumber = menu.size() - 1;
                }
                if (selectNumber(newNumber)) {
                    DSpinner.this.getAction().execute();
                }
            }
            else if (executer == downButton) {
                int newNumber = currentNumber + 1;
                if (cyclicable &&
                    menu.size() != 0 &&
                    newNumber == menu.size()) {
                    newNumber = 0;
                }
                if (selectNumber(newNumber)) {
                    DSpinner.this.getAction().execute();
                }
            }
        }
    }
}
