/*
 * Holds static helpers shared by the library. The toolkit lookup prefers the component given to
 * setComponent and falls back to the default toolkit. There is also a Java version test and
 * tracing to standard error.
 */
package com.elvivan.jgo;

import java.awt.Component;
import java.awt.Toolkit;

/**
 * Settings and functions that the whole library shares.
 */
public final class JGoGlobal
{
  private JGoGlobal() {}

  public static void setComponent(Component c) { myComponent = c; }

  public static Toolkit getToolkit()
  {
    if (myComponent != null && myComponent.getToolkit() != null)
      return myComponent.getToolkit();
    return Toolkit.getDefaultToolkit();
  }

  public static boolean isAtLeastJavaVersion(double version)
  {
    // "1.2.2" reads as 1.22 and "17.0.15" as 17.015
    String v = System.getProperty("java.version", "1.0");
    StringBuffer b = new StringBuffer();
    boolean dot = false;
    // Keeps digits, keeps only the first dot and skips later dots, and stops at any other
    // character, so "21-ea" reads as 21.
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      if (Character.isDigit(c)) b.append(c);
      else if (c == '.' && !dot) { b.append(c); dot = true; }
      else if (c != '.') break;
    }
    try {
      return Double.parseDouble(b.toString()) >= version;
    } catch (NumberFormatException e) {
      // If nothing parsable is collected, the test answers true rather than failing.
      return true;
    }
  }

  public static void TRACE(String s)
  {
    System.err.println(s);
  }

  private static Component myComponent = null;
}
