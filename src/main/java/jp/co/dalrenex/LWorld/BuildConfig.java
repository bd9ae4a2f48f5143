package jp.co.dalrenex.LWorld;

public final class BuildConfig {
}
