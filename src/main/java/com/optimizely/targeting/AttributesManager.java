package com.optimizely.targeting;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.JSON.OptimizelyCustomDimension;
import com.optimizely.JSON.OptimizelySegment;
import com.optimizely.Optimizely;
import com.optimizely.core.KeyValueStore;
import com.optimizely.core.KeyValueStoreFactory;
import com.optimizely.core.SegmentsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to keep track of the values for all of the
 * custom dimensions and segments in the Optimizely system.
 */
public class AttributesManager implements ConditionEvaluator<Map<String, String>>{
    private static final String TAG = "Optimizely Attributes Manager";
    private final Optimizely optimizely;
    private final SegmentsManager segmentsManager;

    /**
     * Storage used to access the persisted attribute values.
     */
    @NonNull
    private KeyValueStore storage;

    /**
     * Map of Attribute ID to the Attribute it corresponds to
     **/
    private Map<String, Attribute> attributesById;

    /**
     * Map of Attribute API name to the Attribute it corresponds to
     * Note: Both this and the above mapping contain references to the same
     * Attributes.
     */
    private Map<String, Attribute> attributesByApiName;

    /**
     * Generates a new AttributesManager for the specified Optimizely instance.
     * Sets up all of the memory associated with storing Optimizely attributes.
     * Note: This does not load attributes.
     *
     * @param segmentsManager SegmentsManager used to get the values of segments
     */
    public AttributesManager(@NonNull Optimizely optimizely, @NonNull KeyValueStore optimizelyStorage, @NonNull SegmentsManager segmentsManager) {
        // The maps stay empty until loadAttributes runs, so lookups before then find nothing.
        this.optimizely = optimizely;
        this.segmentsManager = segmentsManager;
        attributesById = new HashMap<String, Attribute>();
        attributesByApiName = new HashMap<String, Attribute>();
        storage = optimizelyStorage;
    }

    /**
     * Loads all segments and custom dimensions from the experiment data as {@link Attribute}s.
     * Segments take their values from the segments manager. Custom dimensions take their stored
     * values, looked up by API name and then by ID; a value stored under the ID wins.
     */
    public void loadAttributes() {

        // Load all segments from the experiment data.
        for (OptimizelySegment segment : optimizely.getExperimentData().getSegments()) {
            // Segments take their value from the segments manager when they are created; stored
            // values are never applied to them here.
            Attribute attribute = createAttribute(segment);
            attributesById.put(attribute.getId(), attribute);
            attributesByApiName.put(attribute.getAttributeApiName(), attribute);
        }

        // Load all custom dimensions from the experiment data.
        for (OptimizelyCustomDimension customDimension : optimizely.getExperimentData().getCustomDimensions()) {
            Attribute attribute = createAttribute(customDimension);

            // If we have set a value for this custom dimension, we update the attribute with this value.
            // First check for a value associated with the dimension's apiName.
            if (storage.getString(attribute.getAttributeApiName()) != null) {
                attribute.setValue(storage.getString(attribute.getAttributeApiName()));
            }
            // Next, check for a value associated with the dimension's Id.
            if (storage.getString(attribute.getId()) != null) {
                attribute.setValue(storage.getString(attribute.getId()));
            }

            // Both maps hold the same Attribute object, so a setValue through either lookup shows
            // in the other. Custom dimensions load after segments, so a custom dimension with an
            // equal key replaces the segment entry in that map.
            attributesById.put(attribute.getId(), attribute);
            attributesByApiName.put(attribute.getAttributeApiName(), attribute);
        }
    }

    /**
     * Generate a list of Dimension objects that correspond to the values in attributesById.
     *
     * @return An ArrayList of Dimension instances each of which has been initialized from a value in attributesById
     */
    @NonNull
    public ArrayList<Dimension> getDimensions() {
        // Each element is a new Attribute built from a managed one. The order follows HashMap
        // iteration, which is unspecified, and the list is empty before loadAttributes.
        ArrayList<Dimension> returnArray = new ArrayList<Dimension>(attributesById.size());
        for (String key : attributesById.keySet()) {
            Attribute attribute = attributesById.get(key);
            returnArray.add(createAttribute(attribute));
        }
        return returnArray;
    }

    @NonNull
    public ArrayList<Attribute> getAttributes() {
        // As in getDimensions, the elements are new objects in unspecified order.
        ArrayList<Attribute> returnArray = new ArrayList<Attribute>(attributesById.size());
        for (String key : attributesById.keySet()) {
            Attribute attribute = attributesById.get(key);
            returnArray.add(createAttribute(attribute));
        }
        return returnArray;
    }


