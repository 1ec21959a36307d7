package com.sysanor.uddi;

/**
* Get the version of the Auddi Server application
*/

public class Version {

  // Major Version Number for Auddi is 2

  private static final float appVerMajor = 2.0f;
  private static final int   appVerMinor = 0;
  private static final String appEdition = "";
  private static final String appName = "Examplecorp UDDI";
  private static final String appProducer = "Examplecorp";
  private static final String copyRight = "Copyright (c) 2011, Examplecorp and its affiliates";

  public static float getMajor() {
    return appVerMajor;
  }

  public static int getMinor() {
    return appVerMinor;
  }

  public static String getEdition() {
    return appEdition;
  }

  public static String getAppName() {
    return appName;
  }

  public static String getProducer() {
    return appProducer;
  }

  public static String getCopyRight() {
    return copyRight;
  }

  /**
   * With the empty edition and minor 0 this yields the name, a space, then ", Version 2.0"; the
   * major is a float, so 2.0f prints as "2.0" rather than "2".
   */
  public static String getFullText() {
    StringBuffer fullName = new StringBuffer();
    fullName.append(getAppName());
    fullName.append(" ");
    fullName.append(getEdition());
    fullName.append(", Version ");
    fullName.append(String.valueOf(getMajor()));
    // The ".minor" suffix is added only for a positive minor, so minor 0 adds nothing.
    if (getMinor() > 0) {
      fullName.append(".");
      fullName.append(String.valueOf(getMinor()));
    }

    return fullName.toString();
  }

  public static void main(String[] args) {
    // The keyword is matched case-insensitively and an unknown keyword prints nothing; "full" and
    // "product" always append the minor, so they print "2.0.0" where getFullText gives "2.0".
    if ("major".equalsIgnoreCase(args[0])) {
      System.out.println("Mojor Version: " + getMajor());
    } else if ("minor".equalsIgnoreCase(args[0])) {
      System.out.println("Minor Version: " + getMinor());
    } else if ("edition".equalsIgnoreCase(args[0])) {
      System.out.println("Edition: " + getEdition());
    } else if ("full".equalsIgnoreCase(args[0])) {
      System.out.println("Version: " + getEdition() + " " + getMajor() + "." + getMinor());
    } else if ("product".equalsIgnoreCase(args[0])) {
      System.out.println("Product Name: "
          + getAppName() + "-" + getEdition() + " " + getMajor() + "." + getMinor());
    } else if ("company".equalsIgnoreCase(args[0])) {
      System.out.println("Producer: " + getProducer());
    }
  }

}
