// Stand-in for the mobile ads SDK's error: a code and a message.
package com.google.android.gms.ads;

public class AdError {
    private final int m_code;
    private final String m_message;

    public AdError(int code, String message) {
        m_code = code;
        m_message = message;
    }

    @Override
    public String toString() {
        return m_code + ": " + m_message;
    }
}
