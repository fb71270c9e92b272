/*
 * Empty class: only a public no-argument constructor, with no fields or behavior.
 */
package net.ixteto.walktracker;

public class DataBindingTriggerClass {
  public DataBindingTriggerClass() {
  }
}