    /**
     * Get value for specified attribute id
     *
     * @param attributeId The attribute id
     * @return The value for which to look, or null if no value when Optimizely is started
     * @see #getValueForAttributeId(String, Context)
     */
    @Nullable
    public String getValueForAttributeId(@NonNull String attributeId) {
        // With no context, a call made before Optimizely starts always returns null.
        return getValueForAttributeId(attributeId, null);
    }

    /**
     * Get value for specified attribute id
     *
     * @param attributeId The attribute id
     * @param context     App context used to access storage if Optimizely is not started, optional if Optimizely is started
     * @return The value for which to look, or null if no value
     */
    @Nullable
    public String getValueForAttributeId(@NonNull String attributeId, @Nullable Context context) {
        String value = null;
        // Started: answer only from the in-memory attributes. Not started: read the store
        // directly, after replacing the storage field with one built from the context; later calls
        // keep using that store. Not started and no context: null.
        if (optimizely.isStarted()) {
            Attribute attribute = attributesById.get(attributeId);
            if (attribute == null) {
                optimizely.log(true, TAG, "An OptimizelyAttribute with attributeID %s could not be found.", new Object[]{attributeId});
                storage.contains(attributeId);
            } else {
                value = attribute.getValue();
            }
        } else if (context != null) {
            // If Optimizely has not been started, we query the store provided.
            storage = KeyValueStoreFactory.create(context);
            value = storage.getString(attributeId);
        }
        return value;
    }

    /**
     * Get value for specified attribute apiName
     *
     * @param attributeAPIName The attribute apiName
     * @return The value for which to look, or null if no value when Optimizely is started
     * @see #getValueForApiName(String, Context)
     */
    @Nullable
    public String getValueForApiName(@NonNull String attributeAPIName) {
        return getValueForApiName(attributeAPIName, null);
    }

    /**
     * Get value for specified attribute apiName
     *
     * @param attributeAPIName The attribute apiName
     * @param context          App context used to access storage if Optimizely is not started, optional if Optimizely is started
     * @return The value for which to look, or null if no value
     */
    @Nullable
    public String getValueForApiName(@NonNull String attributeAPIName, @Nullable Context context) {
        String value = null;
        // Same three cases as getValueForAttributeId, keyed by API name.
        if (optimizely.isStarted()) {
            Attribute attribute = attributesByApiName.get(attributeAPIName);
            if (attribute == null) {
                optimizely.log(true, TAG, "An OptimizelyAttribute with attributeAPIName %s could not be found.", new Object[]{attributeAPIName});
                storage.contains(attributeAPIName);
            } else {
                value = attribute.getValue();
            }
        } else if (context != null) {
            // If Optimizely has not been started, we query the store provided.
            storage = KeyValueStoreFactory.create(context);
            value = storage.getString(attributeAPIName);
        }
        return value;
    }

    /**
     * Sets the specified attribute value with the specified attribute id
     *
     * @param attributeValue The attribute value to set
     * @param attributeId    The attribute id whose value should be set
     * @return Whether or not the value was set.
     * @see #setValueForAttributeId(String, String, Context)
     */
    @NonNull
    public boolean setValueForAttributeId(@Nullable String attributeValue, @NonNull String attributeId) {
        // Adding a two parameter version of this method so context is optional.
        return setValueForAttributeId(attributeValue, attributeId, null);
    }

    /**
     * Sets the specified attribute value with the specified attribute id
     *
     * @param attributeValue The attribute value to set
     * @param attributeId    The attribute id whose value should be set
     * @param context        App context used to access storage if Optimizely is not started, optional if Optimizely is started
     * @return Whether or not the value was set.
     */
    @NonNull
    public boolean setValueForAttributeId(@Nullable String attributeValue, @NonNull String attributeId, @Nullable Context context) {
        boolean result = false;
        // The value is persisted before the lookup, so a value for an unknown ID is still written
        // to storage even though the method returns false.
        if (optimizely.isStarted()) {
            storage.putString(attributeId, attributeValue);
            // Synchronize the attributes and their stored values on every update.
            Attribute attribute = attributesById.get(attributeId);
            if (attribute == null) {
                optimizely.log(true, TAG, "An OptimizelyAttribute with attributeId %s was not found.", new Object[]{attributeId});
                storage.contains(attributeId);
            } else {
                attribute.setValue(attributeValue);
                optimizely.log(false, TAG, "Set Value %s for Optimizely Attribute %s", new Object[]{attributeValue, attributeId});
                result = true;
            }
        } else if (context != null) {
            // Handle the case of putting values before Optimizely runs,
            // Other values will be synchronized upon startup
            storage = KeyValueStoreFactory.create(context);
            // The key is not checked before start. On load, only custom dimensions read storage,
            // so a value stored here under a segment's ID is not applied.
            storage.putString(attributeId, attributeValue);
            optimizely.log(false, TAG, "Storing value %s for attributeId %s", new Object[]{attributeValue, attributeId});
            result = true;
        } else {
            // Not started and no context: nothing is written and false is returned.
            optimizely.log(true, TAG, "Must pass in the application's context to use setValueForAttributeId before starting Optimizely", new Object[0]);
        }
        return result;
    }

