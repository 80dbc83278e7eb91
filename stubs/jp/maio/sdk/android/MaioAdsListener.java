// Stand-in for maio's listener; the game overrides none of its callbacks.
package jp.maio.sdk.android;

public abstract class MaioAdsListener {
}
