package com.talvetra.molive.data.entity;

import java.io.Serializable;

/**
 * Base of the rows that the live tables (EntityTable) store through MoliveProvider.
 */
public class BaseEntity implements Serializable {
}
