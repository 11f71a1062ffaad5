package com.mivano.logosquiz;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name for cloud-to-device messages, scoped by this package name.
         */
        public static final String C2D_MESSAGE="com.mivano.logosquiz.permission.C2D_MESSAGE";
    }
}
