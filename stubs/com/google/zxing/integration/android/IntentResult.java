package com.google.zxing.integration.android;

// Stand-in for ZXing's IntentResult, which is not served: what a scan returned (both null when the
// scan was cancelled).

public final class IntentResult {

    private final String contents;
    private final String formatName;

    IntentResult() {
        this(null, null);
    }

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
