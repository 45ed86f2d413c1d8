/*
 * Builds a trend chart as an AWT panel whose DSheet holds a DGraph, value labels along the left
 * axis, time labels under the plot, four arrow buttons and two scrollbars, and keeps them in step
 * with a DTrendModel and an array of DTrendDataElement. The visible time window starts at
 * visibleBegin and spans getCorrespondVisiblePeriod milliseconds. setTimeData clamps that start
 * into allBegin..allEnd, syncs the horizontal scrollbar and calls checkGraphProperty, which pushes
 * scaled series into the graph and rewrites both label rows. The vertical scrollbar picks a slice
 * of each element's minimum-to-maximum range, and setActiveNumber switches the labels to one
 * element's range, unit, decimals and color. Arrow buttons, horizontal scrolling and
 * setVisiblePeriod all move the window through setVisibleBegin, so one clamping rule covers them;
 * a visibleBegin of -1 marks a window not yet positioned, the state getDSheet returns the sheet
 * in.
 */
package dortavan.beans.trend;

import dortavan.beans.CursorListener;
import dortavan.beans.DAction;
import dortavan.beans.DAdjustable;
import dortavan.beans.DAdjustmentEvent;
import dortavan.beans.DAdjustmentListener;
import dortavan.beans.DArrowButton;
import dortavan.beans.DGraph;
import dortavan.beans.DLine;
import dortavan.beans.DRealButton;
import dortavan.beans.DScrollbar;
import dortavan.beans.DSheet;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.DStringButton;
import dortavan.beans.DWatchButton;
import dortavan.graphics.DAlignment;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.net.client.DTrendDataElement;
import dortavan.net.client.DTrendModel;
import dortavan.net.client.TrendListener;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;
import java.util.Vector;

/**
 * 表示機能とUI機能を統合するクラスです.<br>
 * トレンドグラフで構成されています.
 *
 */
