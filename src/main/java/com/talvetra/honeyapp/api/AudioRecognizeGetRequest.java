/*
 * Requests /audio/recognize/get with the caller's guid as its only parameter, parsing the reply as
 * AudioRecognizeGet.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.AudioRecognizeGet;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * 音频组件获取
 */
public class AudioRecognizeGetRequest extends ApiRequest<AudioRecognizeGet> {
    public AudioRecognizeGetRequest(String guid) {
        super("/audio/recognize/get");
        mParams.put("guid", guid);
    }
}
