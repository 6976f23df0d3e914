package com.prilaro.telcellpassatiempo;

public final class BuildConfig {
}
