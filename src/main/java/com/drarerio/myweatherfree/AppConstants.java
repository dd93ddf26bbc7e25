/*
 * Holds mutable static text used as app metadata, including the directory path where the app's
 * database files live.
 */
package com.drarerio.myweatherfree;

public class AppConstants {

  public static String brandName = "SampleStudio";
  public static String websiteUrl = "http://www.samplestudio.example";
  public static String appName = "Networking Basics";
  public static String appDescription = "Basic Networking Info Android App by DemoWorks";
  public static String databasePath = "/data/data/com.drarerio.myweatherfree/databases/";

}
