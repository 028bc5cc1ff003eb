/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvetra.framework.view;

public class ViewHelper {

}
