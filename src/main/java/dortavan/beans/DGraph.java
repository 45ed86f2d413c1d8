/*
 * Draws a multi-line graph inside the component's bounds: a background, an evenly spaced grid,
 * each data line turned into pixel points, and a draggable vertical cursor that snaps to
 * pointInterval steps. setGraphLineNumber must run first; it allocates every per-line array and
 * copies the current default ranges into them. setGraphLineData then stores one line's samples and
 * calls calculateAxis, which fills pointDataX/pointDataY from the current bounds; updateBounds
 * recomputes every line. draw paints the background and grid, then DIGITAL_GRAPH lines, then
 * SEQUENTIAL_GRAPH and STEPPED_GRAPH lines on top, then the cursor. Cursor moves made by
 * mousePressed or updateGraphData snap to a step and notify the registered CursorListeners.
 */
package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class DGraph extends DComponent {
        /**
         * Default basisType; setBasisType and the constructors store it, but no drawing or axis
         * code here reads it.
         */
        public static final int PERIOD_TYPE = 1;
        /**
         * Line types compared against lineTypes[no] in calculateAxis and draw; any other value
         * makes a line's points be computed but never drawn.
         */
        public static final int DIGITAL_GRAPH = 0;
        public static final int SEQUENTIAL_GRAPH = 1;
        public static final int STEPPED_GRAPH = 2;

        /**
         * Child component whose horizontal centre is the cursor position; the constructor adds it
         * and draw paints it last.
         */
        protected CursorLine cursorLine;

        protected int[] lineWidths;
        protected int[] lineTypes;
        protected Color[] lineColors;
        /**
         * Sample count per line; setGraphLineData sets it to 0 when the given arrays disagree in
         * length.
         */
        protected int[] dataCount;
        protected boolean[] lineDrawing;
        protected float[][] verticalData;   // 縦軸のデータ
        protected float[][] horizontalData; // 横軸のデータ
        /**
         * Per-sample skip flags; a segment from sample i to i+1 is skipped if sample i is flagged,
         * and for sequential and stepped lines also if sample i+1 is.
         */
        protected boolean[][] undrawing;
        /**
         * Pixel coordinates relative to the graph's top-left, rebuilt by calculateAxis; null after
         * refreshData, and draw skips all lines while either is null.
         */
        protected float[][] pointDataX;
        protected float[][] pointDataY;
        /**
         * Registered CursorListener objects; addCursorListener keeps out duplicates by equals.
         */
        protected Vector listeners;

        protected int basisType;

        protected boolean isUsingCursor;

        protected float[] verticalMin;
        protected float[] verticalMax;
        protected float[] horizontalMin;
        protected float[] horizontalMax;
        protected float defaultVerticalMin;
        protected float defaultVerticalMax;
        // 横グリッドのために設定する一時的なmin
        protected float verticalMinForHorizontalGrid;
        /**
         * Both this and verticalMinForHorizontalGrid must be non-NaN for draw to place horizontal
         * grid lines by this range; otherwise they are spaced evenly.
         */
        protected float verticalMaxForHorizontalGrid;

        protected float defaultHorizontalMin;
        protected float defaultHorizontalMax;
        /**
         * Cursor snap step in horizontal data units, used by updateGraphData and mousePressed to
         * round a pixel position to the nearest whole step.
         */
        protected float pointInterval;

        /**
         * Number of equal column divisions; draw paints only the interior lines, so 11 gives 10
         * lines.
         */
        protected int verticalLineNumber;
        protected int horizontalLineNumber;
        /**
         * Stays -1 until setGraphLineNumber runs; the per-line setters that check it return
         * without effect before then.
         */
        protected int lineNumber;
        /**
         * Only stored here; no shown code reads it.
         */
        protected int pointNumber;

        protected int[] horizontalGridNumber;
        protected int defaultHorizontalGridNumber;

        // defaultHorizontalMinからの相対
        protected float cursorValue;

        protected final Color DEFAULT_LINE_COLOR = Color.black;

        /**
         * Runs the no-arg defaults first so the given basisType replaces PERIOD_TYPE.
         */
        public DGraph(int basisType) {
            this();
            this.basisType = basisType;
        }

        public DGraph() {
            setFillColor(Color.white);
            lineColor = DEFAULT_LINE_COLOR;
            lineNumber = -1;

            defaultHorizontalMin = 0;
            defaultHorizontalMax = 100;
            defaultVerticalMin = 0;
            defaultVerticalMax = 100;

            // NaN means no explicit grid range has been set.
            verticalMinForHorizontalGrid = Float.NaN;
            verticalMaxForHorizontalGrid = Float.NaN;

            basisType = PERIOD_TYPE;

            listeners = new Vector();
            // Must be false here so the setIsUsingCursor(true) call below sees a state change and
            // also calls setIsOperational(true).
            isUsingCursor = false;

            cursorLine = new CursorLine();
            cursorLine.setCursorLineColor(Color.red);
            cursorLine.setCursorLineWidth(2);
            setIsUsingCursor(true);

            cursorValue = 0;
            // The cursor line becomes a child so it takes part in the component tree; setHeight
            // keeps its height equal to the graph's.
            add(cursorLine);
        }

        /**カーソルが移動するごとに呼び出されるリスナーを登録する
         *
         *@param listener リスナー
         */
        public void addCursorListener(CursorListener listener) {
            // Re-adding a listener already present is ignored, so it is notified once per cursor
            // move.
            if (listeners.contains(listener)) return;
            listeners.addElement(listener);
        }

        /**カーソルが移動するごとに呼び出されるリスナーをはずす．
         *
         *@param listener リスナー
         */
        public void removeCursorListener(CursorListener listener) {
            listeners.removeElement(listener);
        }

        public void setHeight(int val) {
            super.setHeight(val);
            // Keeps the cursor line as tall as the graph, because CursorLine.draw spans its own
            // height.
            cursorLine.setHeight(val);
        }

        /**カーソル線の色を変える.
         *
         */
        public void setCursorLineColor(Color val) {
            // Ignored while the cursor is disabled, so a color set then is lost.
            if (isUsingCursor) cursorLine.setCursorLineColor(val);
        }

        /**縦軸のデフォルトの最小値を決定.
         *
         */
        public void setDefaultVerticalMin(float val){
            // Affects lines only when setGraphLineNumber next copies the defaults, but the cursor
            // mapping reads it directly.
            defaultVerticalMin = val;
        }

        /**縦軸のデフォルトの最大値を決定.
         *
         */
        public void setDefaultVerticalMax(float val){
            defaultVerticalMax = val;
        }

        /**横軸のデフォルトの最小値を決定.
         *
         */
        public void setDefaultHorizontalMin(float val){
            defaultHorizontalMin = val;
        }

        /**横軸のデフォルトの最大値を決定.
         *
         */
        public void setDefaultHorizontalMax(float val){
            defaultHorizontalMax = val;
        }

        /**縦軸の最小値を決定.
         *
         */
        public void setVerticalMin(int no, float given) {
            // Unlike the color, width and drawing setters, there is no index check here; the value
            // is applied at the next calculateAxis.
            verticalMin[no] = given;
        }

        /**縦軸の最大値を決定.
         *
         */
        public void setVerticalMax(int no, float given) {
            verticalMax[no] = given;
        }

        /**横グリッド用の縦軸の最小値を決定.
         *
         */
        public void setVerticalMinForHorizontalGrid(float val){
            verticalMinForHorizontalGrid = val;
        }

        public void setVerticalMaxForHorizontalGrid(float val){
            verticalMaxForHorizontalGrid = val;
        }

        /**横軸の最小値を決定.
         *
         */
        public void setHorizontalMin(int no, float given) {
            horizontalMin[no] = given;
        }

        /**横軸の最大値を決定.
         *
         */
        public void setHorizontalMax(int no, float given) {
            horizontalMax[no] = given;
        }

        /**縦線の数を決める
         *縦線10本にするなら11.
         *
         */
        public void setVerticalLineNumber(int val) {
            // With width 550 and 11, draw places lines at x = 50, 100, ..., 500.
            verticalLineNumber = val;
        }

        /**横線の数を決める
         *横線10本にするなら11.
         *
         */
        public void setHorizontalLineNumber(int val) {
            horizontalLineNumber = val;
        }

        /**横方向の目盛の数を決める．no.line の横方向の目盛
         */
        public void setHorizontalGridNumber(int no, int val) {
            horizontalGridNumber[no] = val;
        }

        /**横方向の目盛のデフォルトの数を設定
         */
        public void setDefaultHorizontalGridNumber(int val) {
            defaultHorizontalGridNumber = val;
        }

        /**基準点のtypeを設定.
         *
         */
        public void setBasisType(int type) {
            basisType = type;
        }

        /**カーソルの位置を値で設定する.
         *
         */
        public void setCursorValue(float val) {
            if (isUsingCursor) {
                // The offset is taken from defaultHorizontalMin and clamped to the span. Example:
                // range 0..100, width 400, val 25 gives offset 25 and a cursor centre at x = 400 *
                // 0.25 = 100.
                cursorValue = val - defaultHorizontalMin;
                if (val < 0) cursorValue = 0;
                else if (defaultHorizontalMax - defaultHorizontalMin < cursorValue) {
                    cursorValue = defaultHorizontalMax - defaultHorizontalMin;
                }
                cursorLine.setX((int)(getWidth() * (cursorValue / (defaultHorizontalMax - defaultHorizontalMin))));
            }
        }

        /** カーソルの値を取得する.
         *
         */
        public float getCursorValue() {
            // Adds defaultHorizontalMin back to the stored value.
            return cursorValue + defaultHorizontalMin;
        }

        /**グラフの線の数 ここに入れる数で折れ線や棒の数が確定.
         *
         */
        public void setGraphLineNumber(int num) {
            // Values below 1 are ignored and keep the previous arrays; otherwise every per-line
            // setting and data set made before is discarded.
            if (num < 1) return;
            lineNumber = num;
            lineColors = new Color[lineNumber];
            lineWidths = new int[lineNumber];
            lineTypes = new int[lineNumber];
            lineDrawing = new boolean[lineNumber];
            dataCount = new int[lineNumber];

            verticalMin = new float[lineNumber];
            verticalMax = new float[lineNumber];
            horizontalMin = new float[lineNumber];
            horizontalMax = new float[lineNumber];

            // Zero-length rows let draw and calculateAxis run before any data arrives without
            // finding points to draw.
            undrawing = new boolean[lineNumber][0];
            verticalData = new float[lineNumber][0];
            horizontalData = new float[lineNumber][0];
            pointDataX = new float[lineNumber][0];
            pointDataY = new float[lineNumber][0];

            for (int i = 0;i < lineNumber; i++){
                lineColors[i] = Color.black;
                lineWidths[i] = 1;
                // 1 is SEQUENTIAL_GRAPH, so new lines draw as polylines unless setGraphLineType
                // changes them.
                lineTypes[i] = 1;
                // The defaults are copied, so changing them afterwards leaves existing lines'
                // ranges unchanged until setGraphLineNumber runs again.
                verticalMin[i] = defaultVerticalMin;
                verticalMax[i] = defaultVerticalMax;
                horizontalMin[i] = defaultHorizontalMin;
                horizontalMax[i] = defaultHorizontalMax;
            }
        }

        public void setPointInterval(float val) {
            pointInterval = val;
        }

        /**それぞれの線の色を設定.
         *
         */
        public void setGraphLineColor(int no, Color given) {
            // An out-of-range index or an unallocated graph is silently ignored.
            if (no < 0 || lineNumber == -1 || no >= lineNumber) return;
            lineColors[no] = given;
        }

        /**それぞれの線の太さを設定.
         *
         */
        public void setGraphLineWidth(int no, int w) {
            if (no < 0 || lineNumber == -1 || no >= lineNumber) return;
            lineWidths[no] = w;
        }

        /**それぞれの線を描くか決定.
         *
         */
        public void setGraphLineDrawing(int no, boolean b) {
            // lineDrawing starts false for each line, and setGraphLineData never sets it, so this
            // must be called with true for a line to appear.
            if (no < 0 || lineNumber == -1 || no >= lineNumber) return;
            lineDrawing[no] = b;
        }

        /**それぞれのデータを設定.
         *
         */
        public void setGraphLineData(int no, int count, boolean[] undrawing, float[] horizontal, float vertical[]) {
            if (no < 0 || lineNumber == -1 || no >= lineNumber) return;
            // The caller's arrays are kept by reference, not copied, so later changes to them show
            // after the next calculateAxis.
            dataCount[no] = count;
            this.undrawing[no] = undrawing;
            this.horizontalData[no] = horizontal;
            this.verticalData[no] = vertical;

            // On a length mismatch the arrays stay stored, but the line is hidden and its count
            // set to 0 until valid data is given.
            if (undrawing.length != count ||
                horizontal.length != count ||
                vertical.length != count) {
                DMsg.warn(true, "[DGraph.setGraphLineData] データが不足しています.  no : " + no + ", undrawing number : " + undrawing.length + ", x number : " + horizontal.length + ", y number : " + vertical.length + " (need number : " + count + ")");
                lineDrawing[no] = false;
                dataCount[no] = 0;
            } else {
                // Points are computed from the current bounds, so the graph should already have
                // its size when data is set.
                calculateAxis(no);
            }
        }

        /** カーソル線の位置からcursorValueを更新し, CursorListenerに通知する.
         */
        public void updateGraphData() {

            // Snaps the cursor line's pixel x to the nearest step. Example: range 0..100, width
            // 400, step 5, line x 130 gives value 6.5; the fraction 0.5 is not below 0.5, so it
            // rounds to 7 and cursorValue becomes 35.
            float width = defaultHorizontalMax - defaultHorizontalMin;
            double value = (width * cursorLine.getLineX() / getWidth()) / pointInterval;
            int intValue = (value - (int)value < 0.5) ? (int)value : (int)value + 1;
            // The result is clamped to step 0 through the last whole step, e.g. 100 / 5 = 20.
            if (intValue < 0) intValue = 0;
            else if (intValue > (int) (width / pointInterval)) {
                intValue = (int) (width / pointInterval);
            }
            cursorValue = defaultHorizontalMin + (intValue * pointInterval);

            // Listeners hear about the change only while the cursor is enabled.
            if (isUsingCursor) {
                for (int i = 0; i < listeners.size(); i++) {
                    ((CursorListener)listeners.elementAt(i)).notifyCursorChanged();
                }
            }

        }

        public void calculateAxis(int no) {

            Rectangle r = getOriginalBounds();
            // After refreshData, fresh empty outer arrays are made and only this line's row is
            // filled; other lines stay empty until recomputed.
            if (pointDataX == null || pointDataY == null) {
                pointDataX = new float[lineNumber][0];
                pointDataY = new float[lineNumber][0];
            }
            if (lineTypes[no] == DIGITAL_GRAPH) {
                pointDataX[no] = new float[dataCount[no]];
                pointDataY[no] = new float[dataCount[no]];
                // Digital lines get a fixed row each. Example: height 210, lineWidth 10, three
                // lines give rows at y = 50, 100 and 150.
                float y = (float)(r.height - lineWidth)*(no + 1)/(lineNumber + 1);    // no.dataNumberのhorizontalDataのy軸の値
                for (int i = 0; i < dataCount[no]; i++) {
                    // Linear map of the data range onto the width, e.g. 25 in 0..100 over width
                    // 400 gives x = 100.
                    pointDataX[no][i] = r.width * (horizontalData[no][i] - horizontalMin[no]) / (horizontalMax[no] - horizontalMin[no]);
                    pointDataY[no][i] = y;
                }
            } else {
                pointDataX[no] = new float[dataCount[no]];
                pointDataY[no] = new float[dataCount[no]];
                for (int i = 0; i < dataCount[no]; i++) {
                    int width = r.width;
                    pointDataX[no][i] = width * (horizontalData[no][i] - horizontalMin[no]) / (horizontalMax[no] - horizontalMin[no]);
                    float maxHeight = (float)(r.height - lineWidth);
                    // Screen y grows downward, so verticalMin maps to maxHeight (the bottom) and
                    // verticalMax to 0.
                    float y = maxHeight - maxHeight * (verticalData[no][i] - verticalMin[no]) / (verticalMax[no] - verticalMin[no]);
                    // Values within one pixel outside the area are pulled to -1 or maxHeight, so
                    // rounding does not push the line past the bottom edge.
                    if (y < 0 && y > -1) y = -1;
                    else if (y > maxHeight && y < maxHeight + 1) y = maxHeight; // 線が下線の高さを超えないように

                    // intの範囲に収める
                    if (y > Integer.MAX_VALUE) pointDataY[no][i] = Integer.MAX_VALUE;
                    else if (y < Integer.MIN_VALUE) pointDataY[no][i] = Integer.MIN_VALUE;
                    else pointDataY[no][i] = (int)y;
                }
            }
        }

        public void setGraphLineType(int no, int type) {
            if (no < 0 || lineNumber == -1 || no >= lineNumber) return;
            lineTypes[no] = type;
        }

        public void setPointNumber(int count) {
            this.pointNumber = count;
        }

        public void setIsUsingCursor(boolean b) {
            // Acts only on a real change, turning the component's operational state on or off with
            // the cursor.
            if (b == true && isUsingCursor == false) {
                setIsOperational(true);
                isUsingCursor = b;
            } else if (b == false && isUsingCursor == true) {
                setIsOperational(false);
                isUsingCursor = b;
            }
        }

        // 計算済みの点データを破棄する
        public void refreshData() {
            // Nothing is drawn until calculateAxis rebuilds the arrays, through setGraphLineData
            // or updateBounds.
            pointDataX = null;
            pointDataY = null;
        }

        public void updateBounds(DTransform trans){
            // Recomputes every line's points before the superclass updates bounds; the loop does
            // not run while lineNumber is -1.
            for (int i = 0; i < lineNumber; i++){
                calculateAxis(i);
            }
            super.updateBounds(trans);
        }

        protected boolean hasCoordinateSystem() { return true; }
        public boolean isVariant() { return true; }

        public void draw(DortavanGraphics paintEnv) {
            Rectangle r = getOriginalBounds();

            // The background is filled with the component's own pens before the grid and lines are
            // drawn over it.
            paintEnv.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
            paintEnv.setFillPen(fillColor, fillStyle, fillBackground);
            paintEnv.fillRect(r);

            Graphics g = paintEnv.getGraphics();

            int originX = r.x;                  // 左上のx軸の値
            int originY = r.y;                  // 左上のy軸の値
            int verticalLength = r.width;       // 描画領域の幅
            // Here verticalLength holds the width and horizontalLength the usable height, the
            // height less the border line width.
            int horizontalLength = r.height - lineWidth;     // 描画領域の高さ(線幅を除く)

            int minClipX = r.width;             // クリップ領域の幅
            int minClipY = r.height;            // クリップ領域の高さ

            // All later coordinates are relative to the graph's top-left; the last statement of
            // draw undoes this shift.
            g.translate(originX, originY);

            Rectangle clip = g.getClipBounds();
            Rectangle realClip = new Rectangle(0, 0, minClipX, minClipY);
            // Line segments and grid are clipped to the graph rectangle, intersected with any
            // existing clip.
            g.setClip(realClip.intersection(clip));

            int k;
            for (int i = 1; i < verticalLineNumber; i++) {
                // Integer division; width 400 with 4 divisions puts lines at 100, 200 and 300.
                k = i * verticalLength / verticalLineNumber;
                paintEnv.drawLine(k, horizontalLength, k, 0);
            }

            for (int i = 1; i < horizontalLineNumber; i++) {

                if (!Float.isNaN(verticalMaxForHorizontalGrid) && !Float.isNaN(verticalMinForHorizontalGrid)) {
                    float v_max = verticalMaxForHorizontalGrid;
                    float v_min = verticalMinForHorizontalGrid;
                    // Places each row by the explicit range, shifted up by lineWidth. Example:
                    // range 0..50, five divisions, height 200, lineWidth 0 gives row 1 at 200 -
                    // 200 * 10 / 50 = 160.
                    k = -lineWidth + (int)(horizontalLength - horizontalLength * (v_max * i / horizontalLineNumber - v_min) / (v_max - v_min));
                } else {
                    // Even spacing from the bottom, e.g. height 200, 4 divisions, lineWidth 0 give
                    // rows at 150, 100 and 50.
                    k = -lineWidth + (horizontalLength - horizontalLength * i / horizontalLineNumber);
                }

                paintEnv.drawLine(0, k, verticalLength, k);
            }

            ////////////////////////////////////////
            // エレベータ型のグラフの描画
            for (int no = 0; pointDataX != null && pointDataY != null && no < lineNumber; no++) {
                if (lineDrawing[no] == true && pointDataX[no].length >= 1 && pointDataY[no].length >= 1) {
                    int type = lineTypes[no];
                    if (type == DIGITAL_GRAPH) {
                        for (int i = 0; i < pointDataX[no].length - 1; i++) {
                            if (undrawing[no][i] == false) {
                                // The level comes from the segment's end sample: 1 draws a
                                // 10-pixel bar raised 4 pixels, 0 draws a 1-pixel line on the row,
                                // and any other value draws nothing.
                                if (verticalData[no][i+1] == 1){
                                    paintEnv.setLinePen(lineColors[no], 10, lineStyle, lineCapStyle, jointStyle);
                                    paintEnv.drawLine((int)pointDataX[no][i], (int)pointDataY[no][i] - 4,
                                                       (int)pointDataX[no][i+1], (int)pointDataY[no][i+1] - 4);
                                } else if (verticalData[no][i+1] == 0){
                                    paintEnv.setLinePen(lineColors[no], 1, lineStyle, lineCapStyle, jointStyle);
                                    paintEnv.drawLine((int)pointDataX[no][i], (int)pointDataY[no][i],
                                                       (int)pointDataX[no][i+1], (int)pointDataY[no][i+1]);
                                }
                            }
                        }
                    }
                }
            }

            ////////////////////////////////////////
            // 折れ線グラフ・階段グラフの描画
            for (int no = 0; pointDataX != null && pointDataY != null && no < lineNumber; no++) {
                if (lineDrawing[no] == true && pointDataX[no].length >= 1 && pointDataY[no].length >= 1) {
                    int type = lineTypes[no];
                    if (type == SEQUENTIAL_GRAPH) {
                        int maxHeight = r.height - lineWidth;
                        paintEnv.setLinePen(lineColors[no], lineWidths[no], lineStyle, lineCapStyle, jointStyle);

                        for (int i = 0; i < pointDataX[no].length - 1; i++) {
                            if (undrawing[no][i] == false && undrawing[no][i+1] == false) {
                                // Slope and intercept of the segment in pixels, used to find where
                                // it crosses the top cutoff (-2 * lineWidth) or the bottom
                                // (maxHeight).
                                double m = (pointDataY[no][i+1] - pointDataY[no][i])/(pointDataX[no][i+1] - pointDataX[no][i]);
                                double p = pointDataY[no][i] - m * pointDataX[no][i];

                                // The top cutoff sits 2 * lineWidth above the area, so points just
                                // above the edge are drawn as they are.
                                if (pointDataY[no][i] < -lineWidth * 2) {   // グラフが上にあり，画面から消えるとき
                                    int x1 = (int)((-lineWidth * 2 - p)/m);
                                    int y1 = -lineWidth * 2;
                                    // When both ends lie beyond the same edge nothing is drawn;
                                    // when they lie beyond opposite edges only the part between
                                    // the two crossings is drawn.
                                    if (pointDataY[no][i+1] > maxHeight) {
                                        paintEnv.drawLine(x1, y1, (int)((maxHeight - p)/m), maxHeight);
                                    } else if (pointDataY[no][i+1] < -lineWidth * 2) {
                                        // nothing
                                    } else {
                                        paintEnv.drawLine(x1, y1, (int)pointDataX[no][i+1], (int)pointDataY[no][i+1]);
                                    }
                                } else if (pointDataY[no][i] > maxHeight) { // グラフが下にあり，画面から消えるとき
                                    // Start point lies below the bottom, so the segment starts
                                    // where it crosses maxHeight.
                                    int x2 = (int)((maxHeight - p)/m);
                                    int y2 = maxHeight;
                                    if (pointDataY[no][i+1] > maxHeight) {
                                        // nothing
                                    } else if (pointDataY[no][i+1] < -lineWidth * 2) {
                                        paintEnv.drawLine(x2, y2, (int)((-lineWidth * 2 - p)/m), -lineWidth*2);
                                    } else {
                                        paintEnv.drawLine(x2, y2, (int)pointDataX[no][i+1], (int)pointDataY[no][i+1]);
                                    }
                                } else {    // グラフが表示画面内にあるとき
                                    int x1 = (int)pointDataX[no][i];
                                    int y1 = (int)pointDataY[no][i];
                                    // Start is inside, so only the end is moved to its edge
                                    // crossing when it lies outside.
                                    if (pointDataY[no][i+1] > maxHeight) {
                                        paintEnv.drawLine(x1, y1, (int)((maxHeight - p)/m), maxHeight);
                                    } else if (pointDataY[no][i+1] < -lineWidth * 2) {
                                        paintEnv.drawLine(x1, y1, (int)((-lineWidth * 2 - p)/m), -lineWidth * 2);
                                    } else {    // 直線的
                                        paintEnv.drawLine(x1, y1, (int)pointDataX[no][i+1], (int)pointDataY[no][i+1]);
                                    }
                                }
                            }
                        }
                    } else if (type == STEPPED_GRAPH) {
                        int maxHeight = r.height - lineWidth;
                        paintEnv.setLinePen(lineColors[no], lineWidths[no], lineStyle, lineCapStyle, jointStyle);

                        for (int i = 0; i < pointDataX[no].length - 1; i++) {
                            if (undrawing[no][i] == false && undrawing[no][i+1] == false) {

                            // Each step is a vertical rise at x[i] to the next level, then a
                            // horizontal run to x[i+1]. When the start is above the cutoff, the
                            // rise starts from the cutoff.
                            if (pointDataY[no][i] < -lineWidth * 2) {  // グラフが上にあり，画面から消えるとき
                                int x1 = (int)pointDataX[no][i];
                                int y1 = -lineWidth * 2;
                                int x2 = x1;
                                if (pointDataY[no][i+1] > maxHeight) {
                                    // When the next level is off-screen only the vertical part is
                                    // drawn; the horizontal run is left out.
                                    paintEnv.drawLine(x1, y1, x2, maxHeight);
                                } else if (pointDataY[no][i+1] < -lineWidth * 2) {
                                    // nothing;
                                } else {
                                    int y2 = (int)pointDataY[no][i+1];
                                    paintEnv.drawLine(x1, y1, x2, y2);
                                    paintEnv.drawLine(x2, y2, (int)pointDataX[no][i+1], y2);
                                }
                            } else if (pointDataY[no][i] > maxHeight) { // グラフが下にあり，画面から消えるとき
                                // Start point lies below the bottom, so the rise starts at
                                // maxHeight.
                                int x1 = (int)pointDataX[no][i];
                                int y1 = maxHeight;
                                int x2 = x1;
                                if (pointDataY[no][i+1] > maxHeight) {
                                    // nothing
                                } else if (pointDataY[no][i+1] < -lineWidth * 2) {
                                    paintEnv.drawLine(x1, y1, x2, -lineWidth * 2);
                                } else {
                                    int y2 = (int)pointDataY[no][i+1];
                                    paintEnv.drawLine(x1, y1, x2, y2);
                                    paintEnv.drawLine(x2, y2, (int)pointDataX[no][i+1], y2);
                                }
                            } else {    // グラフが表示画面内にあるとき
                                int x1 = (int)pointDataX[no][i];
                                int y1 = (int)pointDataY[no][i];
                                int x2 = x1;
                                int y2;
                                if (pointDataY[no][i+1] > maxHeight) {
                                    paintEnv.drawLine(x1, y1, x2, maxHeight);
                                } else if (pointDataY[no][i+1] < -lineWidth * 2) {
                                    paintEnv.drawLine(x1, y1, x2, -lineWidth * 2);
                                } else if (pointDataY[no][i] == pointDataY[no][i+1]) {
                                    paintEnv.drawLine(x1, y1, (int)pointDataX[no][i+1], y1);
                                } else {
                                    y2 = (int)pointDataY[no][i+1];
                                    paintEnv.drawLine(x1, y1, x2, y2);
                                    paintEnv.drawLine(x2, y2, (int)pointDataX[no][i+1], y2);
                                }
                            }
                            }
                        }
                    }
                }
            }

            // The clip is restored before the cursor is drawn, so the cursor is not limited to the
            // graph rectangle.
            g.setClip(clip);

            // Drawn while the origin is still shifted, so its coordinates are relative to the
            // graph.
            if (isUsingCursor) cursorLine.draw(paintEnv);

            g.translate(-originX, -originY);
        }

        /**マウスのボタンが押されたとき, クリック位置に一番近い点にカーソルを移動する.
         */
        protected void mousePressed(MouseEvent evt) {

            // Snaps the click to the nearest step the same way as updateGraphData.
            float width = defaultHorizontalMax - defaultHorizontalMin;
            int componentWidth = getWidth();
            double value = width * evt.getX() / componentWidth / pointInterval;
            int intValue = (value - (int)value < 0.5) ? (int)value : (int)value + 1;

            if (intValue < 0) intValue = 0;
            else if (intValue > (int) (width / pointInterval)) {
                intValue = (int) (width / pointInterval);
            }

            cursorValue = defaultHorizontalMin + (intValue * pointInterval);

            int k;
            // Maps the snapped step back to pixels so the line sits exactly on it. Example: range
            // 0..100, width 400, step 5, click at x 130 gives step 7, cursorValue 35 and k = 400 *
            // 7 * 5 / 100 = 140.
            k = (int)(componentWidth * intValue * pointInterval / width);
            cursorLine.setX(k);

            // The sheet's bounds are refreshed and the sheet redrawn before listeners run. Unlike
            // updateGraphData, listeners are notified whether or not the cursor is enabled.
            getSheet().updateBounds(null);
            getSheet().redraw();
            for (int i = 0; i < listeners.size(); i++) {
                ((CursorListener)listeners.elementAt(i)).notifyCursorChanged();
            }
        }

        // Inner class
        public class CursorLine extends DComponent {

            Color cursorColor;
            int cursorWidth;

            public CursorLine() {
                cursorColor = Color.red;
                cursorWidth = 2;
                setWidth(30);
                setX(0);
                setY(0);
            }

            public void setX(int val) {
                // Converts a centre x to the left edge, e.g. setX(100) on a 30-pixel component
                // stores a left edge of 85.
                super.setX(val - getWidth()/2);
            }

            public int getLineX() {
                // Inverse of setX: left edge plus half the width gives back the centre.
                return super.getX() + (getWidth() / 2);
            }

            public void setCursorLineColor(Color val) {
                cursorColor = val;
            }

            public void setCursorLineWidth(int val) {
                cursorWidth = val;
            }

            public void draw(DortavanGraphics paintEnv) {

                paintEnv.setLinePen(cursorColor, cursorWidth, lineStyle, lineCapStyle, jointStyle);
                // Draws a vertical line at the centre from -cursorWidth/2 to height -
                // cursorWidth/2, shifting it up by half the pen width.
                paintEnv.drawLine(getX() + (getWidth() / 2), -cursorWidth / 2,
                                    getX() + (getWidth() / 2), getHeight() - cursorWidth / 2);
            }
        }
}
