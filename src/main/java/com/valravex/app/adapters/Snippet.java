/*
 * Declares a standalone entry point whose main method returns at once.
 */
package com.valravex.app.adapters;

public class Snippet {
  public static void main(String[] args) {
  }
}