    /**
     * Sets the specified attribute value with the specified attribute apiName
     *
     * @param attributeValue   The attribute value to set
     * @param attributeAPIName The attribute apiName whose value should be set
     * @return Whether or not the value was set.
     * @see #setValueForApiName(String, String, Context)
     */
    @NonNull
    public boolean setValueForApiName(@Nullable String attributeValue, @NonNull String attributeAPIName) {
        // Adding a two parameter version of this method so context is optional.
        return setValueForApiName(attributeValue, attributeAPIName, null);
    }

    /**
     * Sets the specified attribute value with the specified attribute apiName
     *
     * @param attributeValue   The attribute value to set
     * @param attributeAPIName The attribute apiName whose value should be set
     * @param context          App context used to access storage if Optimizely is not started, optional if Optimizely is started
     * @return Whether or not the value was set.
     */

    @NonNull
    public boolean setValueForApiName(@Nullable String attributeValue, @NonNull String attributeAPIName, @Nullable Context context) {
        boolean result = false;
        if (optimizely.isStarted()) {
            // As in setValueForAttributeId, the value is stored even when no attribute matches. On
            // the next load, a value stored under the dimension's ID overrides this one.
            storage.putString(attributeAPIName, attributeValue);
            // Synchronize the attributes and their stored values on every update.
            Attribute attribute = attributesByApiName.get(attributeAPIName);
            if (attribute == null) {
                optimizely.log(true, TAG, "An OptimizelyAttribute with attributeAPIName %s was not found.", new Object[]{attributeAPIName});
                storage.contains(attributeAPIName);
            } else {
                attribute.setValue(attributeValue);
                optimizely.log(false, TAG, "Set value %s for Optimizely Attribute %s", new Object[]{attributeValue, attributeAPIName});
                result = true;
            }
        } else if (context != null) {
            // Handle the case of putting values before Optimizely runs,
            // Other values will be synchronized upon startup
            storage = KeyValueStoreFactory.create(context);
            storage.putString(attributeAPIName, attributeValue);
            optimizely.log(false, TAG, "Storing value %s for attributeAPIName %s", new Object[]{attributeValue, attributeAPIName});
            result = true;
        } else {
            optimizely.log(true, TAG, "Must pass in the application's context to use setValueForAttributeApiName before starting Optimizely", new Object[0]);
        }
        return result;
    }

    /**
     * Helper method for consistently creating an {@link Attribute} given a reference to another
     * {@link Attribute}.
     */
    @NonNull
    private Attribute createAttribute(@NonNull Attribute attribute) {
        return new Attribute(attribute);
    }

    /**
     * Helper method for consistently creating an {@link Attribute} given a reference to an
     * {@link OptimizelyCustomDimension}.
     */
    @NonNull
    private Attribute createAttribute(@NonNull OptimizelyCustomDimension customDimension) {
        return new Attribute(customDimension);
    }

    /**
     * Helper method for consistently creating an {@link Attribute} given a reference to an
     * {@link OptimizelySegment}.
     */
    @NonNull
    private Attribute createAttribute(@NonNull OptimizelySegment segment) {
        return new Attribute(segment, segmentsManager);
    }

    /* *** *** *** *** *** Interface implementations *** *** *** *** ***/

    /**
     * @see com.optimizely.targeting.ConditionEvaluator#evaluate(java.lang.Object)
     */
    @Override
    public boolean evaluate(@NonNull Map<String, String> condition) {
        // A condition is a map with "id" and "value"; if either is missing, there is no match.
        // Matching is exact string equality, so an attribute with a null value never matches, and
        // before Optimizely starts the lookup returns null and nothing matches. Example:
        // {"id":"123","value":"pro"} matches only while attribute 123 holds "pro".
        String conditionAttributeId = condition.get("id");
        String conditionAttributeValue = condition.get("value");

        if (conditionAttributeId == null || conditionAttributeValue == null)
            return false;

        String currentAttributeValue = getValueForAttributeId(conditionAttributeId);
        return conditionAttributeValue.equals(currentAttributeValue);
    }

    /**
     * Attributes without a value are left out. The key is "s" plus the segment ID, so segment ID
     * "42" gives "s42". Attributes that share a segment ID write the same key, and the last one in
     * HashMap order wins.
     */
    public void addAttributesToEvent(JSONObject eventDict) throws JSONException {
        for (Attribute attribute : attributesById.values()) {
            if (attribute.getValue() != null) {
                // Segment IDs are prefixed with "s" in the event
                eventDict.put("s" + attribute.getSegmentId(), attribute.getValue());
            }
        }
    }
}
