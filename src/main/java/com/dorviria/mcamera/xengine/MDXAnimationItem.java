package com.dorviria.mcamera.xengine;

/**
 * One entry of a model's "animations" list in the engine's scene JSON; nothing reads its fields.
 */
public class MDXAnimationItem {
}
