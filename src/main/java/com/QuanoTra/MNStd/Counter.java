/*
 * Holds a mutable int count and a shared static instance.
 */
package com.QuanoTra.MNStd;

public class Counter {
  public static Counter instance = new Counter();
  public int count = 0;
  
  public Counter () {}
}
