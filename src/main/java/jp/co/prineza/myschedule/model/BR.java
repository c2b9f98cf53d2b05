/*
 * Integer ids for data-binding variables, including the row's kaijoName.
 */
package jp.co.prineza.myschedule.model;

public class BR {
  public static final int _all = 0;
  public static final int audioSessionDto = 1;
  public static final int kaijoName = 2;
  public static final int liveSessionDto = 3;
}
