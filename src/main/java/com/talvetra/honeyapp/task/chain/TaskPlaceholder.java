/*
 * Declares an empty class with no fields or methods.
 */
package com.talvetra.honeyapp.task.chain;

public class TaskPlaceholder {
}
