/*
 * Empty package-private class with no members.
 */
package com.geetest.gt3unbindsdk;

class PlaceholderClass {}
