package com.bytedance.sdk.openadsdk.core.video.ui;

// Implemented by the Activity that hosts a video ad, so it hears when a subscription resumes.
public interface VideoAdHost {
   void onSubscriptionResumed();
}
