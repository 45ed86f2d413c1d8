/*
 * Holds the settings of one trend line, such as its scale limits, decimal places, line colour,
 * width and bias, and the model link it reads from. The string constructor parses a
 * comma-separated record that starts with the word ELEMENT. toString writes the same fields in the
 * same order, with quoted text and plain-notation floats, so its output can be read back by that
 * constructor. On output, empty or null text fields and a null link are replaced in place with a
 * space and an all-zero link.
 */
package dortavan.net.client;

import dortavan.beans.DModelLink;
import dortavan.util.DMsg;

import java.io.IOException;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.math.BigDecimal;

public class DTrendDataElement implements Serializable{
	// Classificationに設定可能な値
	/** アナログ */
	public static final int AI = 1;
	/** デジタル */
	public static final int DI = 0;

	private int number;	// 変数番号
	private int classification;	// 分類
	private int busNo;	// バス番号
	private String signalName; //信号名
	private String unit;	 // 単位
	private String equipName; //機器名
	private String tagName; //タグ名
	private DModelLink tag; //メタリンク
	private float maximum;	// 上限
	private float minimum;	// 下限
	private int decimalPlace;	// 小数点下桁
	private int lineColorId;	// 線色ID
	private int lineWidth;	// 線幅
	private int bias;	// 偏移

    /**
     * Text fields start as a single space, so a fresh element prints non-empty quoted values;
     * classification starts as AI, with two decimal places and line width 1.
     */
    public DTrendDataElement() {
		this.number = 0;
		this.classification = DTrendDataElement.AI;
		this.busNo = 0;
		this.signalName = " ";
		this.unit = " ";
		this.equipName = " ";
		this.tagName = " ";
		this.tag = new DModelLink(0,0l,0);
		this.maximum = 0.0f;
		this.minimum = 0.0f;
		this.decimalPlace = 2;
		this.lineColorId = 0;
		this.lineWidth = 1;
		this.bias = 0;
    }