public class DTrendGraph extends Panel
				   implements TrendListener, CursorListener, DAdjustmentListener{

	/**
	 * メニューモードのとき
	 */
	public static final int MENU_MODE = 0;

	/**
	 * 編集モードのとき
	 */
	public static final int EDIT_MODE = 1;

	/**
	 * スケール用フォント
	 */
	protected final static Font SCALE_FONT = new Font("Scale", Font.PLAIN, 10);

	/**
	 * シート
	 */
	protected MySheet sheet;

	/**
	 * 表示範囲を1画面分進めるボタン
	 */
	protected DArrowButton doubleUpButton;

	/**
	 * 表示範囲を1画面分戻すボタン
	 */
	protected DArrowButton doubleDownButton;

	/**
	 * 表示範囲を1目盛り分進めるボタン
	 */
	protected DArrowButton upButton;

	/**
	 * 表示範囲を1目盛り分戻すボタン
	 */
	protected DArrowButton downButton;

	/**
	 * グラフ.
	 */
	protected DGraph graph;

	/**
	 * ボタン
	 */
	protected DRealButton[] valueButton;

	/**
	 * ボタン
	 */
	protected DWatchButton yearButton;

	/**
	 * ボタン
	 */
	protected DWatchButton[] timeButton;


	/**
	 * 文字列ボタン.
	 */
	protected DStringButton scaleArea;

	/**
	 * 目盛りの線
	 */
	protected DLine line;

	/**
	 * DTrendDataElement
	 */
	protected DTrendDataElement[] dataElements;

	/**
	 * 水平スクロールバー.
	 */
	protected DScrollbar horizontalScrollbar;

	/**
	 * 垂直スクロールバー.
	 */
	protected DScrollbar verticalScrollbar;

	/**
	 * TrendModel
	 */
	protected DTrendModel model;

	/**
	 * アクションリスナー
	 */
	protected Vector listeners = new Vector();

	/**
	 * カーソルリスナー
	 */
	protected Vector cursorListeners = new Vector();

	/**
	 * データの始まりの時間
	 */
	protected long allBegin = 0;

	/**
	 * データの終わりの時間
	 */
	protected long allEnd = 0;

	/**
	 * 水平の目盛り数
	 */
	protected int horizontalLineNumber = 6;

	/**
	 * 垂直の目盛り数
	 */
	protected int verticalLineNumber = 5;

	/**
	 * 選択の状態
	 */
	protected boolean selecting = false;

	/**
	 * アクティブの数
	 */
	protected int activeNumber = 0;

	/**
	 * 表示開始時間
	 */
	protected long visibleBegin = -1;

	/**
	 * DataElementの数
	 */
	protected int dataElementNumber = 0;

	/**
	 * メインの倍率
	 */
	protected double displayScale = 100;

	/**
	 * 横の倍率
	 */
	protected double visibleScale = 100;

	/**
	 * 画面更新タイプ
	 */
	protected int updateType;

	/**
	 * 既知周期
	 */
	protected long period;

	/**
	 * プロット数
	 */
	protected int protNumber = 36;

	/**
	 * カラー
	 */
	protected Color[] colorValues;

	/**
	 * 色の名前
	 */
	protected String[] colorNames;

	/**
	 * ロック状態
	 */
	protected boolean locking = false;

	/**
	 * ボタンの大きさです
	 */
	protected int length = 12;

	/**
	 * そのDataElementを表示するか
	 */
	protected boolean[] dataElementsVisible;

	/**
	 * 縦軸の既定の最小値
	 */
	protected int DEFAULT_MIN = 0;

	/**
	 * 縦軸の既定の最大値
	 */
	protected int DEFAULT_MAX = 100;

	/**
	 * Holds the DTrendGraphListener objects informed by the no-argument notifyModelChanged;
	 * separate from listeners, which holds action listeners, and from cursorListeners.
	 */
	Vector listener = new Vector();



	/**
	 * DTrendコンストラクタ
	 *
	 */
	public DTrendGraph() {
		// DSheet 生成
		horizontalLineNumber = 5;
		// These counts replace the field initializers and must be set before initTimeButton and
		// initScaleButton run, because both size their label arrays from them: 5 value intervals
		// give 6 value labels, 6 time intervals give 7 time labels.
		verticalLineNumber = 6;
		// Default geometry is 800 by 400; every child below is placed from these sheet sizes, and
		// MySheet.updateBounds recomputes the positions through sheet_updateBounds when the sheet
		// is resized.
		sheet = new MySheet();
		sheet.setName("TrendGraph");

		// DProperty 初期化
		sheet.setX(0);
		sheet.setY(0);
		sheet.setWidth(800);
		sheet.setHeight(400);
		sheet.setGeometryPolicy(0);
		sheet.setBorder(-1);
		sheet.setBorderColor(DColor.transparent);
		sheet.setBorderStyle(DBorderStyle.PLAIN);
		sheet.setBackground(Color.white);
		sheet.setFont(null);
		sheet.setForeground(DColor.transparent);
		sheet.setMarginWidth(0);
		sheet.setMarginHeight(0);

		// DSheetProperty 初期化
		sheet.setSheetName("トレンドグラフ画面");
		sheet.setSheetID(1);
		sheet.setAbbrev("NULL_STRING");
		sheet.setPicture("NULL_STRING");
		sheet.setWriterName("NULL_STRING");
		sheet.setCheckerName("NULL_STRING");
		sheet.setCreateTime(0);
		sheet.setModifiedTime(0);
		sheet.setFileID("NULL_STRING");
		sheet.setCanShared(1);

		// Button 生成, 初期化
		doubleDownButton = new DArrowButton();
		doubleDownButton.setForeground(DColor.black);
		doubleDownButton.setBackground(DColor.lightGray);
		doubleDownButton.setBorderStyle(DBorderStyle.RAISED);
		doubleDownButton.setBorderWidth(2);
		doubleDownButton.setArrowDirection(6);
		doubleDownButton.setX(10);
		doubleDownButton.setY(sheet.getHeight() - 40);
		doubleDownButton.setWidth(30);
		doubleDownButton.setHeight(30);
		doubleDownButton.setAction(new DTrendGraphAction());
		sheet.setKid(doubleDownButton);

		downButton = new DArrowButton();
		downButton.setForeground(DColor.black);
		downButton.setBackground(DColor.lightGray);
		downButton.setBorderStyle(DBorderStyle.RAISED);
		downButton.setBorderWidth(2);
		downButton.setArrowDirection(2);
		downButton.setX(50);
		downButton.setY(sheet.getHeight() - 40);
		downButton.setWidth(30);
		downButton.setHeight(30);
		downButton.setAction(new DTrendGraphAction());
		sheet.setKid(downButton);

		upButton = new DArrowButton();
		upButton.setForeground(DColor.black);
		upButton.setBackground(DColor.lightGray);
		upButton.setBorderStyle(DBorderStyle.RAISED);
		upButton.setBorderWidth(2);
		upButton.setArrowDirection(3);
		upButton.setX(sheet.getWidth() - 80);
		upButton.setY(sheet.getHeight() - 40);
		upButton.setWidth(30);
		upButton.setHeight(30);
		upButton.setAction(new DTrendGraphAction());
		sheet.setKid(upButton);


		doubleUpButton = new DArrowButton();
		doubleUpButton.setForeground(DColor.black);
		doubleUpButton.setBackground(DColor.lightGray);
		doubleUpButton.setBorderStyle(DBorderStyle.RAISED);
		doubleUpButton.setBorderWidth(2);
		doubleUpButton.setArrowDirection(7);
		doubleUpButton.setX(sheet.getWidth() - 40);
		doubleUpButton.setY(sheet.getHeight() - 40);
		doubleUpButton.setWidth(30);
		doubleUpButton.setHeight(30);
		doubleUpButton.setAction(new DTrendGraphAction());
		sheet.setKid(doubleUpButton);

		// Scrollbar 初期化
		horizontalScrollbar =
			new DScrollbar(0);
		horizontalScrollbar.setX(90);
		horizontalScrollbar.setY(sheet.getHeight() - 30);
		horizontalScrollbar.setWidth(sheet.getWidth() - 180);
		horizontalScrollbar.setHeight(20);
		horizontalScrollbar.addDAdjustmentListener(this);
		sheet.setKid(horizontalScrollbar);

		verticalScrollbar =
			new DScrollbar(1);
		verticalScrollbar.setX(sheet.getWidth() - 45);
		verticalScrollbar.setY(0);
		verticalScrollbar.setWidth(20);
		verticalScrollbar.setHeight(sheet.getHeight() - 50);
		verticalScrollbar.addDAdjustmentListener(this);
		sheet.setKid(verticalScrollbar);

		yearButton = new DWatchButton();
		yearButton.setForeground(DColor.black);
		yearButton.setBackground(Color.white);
		yearButton.setBorderStyle(DBorderStyle.PLAIN);
		yearButton.setFillColor(Color.white);
		yearButton.setBorderWidth(0);
		yearButton.setFont(null);
		yearButton.setAlignment(DAlignment.LEFT);
		yearButton.setX(10);
		yearButton.setY(horizontalScrollbar.getY() - 30);
		yearButton.setWidth(50);
		yearButton.setHeight(20);
		yearButton.setIsOperational(false);
		sheet.setKid(yearButton);

		// Unit label left of the axis, placed about halfway down the plot; updateActiveNumber
		// replaces the percent sign with the selected element's unit or hides it.
		scaleArea = new DStringButton();
		scaleArea.setForeground(DColor.black);
		scaleArea.setBackground(DColor.lightGray);
		scaleArea.setBorderStyle(DBorderStyle.PLAIN);
		scaleArea.setFillColor(Color.white);
		scaleArea.setBorderWidth(0);
		scaleArea.setFont(SCALE_FONT);
		scaleArea.setValue("％");
		scaleArea.setAlignment(DAlignment.RIGHT);
		scaleArea.setX(0);
		scaleArea.setY((sheet.getHeight() - 65) / 2 - 15);
		scaleArea.setWidth(85);
		scaleArea.setHeight(20);
		scaleArea.setIsOperational(false);
		sheet.setKid(scaleArea);

		line = new DLine();
		line.setForeground(java.awt.Color.black);
		line.setFillColor(java.awt.Color.white);
		line.setX(80 + 5);
		line.setY(10);
		line.setWidth(5);
		line.setHeight(sheet.getHeight() - 75);

		// The axis line is vertical: both ends share its x of 85, running from its top y to a y
		// equal to its height.
		line.setX0(line.getX());
		line.setY0(line.getY());
		line.setX1(line.getX());
		line.setY1(line.getHeight());
		sheet.setKid(line);

		// The plot starts at x 90, y 10, just right of the axis line; at the default size it is
		// 630 by 320, and cursor moves on it reach this object through addCursorListener.
		graph = new DGraph();
		graph.setX(90);
		graph.setY(10);
		graph.setWidth(sheet.getWidth() - 170);
		graph.setHeight(sheet.getHeight() - 80);
		graph.setBorderStyle(DBorderStyle.RAISED);
		graph.setLineStyle(DLineStyle.D_LINE_SOLID);
		graph.setLineWidth(1);
		graph.setLineCapStyle(DCapStyle.D_CAP_ROUND);
		graph.setLineColor(java.awt.Color.black);
		graph.setJointStyle(DJointStyle.D_JOINT_BEVEL);
		graph.setFillColor(java.awt.Color.white);
		graph.setFillStyle(DFillStyle.GRADATION_SOLID);
		graph.setFillBackground(java.awt.Color.white);
		graph.addCursorListener(this);
		sheet.setKid(graph);

		// Both label rows are created and added to the sheet here, but their positions are
		// assigned only later by updateScaleButtonBounds and updateTimeButtonBounds during sheet
		// layout.
		initTimeButton();

		initScaleButton();
	}


	/**
	 * 縦軸の値ボタンを作り直します.
	 */
	public void initScaleButton() {
		// Old labels are removed from the sheet first so a rebuild after setHorizontalLineNumber
		// leaves no stale labels drawn.
		if (valueButton != null) {
			for(int i = 0; i < valueButton.length; i++) {
				sheet.deleteKid(valueButton[i]);
			}
		}

		// n intervals need n + 1 labels, one per grid line including both edges; index 0 is the
		// top label and holds the highest value.
		valueButton = new DRealButton[horizontalLineNumber + 1];

		for(int i = 0; i < horizontalLineNumber + 1; i++) {
			valueButton[i] = new DRealButton();
			valueButton[i].setForeground(DColor.black);
			valueButton[i].setBackground(Color.white);
			valueButton[i].setBorderStyle(DBorderStyle.PLAIN);
			valueButton[i].setFillColor(Color.white);
			valueButton[i].setBorderWidth(0);
			valueButton[i].setFont(null);
			valueButton[i].setAlignment(DAlignment.RIGHT);
			valueButton[i].setLength(12);
			valueButton[i].setIsOperational(false);
			sheet.setKid(valueButton[i]);
		}
	}


	/**
	 * 縦軸の値ボタンの位置と大きさを更新します.
	 *
	 * @param transform
	 */
	public void updateScaleButtonBounds(
		DTransform transform) {
		// Labels are spaced over the plot height, sheet height minus 80, with integer math and
		// shifted 5 pixels up so each 10-pixel label centres on its grid line; at height 400 with
		// 5 intervals the y values are 5, 69, 133, 197, 261 and 325.
		for (int i = 0; i < horizontalLineNumber + 1; i++) {
			valueButton[i].setX(0);
			valueButton[i].setY(5 +
				i * (sheet.getHeight() - 80) / horizontalLineNumber);
			valueButton[i].setWidth(80);
			valueButton[i].setHeight(10);
			valueButton[i].updateBounds(transform);
		}
	}


	/**
	 * 横軸の時刻ボタンを作り直します.
	 */
	public void initTimeButton() {
		// Old time labels are removed from the sheet before a rebuild so none stay drawn after
		// setVerticalLineNumber.
		if (timeButton != null) {
			for(int i = 0; i < timeButton.length; i++) {
				sheet.deleteKid(timeButton[i]);
			}
		}

		// One label per vertical grid line, verticalLineNumber + 1 in total, ordered left to
		// right.
		timeButton = new DWatchButton[verticalLineNumber + 1];

		for(int i = 0; i < verticalLineNumber + 1; i++) {
			timeButton[i] = new DWatchButton() {
				/**
				 * 日時ボタンの可変フラグ
				 *
				 * @return 可変フラグ可変の場合
				 */
				public boolean isVariant() {
					return true;
				}
			};
			timeButton[i].setForeground(DColor.black);
			timeButton[i].setBackground(Color.white);
			timeButton[i].setBorderStyle(DBorderStyle.PLAIN);
			timeButton[i].setFillColor(Color.white);
			timeButton[i].setBorderWidth(0);
			timeButton[i].setFont(null);
			timeButton[i].setAlignment(DAlignment.LEFT);
			timeButton[i].setIsOperational(false);
			sheet.setKid(timeButton[i]);
		}
	}


	/**
	 * 横軸の時刻ボタンの位置と大きさを更新します.
	 *
	 * @param transform
	 */
	public void updateTimeButtonBounds(
		DTransform transform) {
		for (int i = 0; i < verticalLineNumber + 1; i++) {
			// Labels start at x 80 and divide the scrollbar width, sheet width minus 180; the
			// product is taken before the integer division, so at width 800 with 6 intervals x is
			// 80, 183, 286, 390, 493, 596 and 700.
			timeButton[i].setX(80 + i *
				(sheet.getWidth() - 180) / verticalLineNumber);
			timeButton[i].setY(horizontalScrollbar.getY() - 35);
			timeButton[i].setWidth(50);
			timeButton[i].setHeight(20);
			timeButton[i].updateBounds(transform);
		}
	}


	/**
	 * シートのGetterです。
	 *
	 * @return DSheet
	 */
	public dortavan.beans.DSheet getDSheet() {
		// Hands out the sheet unpositioned: the horizontal scrollbar is reset, the graph
		// refreshed, the cursor moved to offset 0 and the navigation parts locked. The refresh
		// still uses the old visibleBegin; setting it to -1 afterwards makes
		// adjustmentValueChanged ignore horizontal moves until setTimeData positions the window,
		// and callers must unlock with setComponentsLock(false).
		horizontalScrollbar.setValues(0.0, 1.0, 1.0, 0.0);
		checkGraphProperty();
		graph.setCursorValue(0.0f);
		setComponentsLock(true);
		visibleBegin = -1;
		return sheet;
	}


	/**
	 * DTrendDataElementの配列をセットします.
	 *
	 * @param dataElements 表示するトレンドデータ
	 * @param dataElementsVisible 表示するトレンドデータの総数と同じ長さのboolean
	 */
	public void setDTrendDataElements(
		DTrendDataElement[] dataElements,
		boolean[] dataElementsVisible) {

		// dataElementsVisible must be at least as long as dataElements, since updateGraphData
		// reads both with the same index; a null dataElements fails on the length read below.
		this.dataElements = dataElements;
		this.dataElementsVisible = dataElementsVisible;

		dataElementNumber = this.dataElements.length;

		if (graph != null)
			graph.setGraphLineNumber(dataElementNumber);

		// A new element set drops the window position, and deselect clears the selection so the
		// labels fall back to the default 0 to 100 scale instead of reading an element by the old
		// activeNumber.
		visibleBegin = -1;

		deselect();

		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.setDTrendDataElements] data Number : "
					+ dataElementNumber);
	}


	/**
	 * 位置を設定します.
	 *
	 * @param x x
	 * @param y y
	 * @param width 幅
	 * @param height 高さ
	 */
	public void setViewerPosition(int x, int y, int width, int height) {
		// The sheet stays at origin 0,0 and only the viewer is moved to x and y. The viewer must
		// be a DSimpleViewer or the cast fails; updateBounds(null) runs through MySheet, so every
		// child is laid out again for the new size.
		sheet.setX(0);
		sheet.setY(0);
		sheet.setWidth(width);
		sheet.setHeight(height);

		((DSimpleViewer)sheet.getViewer()).setBounds(x, y, width, height);
		sheet.updateBounds(null);
		sheet.redraw();
	}


	/**
	 * グラフのデータとラベルを更新して再描画します.
	 */
	public void checkGraphProperty() {

		// Series first, then labels, then one redraw, so the lines and labels are drawn from the
		// same scrollbar state.
		updateGraphData();

		updateVerticalLabels();

		updateHorizontalLabels();

		sheet.redraw();
	}


	/**
	 * グラフのラベルを更新します
	 */
	public void updateLabels() {
		updateVerticalLabels();

		updateHorizontalLabels();

		sheet.redraw();
	}


	/**
	 * グラフのデータを更新します.
	 */
	public void updateGraphData() {
		// The scrollbar readings are taken before any check; grid counts, point interval and the
		// default time axis of 0 to visiblePeriod still reach the graph when there are no elements
		// or no model data, and only the per-element series are skipped.
		double min = verticalScrollbar.getMinimum();
		double max = verticalScrollbar.getMaximum();
		double visivleProp = verticalScrollbar.getPageSize();
		double value = verticalScrollbar.getValue();
		long visiblePeriod = getCorrespondVisiblePeriod();

		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.updateGraphData]");

		if (graph == null) {
			return;
		}

		graph.setVerticalLineNumber(verticalLineNumber);
		graph.setHorizontalLineNumber(horizontalLineNumber);

		graph.setPointInterval(period);

		graph.setDefaultHorizontalMin(0);
		graph.setDefaultHorizontalMax(visiblePeriod);

		if (dataElements == null) {
			if (Debug.trend)
				DMsg.info(true,
						"[DTrendGraph.updateGraphData] graph or dataElements is null.");
			return;
		}

		// Series need a model with a current time other than -1 and buffered data; otherwise
		// graph.updateGraphData is not called and the graph keeps its earlier lines.
		if (model == null || model.getCurrentTime() == -1 || model.isExistData() == false) {
			if (Debug.trend)
				DMsg.info(true,
						"[DTrendGraph.updateGraphData] 表示に必要なデータがバッファ内にありません.");
			return;
		}

		// A null entry is skipped, leaving that graph line's earlier settings untouched.
		for (int i = 0; i < dataElementNumber; i++) {
			if (dataElements[i] == null) {
				continue;
			}

			graph.setHorizontalMin(i, 0);
			graph.setHorizontalMax(i, visiblePeriod);

			graph.setGraphLineColor(i, getLineColor(i));
			graph.setGraphLineWidth(i, dataElements[i].getLineWidth());
			graph.setGraphLineDrawing(i, dataElementsVisible[i]);

			// Only classifications 1 and 0 set a line type; any other value keeps whatever type
			// the graph line already had.
			if (dataElements[i].getClassification() == 1) {
				graph.setGraphLineType(i, 1);
			}
			else if (dataElements[i].getClassification() == 0) {
				graph.setGraphLineType(i, 0);
			}

			float dataMin = dataElements[i].getMinimum();
			float dataMax = dataElements[i].getMaximum();

			// The scrollbar position maps linearly onto the element's range. With scrollbar 0 to
			// 100, page 50, value 25 and an element range 0 to 200, beginValue is 200 * 25 / 100 =
			// 50 and endValue is 200 * 50 / 100 + 50 = 150.
			float beginValue =
				(float)((dataMax - dataMin) * (value - min) / (max - min) + dataMin);
			float endValue =
				(float)((dataMax - dataMin) * visivleProp / (max - min) + beginValue);
			// Bias is a percentage of the element's range, subtracted from both ends; a bias of 10
			// on range 0 to 200 is 20, turning the window 50..150 into 30..130.
			double biasValue =
				(dataMax - dataMin) * dataElements[i].getBias() / 100.0;

			graph.setVerticalMin(i, (float)(beginValue - biasValue));
			graph.setVerticalMax(i, (float)(endValue - biasValue));

			// Time stamps become offsets from visibleBegin to match the 0 to visiblePeriod axis; a
			// sample at visibleBegin + 6000 is plotted at x 6000.
			long[] t = model.getVisibleTime();

			if (t != null) {
				float[] tc = new float[t.length];

				long base = visibleBegin;
				for (int j = 0; j < t.length; j++)
					tc[j] = (float)(t[j] - base);

				// Values and missing flags are fetched from the model by the element's number
				// minus one, through getVisibleValue and getVisibleMissing.
				float[] tmp = getVisibleValue(i);
				graph.setGraphLineData(i , tmp.length, getVisibleMissing(i) , tc , tmp );
			}
		}
		graph.updateGraphData();
	}


	/**
	 * 縦軸のラベルを更新します.
	 */
	public void updateVerticalLabels() {
		double min = verticalScrollbar.getMinimum();
		double max = verticalScrollbar.getMaximum();
		double visivleProp = verticalScrollbar.getPageSize();
		double value = verticalScrollbar.getValue();

		float dataMin;
		float dataMax;

		// Only a selected element of classification 1 gives the labels its own range; no
		// selection, or a selected classification 0 element, uses DEFAULT_MIN to DEFAULT_MAX. When
		// selecting, activeNumber must index a non-null element.
		if (selecting && dataElements[activeNumber].getClassification() == 1) {
			dataMin = dataElements[activeNumber].getMinimum();
			dataMax = dataElements[activeNumber].getMaximum();

		}
		else {
			dataMin = DEFAULT_MIN;
			dataMax = DEFAULT_MAX;
		}

		float beginValue =
			(float)((dataMax - dataMin) * (value - min) / (max - min) + dataMin);
		// stepValue is the visible slice split into horizontalLineNumber intervals. With scrollbar
		// 0 to 100, page 100, value 0 and 5 intervals the step is 20, and the labels read 100, 80,
		// 60, 40, 20, 0 from top to bottom.
		float stepValue = (float)((dataMax - dataMin) * visivleProp / (max - min) / horizontalLineNumber);

		float biasValue;
		if (selecting && dataElements[activeNumber].getClassification() == 1)
			biasValue = (float)((dataMax - dataMin) * (dataElements[activeNumber].getBias()/100.0));
		else
			biasValue = 0;

		// A selection uses the element's decimal places; the default scale always shows 2.
		int decimalPlace;
		if (selecting)
			decimalPlace = dataElements[activeNumber].getDecimalPlace();
		else
			decimalPlace = 2;

		for (int i = 0; i < horizontalLineNumber + 1; i++) {
			// Filling runs from the bottom label upward: label horizontalLineNumber - i gets
			// beginValue plus i steps. Any non-zero decimal count shortens the label length by
			// one.
			valueButton[horizontalLineNumber - i].setSubLength(decimalPlace);
			if (decimalPlace == 0)
				valueButton[horizontalLineNumber - i].setLength(length);
			else
				valueButton[horizontalLineNumber - i].setLength(length - 1);
			// For a selected classification 0 element the values are left as they were;
			// updateActiveNumber hides these labels in that case.
			if (!(selecting &&
				  dataElements[activeNumber].getClassification() == 0))
				valueButton[horizontalLineNumber - i].setDoubleValue(
					beginValue + i * stepValue - biasValue);
		}
	}


	/**
	 * 横軸のラベルを更新します.
	 */
	public void updateHorizontalLabels() {

		// A missing model counts as a current time of -1, and then the year label and every time
		// label are hidden.
		long currentTime = (model == null) ? -1 : model.getCurrentTime();

		if (currentTime == -1) {
			yearButton.setVisible(false);

			for(int i = 0; i < verticalLineNumber + 1; i++) {
				timeButton[i].setVisible(false);
			}
			return;
		}

		// When the window starts after the current time nothing can be labelled, so every label is
		// hidden.
		if (visibleBegin <= currentTime) {
			yearButton.setTimeInMillis(visibleBegin);
			yearButton.setVisible(true);

			for(int i = 0; i < verticalLineNumber + 1; i++) {

				// Labels mark equal parts of the window and hide once past the current time. With
				// visibleBegin 0, a 36000 ms window and 6 intervals the marks are 0, 6000 ...
				// 36000; at current time 20000 labels 0 to 3 show and 4 to 6 are hidden.
				long elapsed = (long)((i) * getCorrespondVisiblePeriod() / verticalLineNumber);

				if (visibleBegin + elapsed <= currentTime) {
					timeButton[i].setTimeInMillis(visibleBegin + elapsed);
					timeButton[i].setVisible(true);
				}
				else {
					timeButton[i].setVisible(false);
				}
			}
		}
		else {
			yearButton.setVisible(false);

			for(int i = 0; i < verticalLineNumber + 1; i++) {
				timeButton[i].setVisible(false);
			}
		}
	}

	/**
	 * Forwards a change to every DTrendGraphListener in registration order, then refreshes data
	 * and labels; unlike the TrendListener callback below, this one redraws.
	 */
	public void notifyModelChanged() {
		
for(int i=0; i<listener.size(); i++) {
	((DTrendGraphListener)listener.elementAt(i)).notifyModelChanged();	
}

		checkGraphProperty();

	}
	
	/**
	 * A listener already present is not added again, so each is notified once per change.
	 */
	public void addDTrendGraphListener(DTrendGraphListener n) {
		if (!listener.contains(n)) listener.addElement(n);
	}
	public void removeDTrendGraphListener(DTrendGraphListener n) {
		listener.removeElement(n);

	}

	/**
	 * 何もしません.
	 *
	 * @param sessionID sessionID
	 * @see dortavan.net.client.TrendListener#notifyModelChanged(String)
	 */
	public void notifyModelChanged(String sessionID) {
		// The TrendListener callbacks are empty, so registering with the model in setDTrendModel
		// causes no redraw by itself; refreshes come from checkGraphProperty and the no-argument
		// notifyModelChanged.
		;
	}


	/**
	 * 何もしません.
	 *
	 * @param start
	 * @param end
	 *
	 * @see dortavan.net.client.TrendListener#notifySelectDataChanged(long, long)
	 */
	public void notifySelectDataChanged(long start, long end) {
		;
	}


	/**
	 * 何もしません.
	 *
	 * @param selected
	 * @param min
	 * @param max
	 *
	 * @see dortavan.net.client.TrendListener#notifySelectDataChanged(long, long, long)
	 */
	public void notifySelectDataChanged(long selected, long min, long max) {
		;
	}


	/**
	 * 登録されたカーソルリスナーへ通知します.
	 */
	public void notifyCursorChanged() {
		// Each listener added through addCursorListener is called in registration order.
		for (int i = 0; i < cursorListeners.size(); i++) {
			((CursorListener)cursorListeners.elementAt(i)).notifyCursorChanged();
		}
	}


	/**
	 * 操作部品のロックを設定、解除します.
	 *
	 * @param isFirst true : ロックする, false : ロックを解除する
	 */
	public void setComponentsLock(boolean isFirst) {
		// Only the horizontal scrollbar and the four arrow buttons are locked; the vertical
		// scrollbar stays usable, so the value slice can change while time navigation is held.
		if (isFirst) {
			horizontalScrollbar.lock();
			upButton.lock();
			doubleUpButton.lock();
			downButton.lock();
			doubleDownButton.lock();

			if (Debug.trend)
				DMsg.info(true,
						"[DTrendGraph.setComponentsLock] 部品をロックします");
		}
		else {
			horizontalScrollbar.clearLock();
			upButton.clearLock();
			doubleUpButton.clearLock();
			downButton.clearLock();
			doubleDownButton.clearLock();

			if (Debug.trend)
				DMsg.info(true,
						"[DTrendGraph.setComponentsLock] 部品のロックを解除します");
		}
	}


	/**
	 * 垂直、水平両方のスクロールバーを操作したときに呼び出されるメソッドです。
	 *
	 * @param event 操作時に発行されるイベントです。
	 */
	public void adjustmentValueChanged(DAdjustmentEvent event) {
		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.adjustmentValueChanged] スクロールバーが操作されました");

		DAdjustable source = event.getDAdjustable();
		// The vertical scrollbar only changes the value slice, so a refresh of data and labels is
		// enough.
		if (source == verticalScrollbar) {
			checkGraphProperty();
		}
		else if (source == horizontalScrollbar) {
			// Horizontal moves are ignored until the window is positioned, and when the value
			// already equals visibleBegin, which is the case right after setTimeData writes the
			// scrollbar itself; the value is truncated to whole milliseconds.
			if (visibleBegin != -1 &&
				(long)horizontalScrollbar.getValue() != visibleBegin) {
				setVisibleBegin((long)horizontalScrollbar.getValue());
				checkGraphProperty();
			}
		}
	}

