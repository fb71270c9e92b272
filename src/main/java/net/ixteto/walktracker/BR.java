/*
 * Holds one constant, _all, with the value zero, and no other members.
 */
package net.ixteto.walktracker;

public class BR {
  public static final int _all = 0;
}
