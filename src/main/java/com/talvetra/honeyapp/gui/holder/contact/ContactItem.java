/*
 * Marker type for contact list rows; holders check the concrete type with instanceof before
 * binding.
 */
package com.talvetra.honeyapp.gui.holder.contact;

public interface ContactItem {
}
