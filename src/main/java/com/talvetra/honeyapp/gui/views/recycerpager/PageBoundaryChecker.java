package com.talvetra.honeyapp.gui.views.recycerpager;

/**
 * Where an item sits on a page of a paged grid (rows x columns per page).
 */
public interface PageBoundaryChecker {

    boolean isLastRowInPage(int position);

    boolean isLastColumnInRow(int position);

    boolean isLastItemInPage(int position);
}
