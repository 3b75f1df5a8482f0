package org.ta.easy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "taxylka.taxi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Taxylka";
  public static final int VERSION_CODE = 21410;
  public static final String VERSION_NAME = "2.53.0025";
  // Fields from product flavor: Taxylka
  public static final String BRAND = "taxi_list_lujani_taksylka.php";
  public static final String BRAND_DOMAIN = "https://service-admin.example";
  public static final boolean BRAND_NAME = true;
}
