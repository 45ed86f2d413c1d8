package dortavan.bridge;

/**
 * One PROPERTY line of the UndefConvertTable: property name, key and converted value.
 */
public class ConvertTable {
  String name;
  String key;
  String value;
  public ConvertTable(String name, String key, String value) {
    this.name = name; this.key = key; this.value = value;
  }
}
