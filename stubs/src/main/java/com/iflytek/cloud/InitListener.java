// Stand-in for the voiceprint SDK's engine-init listener, written from this app's calls.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int errorCode);
}
