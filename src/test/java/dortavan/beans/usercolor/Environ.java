package dortavan.beans.usercolor;

import dortavan.graphics.DColor;

import java.awt.Color;

/** 試験用のプロジェクト usercolor の環境: sample の環境に, プロジェクトのユーザ色を1つ足す */
public class Environ extends dortavan.beans.sample.Environ {
	protected void doSetUserResource() {
		DColor.makeColor(-10, "user_plant", Color.pink);
	}
}