/**
 * モデルを設定します.
 *
 * @param model 設定したいモデル値
 */
	public void setDTrendModel(DTrendModel model) {
		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.setDTrendModel] model is set.");
		// Registers with the new model only; unregistering from a model is done in
		// removeDTrendModel.
		this.model = model;


		if (model != null)
			model.addTrendListener(this);
	}


	/**
	 * モデルを削除します.
	 */
	public void removeDTrendModel() {

		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.removeDTrendModel] モデルを削除します.");

		// Unregistering happens before the reference is cleared; afterwards model is null, which
		// updateGraphData and updateHorizontalLabels treat as having no data.
		if (model != null)
			model.removeTrendListener(this);

		model = null;
	}


	/**
	 * スクロールバーのつまみの最小サイズを設定します.
	 *
	 * @param min
	 */
	public void setMinimumScrollerSize(int min) {
		horizontalScrollbar.setMinimumScrollerSize(min);
		verticalScrollbar.setMinimumScrollerSize(min);
	}


	/**
	 * シートとラベルの背景色を設定します.
	 *
	 * @param color
	 */
	public void setBackground(java.awt.Color color) {
		// Only the sheet and the label fills change; this override does not call super, so the
		// panel's own background is not set. The labels must already exist.
		sheet.setBackground(color);

		for (int i = 0; i < horizontalLineNumber + 1; i++) {
			valueButton[i].setFillColor(color);
		}

		for (int i = 0; i < verticalLineNumber + 1; i++) {
			timeButton[i].setFillColor(color);
		}
	}


	/**
	 * 水平プロット総数を設定します.
	 *
	 * @param protNumber 水平プロット総数
	 */
	public void setProtNumber(int protNumber) {
		// The plot count sets the window length, so the horizontal thumb and page step are resized
		// at once; the graph itself is redrawn only at the next refresh.
		this.protNumber = protNumber;

		long visiblePeriod = getCorrespondVisiblePeriod();
		horizontalScrollbar.setPageSize(visiblePeriod);
		horizontalScrollbar.setBlockIncrement(visiblePeriod);
	}


	/**
	 * 水平プロット総数を取得します.
	 *
	 * @return 水平プロット総数
	 */
	public int getProtNumber() {
		return protNumber;
	}


	/**
	 * アクションリスナーを追加します.
	 *
	 * @param listener
	 */
	public void addDTrendActionListener(DTrendActionListener listener) {
		// A listener already registered is ignored, so each is stored once.
		if (listeners.contains(listener))
			return;
		listeners.addElement(listener);
	}


	/**
	 * カーソルの変更を受けるリスナーを追加します.
	 *
	 * @param listener リスナー
	 */
	public void addCursorListener(CursorListener listener) {
		if (cursorListeners.contains(listener))
			return;
		cursorListeners.addElement(listener);
	}


	/**
	 * カーソルの変更を受けるリスナーを解除します.
	 *
	 * @param listener
	 */
	public void removeCursorListener(CursorListener listener) {
		cursorListeners.removeElement(listener);
	}


	/**
	 * 最小の水平周期をセットします.
	 *
	 * @param period 周期
	 */
	public void setPeriod(long period) {
		// The argument is in seconds and is stored in milliseconds, the unit every time value here
		// uses; setPeriod(30) stores 30000, which also becomes the scrollbar's arrow step.
		this.period = period * 1000;

		horizontalScrollbar.setUnitIncrement(this.period);

		String graphFormat1 = "yyyy/!MM/!dd ";
		String graphFormat2 = "HH:mm:ss";

		// The label patterns follow the period: under a minute shows seconds, under an hour
		// minutes, under a day hours. Periods under one second, or of a day or more, keep the
		// seconds patterns set above; 300 seconds is 300000 ms and takes the second branch.
		if (1000 <= this.period && this.period < 60000) {
			graphFormat1 = "yyyy/!MM/!dd ";
			graphFormat2 = "HH:mm:ss";
		}
		else if (60000 <= this.period && this.period < 3600000) {
			graphFormat1 = "yyyy/!MM ";
			graphFormat2 = "d日 HH:mm";
		}
		else if (3600000 <= this.period && this.period < 86400000) {
			graphFormat1 = "yyyy/!MM ";
			graphFormat2 = "d日 HH時";
		}

		setTimeButtonFormat(graphFormat1, graphFormat2);
	}


	/**
	 * 年ボタンと時刻ボタンの書式を設定します.
	 *
	 * @param format1
	 * @param format2
	 */
	public void setTimeButtonFormat(String format1, String format2) {
		// The year label gets the first pattern and each time label the second; labels rebuilt
		// later by setVerticalLineNumber do not receive these patterns again.
		yearButton.setFormat(format1);
		for(int i = 0; i < verticalLineNumber + 1; i++) {
			timeButton[i].setFormat(format2);
		}
	}


	/**
	 * 最小の水平周期を取得します.
	 *
	 * @return long 最小の水平周期
	 */
	public long getPeriod() {
		return period;
	}


	/**
	 * 縦の倍率をセットします.
	 *
	 * @param scale 倍数
	 */
	public void setDisplayScale(double scale) {
		displayScale = scale;

		// prop is the share of the default 0 to 100 range that stays visible. A scale of 200 gives
		// prop 50, so with 5 intervals both increments are 10 and the thumb covers half the range.
		double prop = (DEFAULT_MAX - DEFAULT_MIN) * 100 / displayScale;

		verticalScrollbar.setUnitIncrement(prop / horizontalLineNumber);
		verticalScrollbar.setBlockIncrement(prop / horizontalLineNumber);
		// Same argument order as setTimeData uses, where the second argument is the visible span;
		// the value is reset to DEFAULT_MIN, so zooming returns to the bottom of the range.
		verticalScrollbar.setValues(
			DEFAULT_MIN, prop, DEFAULT_MAX, DEFAULT_MIN);
	}


	/**
	 * 縦の倍率を取得します.
	 *
	 * @return 縦の倍率
	 */
	public double getDisplayScale() {
		return displayScale;
	}


	/**
	 * 横の倍率をセットします.
	 *
	 * @param scale 横の倍率
	 */
	public void setVisiblePeriod(double scale) {

		// The old window length is read before visibleScale changes, because the cases below
		// compare the current time against both the old and the new window.
		long displayRange = getCorrespondVisiblePeriod();
		visibleScale = scale;

		// Before the window is positioned only the scale is stored; the scrollbar keeps its old
		// page size until the next setProtNumber or setTimeData.
		if (visibleBegin < 0)
			return;

		long displayRangeNew = getCorrespondVisiblePeriod();

		horizontalScrollbar.setPageSize(displayRangeNew);
		horizontalScrollbar.setBlockIncrement(displayRangeNew);

		// A positioned window implies a model; it must be set here, since getCurrentTime is called
		// on it directly.
		long currentTime = model.getCurrentTime();
		// The old window already reached the current time, so the new window is anchored to end at
		// it. With visibleBegin 0, old length 36000, current time 30000 and a new length of 18000,
		// allEnd and the new start both become 12000.
		if (currentTime != -1 && currentTime <= visibleBegin + displayRange) {
			// 最新を表示している

			long diff = displayRange - displayRangeNew;

			allEnd = model.getCurrentTime() - displayRangeNew;
			setVisibleBegin(allEnd);
		}
		else if (currentTime != -1 && currentTime <= visibleBegin + displayRangeNew) {
			allEnd = currentTime - displayRangeNew;

			model.resetVisibleEnd();

			setVisibleBegin(allEnd);
		}
		else {
			// Otherwise the start is kept but reapplied, so setTimeData rescales the scrollbar and
			// the graph for the new length.
			setVisibleBegin(visibleBegin);
		}
	}


	/**
	 * 横の倍率を取得します.
	 *
	 * @return 横の倍率
	 */
	public double getVisiblePeriod() {
		return visibleScale;
	}


	/**
	 * 画面更新タイプをセットします.
	 *
	 * @param type 画面更新タイプ
	 * @see DTrendGraph#getUpdateType()
	 */
	public void setUpdateType(int type) {
		updateType = type;
	}


	/**
	 * 画面更新タイプを取得します.
	 *
	 * @return 画面更新のタイプ
	 * @see DTrendGraph#setUpdateType(int)
	 */
	public int getUpdateType() {
		return updateType;
	}


	/**
	 * 色を設定します.
	 *
	 * @param colors 色
	 * @param names 色の名称
	 */
	public void setTrendColors(java.awt.Color[] colors, String[] names) {
		// getLineColor indexes colorValues with each element's line color id.
		colorValues = colors;
		colorNames = names;
	}


	/**
	 * GETTER
	 *
	 * @param elementIndex トレンドデータ配列の番号
	 *
	 * @return 最大値
	 */
	public float getMaximum(int elementIndex) {
		return dataElements[elementIndex].getMaximum();
	}


	/**
	 * GETTER
	 *
	 * @param elementIndex トレンドデータ配列の番号
	 *
	 * @return 最小値
	 */
	public float getMinimum(int elementIndex) {
		return dataElements[elementIndex].getMinimum();
	}


	/**
	 * 線の色を取得します.
	 *
	 * @param elementIndex トレンドデータ配列の番号
	 *
	 * @return 線の色
	 */
	public java.awt.Color getLineColor(int elementIndex) {
		// Black is the fallback when there are no elements, the entry is null, or its color id
		// falls outside colorValues; the last case also prints a message.
		if (dataElements == null || dataElements[elementIndex] == null) {
			return java.awt.Color.black;
		}

		int colorIdx = dataElements[elementIndex].getLineColorId();
		if (colorValues == null || colorIdx < 0 ||
			 colorValues.length <= colorIdx) {
			System.out.println(
				"[DTrendGraph.getLineColor] line color number is no good.");
			return java.awt.Color.black;
		}

		return colorValues[colorIdx];
	}


	/**
	 * 線の幅を取得します.
	 *
	 * @param elementIndex トレンドデータ配列の番号
	 *
	 * @return 線の幅
	 */
	public int getLineWidth(int elementIndex) {
		return dataElements[elementIndex].getLineWidth();
	}


	/**
	 * バイアスを取得します.
	 *
	 * @param elementIndex トレンドデータ配列の番号
	 *
	 * @return バイアス
	 */
	public int getBias(int elementIndex) {
		return dataElements[elementIndex].getBias();
	}


	/**
	 * SETTER
	 *
	 * @param length ボタンの大きさ
	 */
	public void setLength(int length) {
		this.length = length;

		int decimal;
		// Same decimal rule as updateVerticalLabels, so a new length applies without losing the
		// one-character reduction for non-zero decimals.
		if (selecting) {
			decimal = dataElements[activeNumber].getDecimalPlace();
		}
		else {
			decimal = 2;
		}

		for (int i = 0; i < horizontalLineNumber + 1; i++) {
			if (decimal == 0)
				valueButton[horizontalLineNumber - i].setLength(length);
			else
				valueButton[horizontalLineNumber - i].setLength(length - 1);
		}
	}


	/**
	 *
	 * @return ボタンの大きさ
	 */
	public int getLength() {
		return length;
	}


	/**
	 * 選択中かどうかを取得します.
	 *
	 * @return true : 選択している, false : 選択していない
	 */
	public boolean getIsSelecting() {
		return selecting;
	}


	/**
	 * 選択状態を解除します.
	 *
	 */
	public void deselect() {
		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.deselect] 選択が解除されました");

		// Clearing the flag before updateActiveNumber makes the labels revert to the default
		// scale, black text and the percent sign.
		selecting = false;
		updateActiveNumber();
	}


	/**
	 * 選択状態をセットします.
	 *
	 * @param num トレンドデータ配列の番号
	 */
	public void setActiveNumber(int num) {
		// num must be a valid index into dataElements, since updateVerticalLabels and
		// updateActiveNumber read dataElements[num] at once.
		selecting = true;
		activeNumber = num;
		updateActiveNumber();
	}


	/**
	 * 選択状態に合わせてラベルの表示と色を更新します.
	 */
	public void updateActiveNumber() {
		// Label values are recomputed first, then visibility and color are set.
		updateVerticalLabels();

		java.awt.Color color;
		if (selecting)
			color = getLineColor(activeNumber);
		else
			color = java.awt.Color.black;

		for (int i = 0; i < horizontalLineNumber + 1; i++) {
			// A selected classification 0 element has no numeric scale shown, so its value labels
			// are hidden; otherwise every label is shown in the chosen color.
			if (selecting &&
				dataElements[activeNumber].getClassification() == 0) {
				valueButton[horizontalLineNumber - i].setVisible(false);
			}
			else {
				valueButton[horizontalLineNumber - i].setForeground(color);
				valueButton[horizontalLineNumber - i].setVisible(true);
			}
		}

		scaleArea.setForeground(color);

		// Classification 1 shows the element's unit; classification 0 hides the unit label; with
		// no selection the percent sign returns.
		if (selecting) {
			if (dataElements[activeNumber].getClassification() == 1) {
				scaleArea.setValue(dataElements[activeNumber].getUnit());
				scaleArea.setVisible(true);
			}
			if (dataElements[activeNumber].getClassification() == 0)
				scaleArea.setVisible(false);
		}
		else {
			scaleArea.setValue("％");
			scaleArea.setVisible(true);
		}

		yearButton.setForeground(color);

		for (int i = 0; i < verticalLineNumber + 1; i++) {
			timeButton[i].setForeground(color);
		}

		sheet.redraw();
	}


	/**
	 * 選択中の番号を取得します.
	 *
	 * @return 選択中の番号
	 */
	public int getActiveNumber() {
		return activeNumber;
	}


	/**
	 * 所有するトレンドデータのの開始時刻を設定します.
	 *
	 * @param value 開始時刻
	 */
	public void setAllBegin(long value) {
		allBegin = value;
		// The scrollbar minimum follows at once; no redraw is done.
		horizontalScrollbar.setMinimum(allBegin);
	}


	/**
	 * 所有するトレンドデータのの開始時刻を取得します.
	 *
	 * @return 開始時刻
	 */
	public long getAllBegin() {
		return allBegin;
	}


	/**
	 * 所有するトレンドデータのの終了時刻を設定します.
	 *
	 * @param value 終了時刻
	 */
	public void setAllEnd(long value) {
		allEnd = value;
		// The scrollbar maximum is set to allEnd itself; setTimeData recomputes the maximum from
		// allEnd.
		horizontalScrollbar.setMaximum(allEnd);
	}


	/**
	 * 所有するトレンドデータのの終了時刻を取得します.
	 *
	 * @return 終了時刻
	 */
	public long getAllEnd() {
		return allEnd;
	}


	/**
	 * 縦軸の数を設定します.
	 *
	 * @param number 縦軸の数
	 */
	public void setHorizontalLineNumber(int number) {
		// The value labels are rebuilt for the new count; they get positions at the next sheet
		// layout and values at the next updateVerticalLabels.
		horizontalLineNumber = number;
		initScaleButton();
	}


	/**
	 * 縦軸の数を取得します.
	 *
	 * @return 縦軸の数
	 */
	public int getHorizontalLineNumber() {
		return horizontalLineNumber;
	}


	/**
	 * 横軸の数を設定します.
	 *
	 * @param number 横軸の数
	 */
	public void setVerticalLineNumber(int number) {
		// The time labels are rebuilt for the new count; they get positions at the next sheet
		// layout and times at the next updateHorizontalLabels.
		verticalLineNumber = number;
		initTimeButton();
	}


	/**
	 * 横軸の数を取得します.
	 *
	 * @return 横軸の数
	 */
	public int getVerticalLineNumber() {
		return verticalLineNumber;
	}


	/**
	 * そのトレンドデータを表示するかどうかを設定します.
	 *
	 * @param dataIndex トレンドデータ配列、boolean配列の番号
	 * @param visible 表示するか
	 */
	public void setVisible(int dataIndex, boolean visible) {
		// Takes effect at the next updateGraphData, which passes the flag to setGraphLineDrawing.
		dataElementsVisible[dataIndex] = visible;
	}


	/**
	 * そのトレンドデータを表示するかどうかを取得します.
	 *
	 * @param dataIndex トレンドデータ配列、boolean配列の番号
	 * @return true : 表示する, false : 表示しない
	 */
	public boolean getVisible(int dataIndex) {
		return dataElementsVisible[dataIndex];
	}


	/**
	 * 時刻範囲をセットします.
	 *
	 * @param showBegin 開始時刻
	 * @param showEnd 終了時刻
	 */
	public void setTimeData(long showBegin, long showEnd) {

		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.setTimeData] 新しい時刻範囲が設定されました.");

		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.setTimeData] start : " + showBegin +
					" , end : " + showEnd);

		// A reversed range asks the model to query trend information again, yet the given bounds
		// are still stored below; model must be set.
		if (showBegin > showEnd) {
			model.pleaseSendQueryForTrendInformation();
		}
		this.allBegin = showBegin;
		this.allEnd = showEnd;

		long visiblePeriod = getCorrespondVisiblePeriod();

		// The scrollbar keeps the current visibleBegin, which may still be -1; its maximum is
		// allEnd plus one window, so a thumb of visiblePeriod width can reach value allEnd.
		horizontalScrollbar.setValues(
			visibleBegin, visiblePeriod,
			allEnd + visiblePeriod, allBegin);

		horizontalScrollbar.setBlockIncrement(getCorrespondVisiblePeriod());

		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.setTimeData] start : " +
					horizontalScrollbar.getMinimum() +
					" , end : " + horizontalScrollbar.getMaximum());

		// Unlike the three-argument form this only redraws; graph data and labels are not
		// recomputed.
		sheet.redraw();
	}


	/**
	 * 表示開始時刻と時刻範囲をセットします.
	 *
	 * @param value 表示開始時刻
	 * @param showBegin 開始時刻
	 * @param showEnd 終了時刻
	 */
	public void setTimeData(long value, long showBegin, long showEnd) {

		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.setTimeData] 新しい時刻範囲が設定されました.");

		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.setTimeData] start : " + showBegin +
					" , end : " + showEnd);

		if (showBegin > showEnd) {
			model.pleaseSendQueryForTrendInformation();
		}
		this.allBegin = showBegin;
		this.allEnd = showEnd;

		// Without a positive select begin time from the server the bounds are stored, but the
		// window, scrollbar and graph are left as they were.
		if (model.getSelectBeginTimeOnServer() <= 0) {
			return;
		}

		// The requested start is clamped into allBegin..allEnd; with bounds 1000 and 5000, a value
		// of 6000 becomes 5000 and 500 becomes 1000.
		if (value < this.allBegin)
			this.visibleBegin = this.allBegin;
		else if (this.allEnd < value)
			this.visibleBegin = this.allEnd;
		else
			this.visibleBegin = value;

		long visiblePeriod = getCorrespondVisiblePeriod();

		horizontalScrollbar.setValues(
			visibleBegin, visiblePeriod,
			allEnd + visiblePeriod, allBegin);

		horizontalScrollbar.setBlockIncrement(getCorrespondVisiblePeriod());

		// Cursor listeners are told before the refresh, since getCursorTime derives from the new
		// visibleBegin.
		notifyCursorChanged();
		checkGraphProperty();
	}


	/**
	 * カーソルの時刻を取得します.
	 * <br><strong>ATTENTION</strong>
	 * <br><ul>
	 *      <li>表示開始時刻、カーソルの時刻と間違わないこと</li>
	 *     </ul>
	 * <br>
	 *
	 * @return カーソルの時刻
	 */
	public long getCursorTime() {
		long result = -1;

		// The graph cursor is an offset from visibleBegin, so a start of 10000 and a cursor at
		// 2500 give 12500; -1 means no positioned window or no graph.
		if (visibleBegin != -1 && graph != null) {
			result = visibleBegin + (long)graph.getCursorValue();
		}

		return result;
	}


	/**
	 * 表示開始時刻をセットします.
	 *
	 * @param time 表示開始時刻
	 */
	public void setVisibleBegin(long time) {

		if (Debug.trend)
			DMsg.info(true,
					"[DTrendGraph.setVisibleBegin] 新しい描画開始時刻が設定されました");

		// Every move goes through the three-argument setTimeData so the start is clamped to the
		// current allBegin..allEnd.
		setTimeData(time, allBegin, allEnd);
	}


	/**
	 * 表示開始時刻を取得します.
	 *
	 * @return 表示開始時刻
	 */
	public long getVisibleBegin() {
		return visibleBegin;
	}


	/**
	 * 表示範囲の時間幅を取得します.
	 *
	 * @return 表示範囲の時間幅
	 */
	public long getCorrespondVisiblePeriod() {
		// The plot count is scaled and truncated to whole plots before multiplying by the period.
		// With protNumber 36 and period 1000: scale 100 gives 36000 ms, scale 200 gives 18000, and
		// scale 7 gives 3600 / 7 = 514 plots, so 514000 ms.
		return (long)((int)(protNumber * 100 / visibleScale) * period);
	}


	/**
	 * 表示中の折れ線グラフの情報を取得します.
	 *
	 * @param number トレンドデータ配列の番号
	 * @return 表示中の情報
	 */
	public float[] getVisibleValue(int number) {
		// number indexes dataElements; the model is indexed by that element's number minus one.
		// The loop only logs each value when Debug.trend is on.
		float[] result =
			model.getVisibleValue(dataElements[number].getNumber() - 1);

		for (int i = 0; i < result.length; i++)
			if (Debug.trend)
				DMsg.info(true, "values : " + result[i]);

		return result;
	}


	/**
	 * 表示中の折れ線グラフの情報を取得します.
	 *
	 * @param number トレンドデータ配列の番号
	 * @return 表示中の情報
	 */
	public boolean[] getVisibleMissing(int number) {
		return model.getVisibleMissing(dataElements[number].getNumber() - 1);
	}


	/**
	 * カーソルの値を取得します.
	 *
	 * @param number トレンドデータ配列の番号
	 * @return 値
	 */
	public float getCursorValue(int number) {
		return model.getCursorValue(dataElements[number].getNumber() - 1);
	}


	/**
	 * カーソルの状態を取得します.
	 *
	 * @param number トレンドデータ配列の番号
	 * @return Missingか
	 */
	public boolean getCursorMissing(int number) {
		return model.getCursorMissing(dataElements[number].getNumber() - 1);
	}


	/**
	 * 現在値を取得します.
	 *
	 * @param number トレンドデータ配列の番号
 	 * @return 現在値
	 */
	public float getCurrentValue(int number) {
		return model.getCurrentValue(dataElements[number].getNumber() - 1);
	}


	/**
	 * 現在値の状態を取得します.
	 *
	 * @param number トレンドデータ配列の番号
	 * @return true : Missing, false : Missing以外
	 */
	public boolean getCurrentMissing(int number) {
		return model.getCurrentMissing(dataElements[number].getNumber() - 1);
	}


	/**
	 * トレンドデータの数を取得します.
	 *
	 * @return int トレンドデータの数
	 */
	public int getTrendDataElementNumber() {
		return dataElementNumber;
	}


	/**
	 * シートの大きさに合わせて部品の位置と大きさを更新します.
	 *
	 * @param transform
	 */
	public void sheet_updateBounds(DTransform transform) {

		// Reapplies the layout from the current sheet size; called from MySheet.updateBounds, so
		// every resize moves all children before the sheet's own update.
		doubleDownButton.setX(10);
		doubleDownButton.setY(sheet.getHeight() - 40);
		doubleDownButton.setWidth(30);
		doubleDownButton.setHeight(30);
		doubleDownButton.updateBounds(transform);
		downButton.setX(50);
		downButton.setY(sheet.getHeight() - 40);
		downButton.setWidth(30);
		downButton.setHeight(30);
		downButton.updateBounds(transform);


		upButton.setX(sheet.getWidth() - 80);
		upButton.setY(sheet.getHeight() - 40);
		upButton.setWidth(30);
		upButton.setHeight(30);
		upButton.updateBounds(transform);
		doubleUpButton.setX(sheet.getWidth() - 40);
		doubleUpButton.setY(sheet.getHeight() - 40);
		doubleUpButton.setWidth(30);
		doubleUpButton.setHeight(30);
		doubleUpButton.updateBounds(transform);

		horizontalScrollbar.setX(90);
		horizontalScrollbar.setY(sheet.getHeight() - 30);
		horizontalScrollbar.setWidth(sheet.getWidth() - 180);
		horizontalScrollbar.setHeight(20);
		horizontalScrollbar.updateBounds(transform);

		verticalScrollbar.setX(sheet.getWidth() - 45);
		verticalScrollbar.setY(0);
		verticalScrollbar.setWidth(20);
		verticalScrollbar.setHeight(sheet.getHeight() - 70);
		verticalScrollbar.updateBounds(transform);


		scaleArea.setX(0);
		scaleArea.setY((sheet.getHeight() - 65) / 2 - 15);
		scaleArea.setWidth(85);
		scaleArea.setHeight(20);
		scaleArea.updateBounds(transform);


		line.setX(85);
		line.setY(10);
		line.setWidth(5);
		line.setHeight(sheet.getHeight() - 75);
		line.setX0(line.getX());
		line.setY0(line.getY());
		line.setX1(line.getX());
		line.setY1(line.getHeight());
		line.updateBounds(transform);


		yearButton.setX(10);
		yearButton.setY(sheet.getHeight() - 60);
		yearButton.setWidth(50);
		yearButton.setHeight(20);
		yearButton.updateBounds(transform);

		graph.setX(90);
		graph.setY(10);
		graph.setWidth(sheet.getWidth() - 170);
		graph.setHeight(sheet.getHeight() - 80);
		graph.updateBounds(transform);
		// The label rows are placed last through their own methods, which also derive positions
		// from the sheet size and the scrollbar's y.
		updateScaleButtonBounds(transform);
		updateTimeButtonBounds(transform);
	}


	// =========================================================================
	// INNERCLASS : DTrendGraphAction
	// =========================================================================
	/**
	 * 矢印ボタンで表示開始時刻を移動するアクションです.
	 */
	class DTrendGraphAction extends DAction {

		/**
		 * 押されたボタンに応じて表示開始時刻を移動します.
		 */
		public void executeBody() {

			// Nothing moves until the model has a current time; model must be set when a button
			// fires.
			if (model.getCurrentTime() == -1) {
				return;
			}

			// executer is compared by identity with the four button fields to choose the move.
			if (executer == doubleUpButton) {
				if (Debug.trend)
					DMsg.info(true,
							"[DTrendGraph.DTrendAction.executeBody] doubleUpButton click.");

				// Double arrows move one whole window, clamped to allEnd; with start 0, a 36000 ms
				// window and allEnd 50000 the new start is 36000, and a second press stops at
				// 50000.
				if (visibleBegin == allEnd) {
					return;
				}
				long movePeriod = visibleBegin + getCorrespondVisiblePeriod();
				if (movePeriod > allEnd) {
					movePeriod = allEnd;
				}
				setVisibleBegin(movePeriod);
			}
			else if (executer == upButton) {
				if (Debug.trend)
					DMsg.info(true,
							"[DTrendGraph.DTrendAction.executeBody] upButton click.");

				if (visibleBegin == allEnd) {
					return;
				}
				// Single arrows move one grid interval, computed without truncating to whole
				// plots; with period 1000, protNumber 36, scale 100 and 6 intervals the step is
				// 6000 ms.
				long movePeriod = visibleBegin +
					(long)(period * (protNumber * (100 / visibleScale) / (double)verticalLineNumber));
				if (movePeriod > allEnd) {
					movePeriod = allEnd;
				}
				setVisibleBegin(movePeriod);
			}
			else if (executer == doubleDownButton) {
				if (Debug.trend)
					DMsg.info(true,
							"[DTrendGraph.DTrendAction.executeBody] dobleDownButton click.");

				if (visibleBegin == allBegin) {
					return;
				}
				// Moves back one whole window, clamped to allBegin; a press when already at
				// allBegin does nothing.
				long movePeriod = visibleBegin - getCorrespondVisiblePeriod();
				if (movePeriod < allBegin) {
					movePeriod = allBegin;
				}
				setVisibleBegin(movePeriod);
			}
			else if (executer == downButton) {
				if (Debug.trend)
					DMsg.info(true,
							"[DTrendGraph.DTrendAction.executeBody] downButton click.");

				if (visibleBegin == allBegin) {
					return;
				}
				// Moves back one grid interval, clamped to allBegin, using the same step as
				// upButton.
				long movePeriod = visibleBegin -
					(long)(period * (protNumber * (100 / visibleScale) / (double)verticalLineNumber));
				if (movePeriod < allBegin) {
					movePeriod = allBegin;
				}
				setVisibleBegin(movePeriod);
			}
		}
	}


	// =========================================================================
	// INNERCLASS : MySheet
	// =========================================================================
	/**
	 * 大きさの更新時に部品の配置も更新するシートです.
	 */
	public class MySheet extends DSheet {

		/**
		 *
		 * @param t
		 */
		public void updateBounds(DTransform t) {
			// Children are positioned from the current sheet size first, then the inherited bounds
			// update runs.
			DTrendGraph.this.sheet_updateBounds(t);
			super.updateBounds(t);
		}
	}
}
