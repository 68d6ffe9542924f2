/*
 * Tells a ListItemListener which part of a row was tapped.
 */
package net.lantafen.android.heiasports.fragments;

enum ListItemType {
    DESCRIPTION, VISIBLE
}
