/*
 * Exposes MainActivity under this class name and adds no behaviour of its own.
 */
package net.lantafen.android.heiasports;

import net.lantafen.android.heiasports.activities.MainActivity;

public class HeiaSportsActivity extends MainActivity {}