	/**
	 * パラメータ文字列から、DTrendDataElementを構築する。
	 * @param elementStr パラメータ文字列
	 */
    public DTrendDataElement(String elementStr) {
		// Defaults are set first, so any field that is absent or of the wrong type in the string
		// keeps its default value.
		this();

		// パラメータ文字列を分析し各属性値を設定
		StringReader sr = new StringReader(elementStr);
		StreamTokenizer st = new StreamTokenizer(sr);
		// Commas become whitespace, so runs of commas collapse: an empty field between two commas
		// is skipped, and every later value shifts one slot to the left.
		st.whitespaceChars(',', ',');
		// Double-quoted tokens come back with tt equal to the quote character and sval holding the
		// text with quotes and backslash escapes removed. This lets names contain commas or spaces
		// and matches the escaping in makeQuotedString.
		st.quoteChar('\"');
		int tt;
		try {
			tt = st.nextToken();
			if ((tt == StreamTokenizer.TT_WORD) || (tt == '\"')) {
				// A word other than ELEMENT leaves every default in place without any message;
				// only a first token that is not a word or quoted string is reported.
				if(st.sval.equals("ELEMENT")){
					int typeId = 0;
					int attrId = 0;
					long insId = 0;

					// Each field consumes one token whether or not it has the expected type, so a
					// mismatched value keeps its default but does not shift the fields after it.
					// Numbers arrive as double and are truncated by the casts, so 2.9 becomes 2.
					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						this.number = (int)st.nval;
					}
					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						// Stored as given, without the DI/AI check that setClassification applies.
						this.classification = (int)st.nval;
					}
					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						this.busNo = (int)st.nval;
					}
					tt = st.nextToken();
					if ((tt == StreamTokenizer.TT_WORD) || (tt == '\"')) {
						this.signalName = st.sval;
					}
					tt = st.nextToken();
					if ((tt == StreamTokenizer.TT_WORD) || (tt == '\"')) {
						this.unit = st.sval;
					}
					tt = st.nextToken();
					if ((tt == StreamTokenizer.TT_WORD) || (tt == '\"')) {
						this.equipName = st.sval;
					}
					tt = st.nextToken();
					if ((tt == StreamTokenizer.TT_WORD) || (tt == '\"')) {
						this.tagName = st.sval;
					}
					// The three ids are gathered first and combined into a new link; any id that
					// is missing stays 0.
					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						typeId = (int)st.nval;
					}
					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						insId = (long)st.nval;
					}
					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						attrId = (int)st.nval;
					}
					this.tag = new DModelLink(typeId,insId,attrId);


					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						this.maximum = (float)st.nval;
					}
					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						this.minimum = (float)st.nval;
					}
					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						this.decimalPlace = (int)st.nval;
					}
					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						this.lineColorId = (int)st.nval;
					}
					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						this.lineWidth = (int)st.nval;
					}
					if( st.nextToken() == StreamTokenizer.TT_NUMBER ){
						this.bias = (int)st.nval;
					}
				}
			}else{
				// Reached when the first token is neither a word nor a quoted string, for example
				// a number or empty input.
				System.out.println("[DTrendGroup] ERROR!! invalid parameter:"+ elementStr);
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("[DTrendGroup] ERROR!! invalid parameter:"+ elementStr);
		}
	}

	/**
	 * 変数番号を設定する。
	 * @param number 変数番号
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * 変数番号を取得する。
	 * @return 変数番号
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * 分類を設定する。
	 * @param value 分類(DI,AI)
	 */
    public void setClassification(int value ){
		// Any value other than DI (0) or AI (1) is logged and ignored, and the previous
		// classification is kept.
		if( (value != DTrendDataElement.DI) && (value != DTrendDataElement.AI) ){
			DMsg.warn(true,"DTrend.setClassification():invalid parameter = "+ value +
										", valid parameter is DTrend.DI or DTrend.AI");
		} else{
			this.classification = value;
		}
	}

	/**
	 * 分類を取得する。
	 * @return 分類
	 */
    public int getClassification(){
		return classification;
	}

	/**
	 * バス番号を設定する。
	 * @param busNo バス番号
	 */
	public void setBusNo(int busNo) {
		this.busNo = busNo;
	}

	/**
	 * バス番号を取得する。
	 * @return バス番号
	 */
	public int getBusNo() {
		return busNo;
	}

	/**
	 * 信号名を設定する。
	 * @param signalName 信号名
	 */
	public void setSignalName(String signalName) {
		this.signalName = signalName;
	}

	/**
	 * 信号名を取得する。
	 * @return 信号名
	 */
	public String getSignalName() {
		return signalName;
	}

	/**
	 * 単位を設定する。
	 * @param unit 単位
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * 単位を取得する。
	 * @return 単位
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * 機器名を設定する。
	 * @param equipName 機器名
	 */
	public void setEquipName(String equipName) {
		this.equipName = equipName;
	}

	/**
	 * 機器名を取得する。
	 * @return 機器名
	 */
	public String getEquipName() {
		return equipName;
	}

	/**
	 * タグ名を設定する。
	 * @param tagName タグ名
	 */
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * タグ名を取得する。
	 * @return タグ名
	 */
	public String getTagName() {
		return tagName;
	}

	/**
	 * メタリンクを設定する。
	 * @param tag メタリンク
	 */
	public void setTag(DModelLink tag) {
		this.tag = tag;
	}

	/**
	 * メタリンクを取得する。
	 * @return メタリンク
	 */
	public DModelLink getTag() {
		return tag;
	}

	/**
	 * 上限を設定する。
	 * @param maximum 上限
	 */
	public void setMaximum(float maximum) {
		this.maximum = maximum;
	}

	/**
	 * 上限を取得する。
	 * @return 上限
	 */
	public float getMaximum() {
		return maximum;
	}

	/**
	 * 下限を設定する。
	 * @param minimum 下限
	 */
	public void setMinimum(float minimum) {
		this.minimum = minimum;
	}

	/**
	 * 下限を取得する。
	 * @return 下限
	 */
	public float getMinimum() {
		return minimum;
	}

	/**
	 * 小数点下桁を設定する。
	 * @param decimalPlace 小数点下桁
	 */
	public void setDecimalPlace(int decimalPlace) {
		this.decimalPlace = decimalPlace;
	}

	/**
	 * 小数点下桁を取得する。
	 * @return 小数点下桁
	 */
	public int getDecimalPlace() {
		return decimalPlace;
	}

	/**
	 * 線色IDを設定する。
	 * @param lineColorId 線色ID
	 */
	public void setLineColorId(int lineColorId) {
		this.lineColorId = lineColorId;
	}

	/**
	 * 線色IDを取得する。
	 * @return 線色ID
	 */
	public int getLineColorId() {
		return lineColorId;
	}

	/**
	 * 線幅を設定する。
	 * @param lineWidth 線幅
	 */
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * 線幅を取得する。
	 * @return 線幅
	 */
	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * 偏移を設定する。
	 * @param bias 偏移
	 */
	public void setBias(int bias) {
		this.bias = bias;
	}

	/**
	 * 偏移を取得する。
	 * @return 偏移
	 */
	public int getBias() {
		return bias;
	}

	/**
	 * Writes the ELEMENT word and the 16 values in the order the string constructor reads them. It
	 * ends with the platform line separator, which the tokenizer treats as whitespace.
	 */
	public String toString(){
		StringBuffer elementParam = new StringBuffer();
		String separater = ",";
		String newline = System.getProperty("line.separator");
		elementParam.append( "ELEMENT," + this.number + separater );
		elementParam.append( this.classification + separater );
		elementParam.append( this.busNo + separater );
		// Empty or null text is replaced with a space in the field itself, so calling toString
		// changes the element; makeQuotedString reads the length and cannot take null.
		if(this.signalName == null || this.signalName.equals("")){
			this.signalName = " ";
		}
		elementParam.append( makeQuotedString(this.signalName) + separater );
		if(this.unit == null || this.unit.equals("")){
			this.unit = " ";
		}
		elementParam.append( makeQuotedString(this.unit) + separater );
		if(this.equipName == null || this.equipName.equals("")){
			this.equipName = " ";
		}
		elementParam.append( makeQuotedString(this.equipName) + separater );
		if(this.tagName == null || this.tagName.equals("")){
			this.tagName = " ";
		}
		elementParam.append( makeQuotedString(this.tagName) + separater );
		// A null link is likewise replaced in place with an all-zero link, so its three ids can be
		// printed.
		if(this.tag == null){
			this.tag = new DModelLink(0,0l,0);
		}
		elementParam.append( this.tag.getTypeId()+ separater );
		elementParam.append( this.tag.getInstanceId()+ separater );
		elementParam.append( this.tag.getAttrId()+ separater );
		// StreamTokenizer reads no exponents, so 1.0E7 would come back as 1.0 followed by a word;
		// plain notation writes 10000000 instead.
		elementParam.append( makePlainNumber(this.maximum) + separater );
		elementParam.append( makePlainNumber(this.minimum) + separater );
		elementParam.append( this.decimalPlace + separater );
		elementParam.append( this.lineColorId + separater );
		elementParam.append( this.lineWidth + separater );
		elementParam.append( this.bias );
		elementParam.append(newline);

		return elementParam.toString();
	}

	/**
	 * NaN and the infinities cannot be given to BigDecimal, so they are written as Float.toString
	 * gives them; when parsed they are words, not numbers, and the limit keeps its default. Going
	 * through Float.toString keeps the short float text, so 1.0E-4f gives 0.00010 and not the
	 * float's long binary expansion.
	 */
	private static String makePlainNumber(float value) {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return Float.toString(value);
		}
		return new BigDecimal(Float.toString(value)).toPlainString();
	}

	/**
	 * Wraps the value in double quotes and puts a backslash before each quote or backslash, so a"b
	 * becomes "a\"b". The value must not be null.
	 */
	private String makeQuotedString(String value) {
		StringBuffer buffer = new StringBuffer(value.length());
		int len = value.length();
		buffer.append('\"');
		for (int i = 0; i < len; i++) {
			char ch = value.charAt(i);
			if (ch == '\"' || ch == '\\') {
				buffer.append('\\');
			}
			buffer.append(ch);
		}
		buffer.append('\"');
		return new String(buffer);
	}

	/**
	 * デバッグ用のメソッド。
	 */
	public void dump(){
		// Prints the same fields as toString to standard output, but unquoted, with default float
		// formatting and no line separator, so the text is not meant to be parsed back. Like
		// toString, it replaces empty text and a null link in place.
		StringBuffer elementParam = new StringBuffer();
		String separater = ",";
		String newline = System.getProperty("line.separator");
		elementParam.append( "ELEMENT," );
		elementParam.append( this.number + separater );
		elementParam.append( this.classification + separater );
		elementParam.append( this.busNo + separater );
		if(this.signalName == null || this.signalName.equals("")){
			this.signalName = " ";
		}
		elementParam.append( this.signalName + separater );
		if(this.unit == null || this.unit.equals("")){
			this.unit = " ";
		}
		elementParam.append( this.unit + separater );
		if(this.equipName == null || this.equipName.equals("")){
			this.equipName = " ";
		}
		elementParam.append( this.equipName + separater );
		if(this.tagName == null || this.tagName.equals("")){
			this.tagName = " ";
		}
		elementParam.append( this.tagName + separater );
		if(this.tag == null){
			this.tag = new DModelLink(0,0l,0);
		}
		elementParam.append( this.tag.getTypeId()+ separater );
		elementParam.append( this.tag.getInstanceId()+ separater );
		elementParam.append( this.tag.getAttrId()+ separater );
		elementParam.append( this.maximum + separater );
		elementParam.append( this.minimum + separater );
		elementParam.append( this.decimalPlace + separater );
		elementParam.append( this.lineColorId + separater );
		elementParam.append( this.lineWidth + separater );
		elementParam.append( this.bias );

		System.out.println(elementParam.toString());
	}
}
