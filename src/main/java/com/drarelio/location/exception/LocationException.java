/*
 * Checked exception carrying an optional message for location failures.
 */
package com.drarelio.location.exception;

public class LocationException extends Exception {

  private static final long serialVersionUID = 1L;

  public LocationException() {
    super();
  }

  public LocationException(String msg){
    super(msg);
  }
}
