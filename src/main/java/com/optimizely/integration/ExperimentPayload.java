/*
 * Plain holder with public, mutable fields for one payload of experiment data.
 */
package com.optimizely.integration;

import org.json.JSONArray;

public class ExperimentPayload {
    public JSONArray experiments;
    public String projectId;
    public String revision;
    public Double timestamp;
    public JSONArray events;
    public JSONArray audiences;
}
