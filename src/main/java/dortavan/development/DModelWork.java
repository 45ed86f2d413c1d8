/*
 * DModelWork holds the description of one data item (tag, instance ID, property ID, value type and
 * description) plus a Vector of sample values. restore builds an instance from a
 * whitespace-separated line, and toString writes the same five fields in the same order with
 * spaces between them. Output from toString can therefore be read back by restore when no field is
 * blank or contains whitespace. The constructors replace null arguments with defaults, but the
 * setters store whatever they are given, null included.
 */
package dortavan.development;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ****************************************************************************
 * クラス DModelWork<br>
 * 学習ツールで学習データを抽出する際に必要な情報を持つクラス。
 *
 */
public class DModelWork {

  /**************************************************************************
   * 変数の宣言
   *
   */

  /**
   * 値が未設定であることを表す文字列変数。
   */
  public static final String NULLSTRING = "NULL_STRING" ;

  /**
   * 取得データ名を保持する変数。
   * @see #getTag
   * @see #setTag
   */
  private String tag ;

  /**
   * WideのインスタンスIDを保持する文字列型変数。
   * @see #getInstanceId
   * @see #setInstanceId
   */
  private String instanceId ;

  /**
   * Wideのプロパティ名を保持する文字列型変数。
   * @see #getPropertyId
   * @see #setPropertyid
   */
  private String propertyId ;

  /**
   * 取得データの型を保持するClass型変数。
   * @see #getType
   * @see #setType
   */
  private Class type ;

  /**
   * 取得データのコメントを保持する文字列型変数。
   * @see #getDescription
   * @see #setDescription
   */
  private String description ;

  /**
   * 取得データの値を保持する変数。
   */
  private Vector samples ;

  /**
   * **************************************************************************
   * メインメソッド<br>
   * テスト用。
   */
  public static void main (String[] args) {
    // Each test instance passes a null tag, so the tag prints as NULL_STRING; info1, for example,
    // prints "NULL_STRING 0000 003 Integer 発電機状態 " with a trailing space.
    DModelWork info1 = new DModelWork(null,"0000","003",Integer.class,"発電機状態");
    DModelWork info2 = new DModelWork(null,"0000","004",Integer.class,"発電機保守");
    DModelWork info3 = new DModelWork(null,"1000","003",Integer.class,"発電機警報");
    DModelWork info4 = new DModelWork(null,"0000","005",Integer.class,"発電機重故障故障");
    DModelWork info5 = new DModelWork(null,"0000","006",Integer.class,"発電機重故障保守");

    System.out.println(info1.toString());
    System.out.println(info2.toString());
    System.out.println(info3.toString());
    System.out.println(info4.toString());
    System.out.println(info5.toString());
  }


  /**************************************************************************
   * 復帰メソッド<br>
   * オリジナルデータ型からDModelWorkを復帰させるメソッド。
   * @param target 復帰先を含む文字列
   */
  public static DModelWork restore(String target) {
    try {
      // The default delimiters are space, tab, newline, carriage return and form feed, and the
      // tokens are read in a fixed order: tag, instance ID, property ID, type name, description.
      StringTokenizer ST = new StringTokenizer(target);
      String tag = ST.nextToken();
      String ID = ST.nextToken();
      String pID = ST.nextToken();
      String stype = ST.nextToken();

      Class type = null;

      // Only the simple names Integer, Float and String are recognised; any other name, such as
      // "Double", becomes Object.class.
      if (stype.equals("Integer")){type = Integer.class;}
      else if (stype.equals("Float")){type = Float.class;}
      else if (stype.equals("String")){type = String.class;}
      else{type = Object.class;}

      // Only one token is read, so a description containing spaces keeps just its first word, and
      // any further tokens are ignored.
      String description = ST.nextToken();
      return new DModelWork(tag,ID,pID,type,description);
    }
    catch (Exception e) {
      // Fewer than five tokens makes nextToken throw, and a null target also throws. Both cases
      // return null here, so callers must check the result.
      return null;
    }
  }

  /**************************************************************************
   * デフォルトコンストラクタ<br>
   * 変数の形式を持たないときのコンストラクタ。
   * 型がObjectとなるので注意されたい。
   */
  public DModelWork () {
    // Text fields start as the NULL_STRING marker rather than null, so getters and toString built
    // on them do not yield null.
    this.tag = NULLSTRING;
    this.instanceId = NULLSTRING;
    this.propertyId = NULLSTRING;
    this.type = Object.class;
    this.description = NULLSTRING;
    this.samples = new Vector() ;
  }

