package dortavan.beans.usercolor;

import dortavan.graphics.DRes;

/** 試験用のプロジェクト usercolor のリソース (表は空) */
public class Resource extends DRes {
	protected void doInitialize() {
	}
}
