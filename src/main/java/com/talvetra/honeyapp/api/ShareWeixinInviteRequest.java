/*
 * Requests the invite text from /share/weixin/invite, with no parameters.
 */
package com.talvetra.honeyapp.api;

import com.talvetra.honeyapp.api.beans.ShareWeixinInvite;
import com.talvetra.honeyapp.api.request.ApiRequest;

/**
 * <p>
 * 社交文案
 * Url:/share/weixin/invite
 * <p>
 * 社交文案
 */
public class ShareWeixinInviteRequest extends ApiRequest<ShareWeixinInvite> {
    public ShareWeixinInviteRequest() {
        super("/share/weixin/invite");
    }


}
