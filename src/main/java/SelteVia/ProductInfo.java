package SelteVia;

/** The product's name and default character set, as the remoting engines report them to clients. */
public class ProductInfo {
  public static final String productName = "Examplesoft JDBC Driver for Google BigQuery 2016";
  public static final String defaultCharset = "utf8";
}
