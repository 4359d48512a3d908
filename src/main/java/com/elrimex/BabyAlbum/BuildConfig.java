package com.elrimex.BabyAlbum;

public final class BuildConfig {

    public final static boolean DEBUG = true;
}
