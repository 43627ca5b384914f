/*
 * Stand-in for the ads SDK's InterstitialAd, which no registry serves. The app only declares fields of
 * this type and never loads ads (AppConfig.ADMOB_ADS is false), so it holds nothing.
 */
package com.google.android.gms.ads;

/**
 * The SDK class has load and show methods; none here.
 */
public class InterstitialAd {
}
