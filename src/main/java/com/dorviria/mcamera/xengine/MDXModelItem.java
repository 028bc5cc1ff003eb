/*
 * Describes one model entry of a scene, read from JSON through the Gson @SerializedName keys, and
 * also holds runtime state for that model: an index, the loaded MXModel and its MXAnimation list.
 * The keyed fields give placement, face tracking, face-rig names and which cameras show the model.
 * The unannotated fields start empty, with modelIndex at -1, and are filled through their setters.
 * shouldRendering and isFaceRigModel make decisions from the parsed fields.
 */
package com.dorviria.mcamera.xengine;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.talvetra.mxengine.MXAnimation;
import com.talvetra.mxengine.MXModel;

import java.util.List;

/**
 * Des: model item
 */
public class MDXModelItem
{
	@SerializedName("name")
	String name;

	@SerializedName("folder")
	String folder;
	@SerializedName("faceTrack")
	boolean faceTrack;
	@SerializedName("position")
	List<Float> position;
	/**
	 * The JSON key is "static" while the field is isStatic, so only this annotation links the two;
	 * renaming the key breaks that mapping.
	 */
	@SerializedName("static")
	boolean isStatic;
	/**
	 * Bit mask read by shouldRendering; if the key is absent it stays 0, which renders on neither
	 * camera.
	 */
	@SerializedName("showType")
	int showType;
	@SerializedName("animations")
	List<MDXAnimationItem> animations;
	@SerializedName("facerigset")
	String facerigset;
	@SerializedName("facerig")
	String facerig;
	@SerializedName("touchPoint")
	boolean touchPoint;
	@SerializedName("arCore")
	boolean arCore;
	int modelIndex = -1;

	/**
	 * Loaded engine objects for this entry, null until setMxModel and setMxAnimations are called.
	 */
	MXModel mxModel;
	List<MXAnimation> mxAnimations;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public boolean isFaceTrack() {
		return faceTrack;
	}

	public void setFaceTrack(boolean faceTrack) {
		this.faceTrack = faceTrack;
	}

	public List<Float> getPosition() {
		return position;
	}

	public void setPosition(List<Float> position) {
		this.position = position;
	}

	public boolean isStatic() {
		return isStatic;
	}

	public void setStatic(boolean aStatic) {
		isStatic = aStatic;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public List<MDXAnimationItem> getAnimations() {
		return animations;
	}

	public void setAnimations(List<MDXAnimationItem> animations) {
		this.animations = animations;
	}

	public String getFacerigset() {
		return facerigset;
	}

	public void setFacerigset(String facerigset) {
		this.facerigset = facerigset;
	}

	public String getFacerig() {
		return facerig;
	}

	public void setFacerig(String facerig) {
		this.facerig = facerig;
	}

	/**
	 * Tests the bit for the active camera. With showType 3, 3&1=1 and 3&2=2, so both cameras
	 * render. With showType 2 and the front camera, 2&1=0, so the model is skipped.
	 */
	public boolean shouldRendering(boolean isFrontCamera)
	{
		// showType bit flags: 1 = front camera, 2 = back camera
		int cameraShowType = isFrontCamera? 1: 2;
		return (showType & cameraShowType) != 0;
	}

	public int getModelIndex()
	{
		return modelIndex;
	}

	public void setModelIndex(int modelIndex)
	{
		this.modelIndex = modelIndex;
	}

	public MXModel getMxModel()
	{
		return mxModel;
	}

	public void setMxModel(MXModel mxModel)
	{
		this.mxModel = mxModel;
	}

	public List<MXAnimation> getMxAnimations()
	{
		return mxAnimations;
	}

	public void setMxAnimations(List<MXAnimation> mxAnimations)
	{
		this.mxAnimations = mxAnimations;
	}

	public boolean isTouchPoint() {
		return touchPoint;
	}

	public void setTouchPoint(boolean touchPoint) {
		this.touchPoint = touchPoint;
	}

	public boolean isArCore() {
		return arCore;
	}

	public void setArCore(boolean arCore) {
		this.arCore = arCore;
	}

	/**
	 * True only when facerigset is neither null nor empty; the facerig field is not checked.
	 */
	public boolean isFaceRigModel()
	{
		return !TextUtils.isEmpty(facerigset);
	}
}
