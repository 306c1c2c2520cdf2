// Stand-in for the voiceprint SDK's result, written from this app's calls: the JSON text of one answer.
package com.iflytek.cloud;

public class IdentityResult {
    private final String json;

    public IdentityResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
