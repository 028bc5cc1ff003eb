/*
 * Holds one parsed scene description: sky, model and particle lists, per-camera gyro and
 * field-of-view settings, a tap-gesture switch, two environment lights and a directional light,
 * each bound to its JSON key by @SerializedName. frontModelCount and backModelCount have no key
 * and change only through their setters; nothing here derives them from models. Every member is a
 * plain getter or setter with no checks.
 */
package com.dorviria.mcamera.xengine;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Des: scene item
 */
public class MDXSceneItem
{
	/**
	 * Gson leaves a list null when its key is absent from the JSON, so callers that iterate these
	 * lists need a null check.
	 */
	@SerializedName("skies")
	List<MDXSkyItem> skies;
	@SerializedName("models")
	List<MDXModelItem> models;
	@SerializedName("particles")
	List<MDXParticleItem> particles;
	/**
	 * Gyro switches are split by camera, with the same front/back split that
	 * MDXModelItem.shouldRendering uses.
	 */
	@SerializedName("frontGyro")
	boolean enableFrontGyro;
	@SerializedName("backGyro")
	boolean enableBackGyro;
	@SerializedName("tap")
	boolean enableTapGesture;
	/**
	 * A missing key leaves the field of view at 0f, and nothing here substitutes another value.
	 */
	@SerializedName("frontFov")
	float frontFov;
	@SerializedName("backFov")
	float backFov;
	/**
	 * No JSON key; these stay at zero until setFrontModelCount or setBackModelCount is called.
	 */
	int frontModelCount;
	int backModelCount;
	/**
	 * The two environment lights are separate fields rather than a list, and each stays null when
	 * its key is absent.
	 */
	@SerializedName("envLight1")
	MDXEnvLight envLight1;
	@SerializedName("envLight2")
	MDXEnvLight envLight2;
	@SerializedName("dirLight")
	MDXDirLight dirLight;

	public List<MDXSkyItem> getSkies() {
		return skies;
	}

	public void setSkies(List<MDXSkyItem> skies) {
		this.skies = skies;
	}

	public List<MDXModelItem> getModels() {
		return models;
	}

	public void setModels(List<MDXModelItem> models) {
		this.models = models;
	}

	public List<MDXParticleItem> getParticles() {
		return particles;
	}

	public void setParticles(List<MDXParticleItem> particles) {
		this.particles = particles;
	}

	public boolean isEnableBackGyro()
	{
		return enableBackGyro;
	}

	public void setEnableBackGyro(boolean enableBackGyro)
	{
		this.enableBackGyro = enableBackGyro;
	}

	public boolean isEnableFrontGyro()
	{
		return enableFrontGyro;
	}

	public void setEnableFrontGyro(boolean enableFrontGyro)
	{
		this.enableFrontGyro = enableFrontGyro;
	}

	public boolean isEnableTapGesture()
	{
		return enableTapGesture;
	}

	public void setEnableTapGesture(boolean enableTapGesture)
	{
		this.enableTapGesture = enableTapGesture;
	}

	public float getFrontFov() {
		return frontFov;
	}

	public void setFrontFov(float frontFov) {
		this.frontFov = frontFov;
	}

	public float getBackFov() {
		return backFov;
	}

	public void setBackFov(float backFov) {
		this.backFov = backFov;
	}

	public int getFrontModelCount() {
		return frontModelCount;
	}

	public void setFrontModelCount(int frontModelCount) {
		this.frontModelCount = frontModelCount;
	}

	public int getBackModelCount() {
		return backModelCount;
	}

	public void setBackModelCount(int backModelCount) {
		this.backModelCount = backModelCount;
	}

	public MDXDirLight getDirLight()
	{
		return dirLight;
	}

	public void setDirLight(MDXDirLight dirLight)
	{
		this.dirLight = dirLight;
	}

	public MDXEnvLight getEnvLight1()
	{
		return envLight1;
	}

	public void setEnvLight1(MDXEnvLight envLight1)
	{
		this.envLight1 = envLight1;
	}

	public MDXEnvLight getEnvLight2()
	{
		return envLight2;
	}

	public void setEnvLight2(MDXEnvLight envLight2)
	{
		this.envLight2 = envLight2;
	}
}