  /**************************************************************************
   * 汎用コンストラクタ<br>
   * 指定した値を基に構築するコンストラクタ
   * @param tag 取得データ名を表すString型文字列
   * @param instanceId WideのインスタンスIDを表すString型文字列
   * @param propertyId Wideのプロパティ名を表すString型文字列
   * @param type 取得データの型を表すClass型文字列。
   * @param description 取得データのコメントを表す文字列。
   */
  public DModelWork(String tag, String instanceId, String propertyId,
                    Class type, String description) {
    // Each null argument is replaced with a default instead of being stored.
    this.tag = (tag != null) ? tag : NULLSTRING;
    this.instanceId = (instanceId != null) ? instanceId : NULLSTRING;
    this.propertyId = (propertyId != null) ? propertyId : NULLSTRING;
    this.type = (type != null) ? type : Object.class;
    // Unlike the other text fields, a null description becomes a single space rather than
    // NULL_STRING. In toString that gives an empty token, which restore cannot read back.
    this.description = (description != null) ? description : " ";
    // Each instance gets its own empty Vector; neither restore nor toString handles samples.
    this.samples = new Vector() ;
  }

  /**************************************************************************
   * タグを取得するメソッド<br>
   * 取得データの名前を取得する。
   * @return 取得データ名を返す。
   */
  public String getTag() {
    return tag;
  }

  /**************************************************************************
   * タグを設定するメソッド<br>
   * 取得データの名前を設定する。
   * @param tag 取得データ名を表すString型変数。
   */
  public void setTag(String tag) {
    // A null passed here is stored as is, and toString then prints "null" for the tag.
    this.tag = tag;
  }

  /**************************************************************************
   * インスタンスIDを取得するメソッド<br>
   * WideのインスタンスIDを取得する。
   * @return インスタンスIDを返す。
   */
  public String getInstanceId() {
    return instanceId;
  }

  /**************************************************************************
   * インスタンスIDを設定するメソッド<br>
   * WideのインスタンスIDを設定する。
   * @param instanceId インスタンスIDを表す文字列。
   */
  public void setInstanceId(String instanceId) {
    this.instanceId = instanceId;
  }

  /**************************************************************************
   * プロパティIDを取得するメソッド<br>
   * Wideのプロパティ名を取得する。
   * @return Wideのプロパティ名を返す。
   */
  public String getPropertyId() {
    return propertyId;
  }

  /**************************************************************************
   * プロパティ名を設定するメソッド<br>
   * Wideのプロパティ名を設定する。
   * @param propertyId Wideのプロパティ名を表す文字列。
   */
  public void setPropertyid(String propertyId) {
    this.propertyId = propertyId;
  }

  /**************************************************************************
   * 型を取得するメソッド<br>
   * 取得データの型を取得する。
   * @return 取得データの型を返す。
   */
  public Class getType() {
    return type;
  }

  /**************************************************************************
   * 型を設定するメソッド<br>
   * 取得データの型を設定する。
   * @param type 取得データの型を表すClass型変数。
   */
  public void setType(Class type) {
    // Storing null here makes toString throw NullPointerException when it calls getSimpleName.
    this.type = type;
  }

  /**************************************************************************
   * 取得データのコメントを取得するメソッド<br>
   * 取得データのコメントを取得する。
   * @return 取得データのコメントを返す。
   */
  public String getDescription() {
    return description;
  }

  /**************************************************************************
   * 取得データのコメントを設定するメソッド<br>
   * 取得データのコメントを設定する。
   * @param description 取得データのコメントを表す文字列。
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**************************************************************************
   * 値ベクトルを取得するメソッド<br>
   * 取得データの値ベクトルを取得する。
   * @return 取得データの値ベクトルを返す。
   */
  public Vector getSamples() {
    // The stored Vector itself is returned, so changes the caller makes to it show up in this
    // object.
    return samples;
  }

  /**************************************************************************
   * 値ベクトルを設定するメソッド<br>
   * 取得データの値ベクトルを設定する。
   * @param samples 取得データの値ベクトル。
   */
  public void setSamples(Vector samples) {
    // The given reference is kept as is, and the setter does not check it for null.
    this.samples = samples;
  }

  /**************************************************************************
   * 文字列化メソッド<br>
   * 各種データを文字列化して返す。
   * @return 文字列化された値。
   */
  public String toString () {
    // Every field, the last one included, is followed by one space, so the result ends with a
    // trailing space.
    StringBuffer sb = new StringBuffer();
    sb.append(this.getTag() + " ");
    sb.append(this.getInstanceId() + " ");
    sb.append(this.getPropertyId() + " ");
    // getSimpleName gives the unqualified class name, which matches the names restore recognises
    // for Integer, Float and String.
    sb.append(this.getType().getSimpleName() + " ");
    sb.append(this.getDescription() + " ");
    return sb.toString();
 }

}
