/*
 * Response bean with no payload field, carrying just the inherited error code and message.
 */
package com.talvetra.honeyapp.api.beans;

import com.talvetra.honeyapp.api.request.ApiBean;

public class UserRelationBlock extends ApiBean {
}
