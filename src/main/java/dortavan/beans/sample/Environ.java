/*
 * Supplies the sample project's environment by overriding DortavanEnv's hooks with fixed values,
 * and names EnvironResource as its resource bundle. Each hook ignores its arguments, with two
 * exceptions: doGetModifiedStatus returns the status unchanged, and doGetEventColor maps the index
 * through DColor.parseInt.
 */
package dortavan.beans.sample;

import dortavan.beans.DLink;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.ctrl.Controller;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DColor;

import java.awt.Color;

/**
	サンプル・プロジェクトのドゥアース環境<br>
	DortavanEnv.initialize("sample") で読み込まれる。<br>
	値は DortavanEnv の既定値のまま。<br>
**/
public class Environ extends DortavanEnv {

	protected int doGetEventSortOrder() {
		return SORT_UPWARDS;
	}

	protected int doGetShadowThickness() {
		return 5;
	}

	protected Color doGetTargetHighlightColor() {
		return Color.orange;
	}

	protected Color doGetUndefColor() {
		return Color.black;
	}

	/**
	 * Returns false for every model link.
	 */
	protected boolean doIsOutput(DModelLink l) {
		return false;
	}

	// モデルリンクはすべて操作対象とする
	protected boolean doIsControllable(DSheet from, DLink l) {
		return true;
	}

	protected int doGetGHVersion() {
		return 2;
	}

	protected String doGetSheetClassPrefix() {
		return "s";
	}

	protected boolean doIsTargetToBeHighlighted() {
		return true;
	}

	protected int doGetControllerTimeOut() {
		return 3000;
	}

	protected long doGetModifiedStatus(long stat, DModelLink l) {
		return stat;
	}

	/**
	 * Accepts every status value.
	 */
	protected boolean doCheckStatus(long stat) {
		return true;
	}

	protected Color doGetUndefLinkColor() {
		return Color.blue;
	}

	protected int doGetAuthorizationTimeOut() {
		return 3000;
	}

	protected String doGetDelemeter() {
		return ";";
	}

	protected int doGetControllerPolicy() {
		return CONTROLLER_SWITCHABLE;
	}

	protected Color doGetEventColor(int i) {
		return DColor.parseInt(i);
	}

	/**
	 * Returns the Controller class itself, not an instance.
	 */
	protected Class doGetControllerClass() {
		return Controller.class;
	}

	protected Color doGetEnteredValueColor() {
		return Color.green;
	}

	protected boolean doIsControllerStatusSensitive() {
		return true;
	}

	protected DSimpleViewer doCreateGraphicsViewer() {
		return new DSimpleViewer();
	}

	/**
	 * This string must match the fully qualified name of EnvironResource, which sits in this
	 * package.
	 */
	protected String getResourceBundleName() {
		return "dortavan.beans.sample.EnvironResource";
	}
}
