package project.android.imageprocessing.filter.basic;

import project.android.imageprocessing.filter.BasicFilter;

/** Pass-through filter: draws its input unchanged; used as the entry of groups. */
public class NormalFilter extends BasicFilter {
}
