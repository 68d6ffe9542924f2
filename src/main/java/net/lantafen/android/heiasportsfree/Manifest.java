package net.lantafen.android.heiasportsfree;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated constant; the permission name is prefixed with the free package.
         */
        public static final String MAPS_RECEIVE="net.lantafen.android.heiasportsfree.MAPS_RECEIVE";
    }
}
