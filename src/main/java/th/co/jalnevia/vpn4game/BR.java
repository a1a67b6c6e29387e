/*
 * Gives each property name a fixed int, from 0 for _all up to 26, in alphabetical order of the
 * names, so code can refer to a property by constant rather than by string.
 */
package th.co.jalnevia.vpn4game;

public class BR {
  /**
   * _all sits apart at 0 and the named properties follow from 1 with no gaps, so each value stays
   * unique and none overlaps _all.
   */
  public static final int _all = 0;
  public static final int abbr = 1;
  public static final int active = 2;
  public static final int configUpdated = 3;
  public static final int country = 4;
  public static final int countryAbbr = 5;
  public static final int countryName = 6;
  public static final int email = 7;
  public static final int enable = 8;
  public static final int endTime = 9;
  public static final int fileName = 10;
  public static final int ip = 11;
  public static final int name = 12;
  public static final int pay = 13;
  public static final int port = 14;
  public static final int proto = 15;
  public static final int remainDates = 16;
  public static final int remainHours = 17;
  public static final int remainMinutes = 18;
  public static final int remainSeconds = 19;
  public static final int server = 20;
  public static final int serverIp = 21;
  public static final int serverName = 22;
  public static final int serverOrder = 23;
  public static final int serverStatus = 24;
  public static final int updated = 25;
  public static final int username = 26;
}
