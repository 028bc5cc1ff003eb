/*
 * Marker interface with no methods; implementing it adds no behaviour or contract.
 */
package com.talvetra.honeyapp.api.beans;

public interface ICommonBean {
}
