/*
 * Holds the vendor name, product name and build number as fixed public strings that other code can
 * read without an instance.
 */
package SelteVia;

public class BigQueryConstants {
    
    public static final String vendorName = "Examplesoft";
    
    public static final String productName = "GoogleBigQuery";
    
    public static final String productBuild = "5998";

}
