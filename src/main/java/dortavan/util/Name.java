package dortavan.util;

/**
 * <pre>
 * クラス名や文字列の操作に関するユーティリティ・メソッド群を提供します。
 * </pre>
 */
public class Name {

  private Name() {
  }

  /*
   * 最後の "."の次の文字以降の部分文字列を取得する
   */
  private static String toShortString(String name) {
    int i=name.lastIndexOf(".");
    if(i>0 && i<=name.length()) {
      return name.substring(i+1); 
    }
    return name;
  }

  /**
   * 与えられたオブジェクトのクラス名のパッケージ部分を除去して、短いクラス名を生成します。
   * @param o -- 名前を調べたいオブジェクト。
   * @throws NullPointerException -- もしオブジェクトがnullの場合。
   */
  public static String getShortClassName(Object o) {
    return toShortString(o.getClass().getName());
  }

  /**
   * 与えられたクラスのクラス名のパッケージ部分を除去して、短いクラス名を生成します。
   * @param c -- 名前を調べたいクラス。
   * @throws NullPointerException -- もしクラスがnullの場合。
   */
  public static String getShortClassName(Class c) {
    return toShortString(c.getName());
  }

  /**
   * 与えられた文字列の最初の文字のみを大文字に変換します。
   * @param name -- 変換したい文字列。
   * @throws NullPointerException -- もし文字列がnullの場合。
   * @throws IndexOutOfBoundsException -- もし文字列の長さが0の場合。
   */
  public static String makeFirstToUpper(String name) {
    if(name.length() == 1)
      return name.toUpperCase();
    return name.substring(0,1).toUpperCase()+name.substring(1);
  }
}
