package net.lantafen.android.heiasports;

/**
 * Raw resource IDs; Resources.openRawResource returns the file's bytes unparsed.
 */
public final class R$raw {
    public static final int gtm_analytics = 2131034112;
    public static final int licenses = 2131034113;
}
